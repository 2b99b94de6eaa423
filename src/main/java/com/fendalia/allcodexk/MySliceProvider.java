/*
 * Slice provider that answers every slice request with a single row whose primary action opens
 * SearchActivity. The row title depends only on the URI path: "/hello" gets a greeting, any other
 * path a not-recognized message.
 */
package com.fendalia.allcodexk;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;
import androidx.slice.SliceProvider;
import androidx.slice.builders.ListBuilder;
import androidx.slice.builders.SliceAction;

import com.fendalia.allcodexk.ui.activities.SearchActivity;

public class MySliceProvider extends SliceProvider {

    /**
     * Wraps an immutable PendingIntent (request code 0) for SearchActivity with an arrow icon and
     * image mode 0; returns null when no context is attached.
     */
    public SliceAction createActivityAction() {
        if (getContext() == null) {
            return null;
        }
        return SliceAction.create(PendingIntent.getActivity(
                getContext(),
                0,
                new Intent(getContext(), SearchActivity.class),
                PendingIntent.FLAG_IMMUTABLE),
                IconCompat.createWithResource(getContext(), R.drawable.ic_arrow_up),
                0,
                "Enter codes");

    }

    @Override
    public boolean onCreateSliceProvider() {
        // No setup is needed, so creation always reports success.
        return true;
    }

    @Override
    public Slice onBindSlice(Uri sliceUri) {
        // Without a context neither the action nor the builder can be made, so no slice is
        // returned.
        if (getContext() == null) {
            return null;
        }
        SliceAction activityAction = createActivityAction();
        // -1: время жизни без ограничения
        ListBuilder listBuilder = new ListBuilder(getContext(), sliceUri, -1L);

        if ("/hello".equals(sliceUri.getPath())) {
            ListBuilder.RowBuilder rowBuilder = new ListBuilder.RowBuilder();
            rowBuilder.setTitle("Hello World");
            rowBuilder.setPrimaryAction(activityAction);
            listBuilder.addRow(rowBuilder);
        } else {
            ListBuilder.RowBuilder rowBuilder = new ListBuilder.RowBuilder();
            rowBuilder.setTitle("URI not recognized");
            rowBuilder.setPrimaryAction(activityAction);
            listBuilder.addRow(rowBuilder);
        }
        return listBuilder.build();
    }

}
