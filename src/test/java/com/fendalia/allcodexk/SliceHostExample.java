package com.fendalia.allcodexk;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import androidx.slice.Slice;
import androidx.slice.SliceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example of a slice host: it asks the provider of the authority for the slice of
 * two URIs and prints each row's texts and the target of its action. Not part of the test suite;
 * run it with {@code mvn -B -ntp test -Dtest=SliceHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SliceHostExample {
    private static final String AUTHORITY = "com.fendalia.allcodexk.slices";

    @Test
    public void printSlices() {
        SliceProvider provider = (SliceProvider) RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(AUTHORITY).getLocalContentProvider();
        for (String path : new String[] {"/hello", "/other"}) {
            Uri uri = Uri.parse("content://" + AUTHORITY + path);
            System.out.println(uri);
            for (Object row : provider.onBindSlice(uri).getItems()) {
                Slice rowSlice = (Slice) row;
                Slice action = (Slice) rowSlice.getItems().get(1);
                System.out.println("  row: " + rowSlice.getItems().get(0) + "  action: " + action.getItems().get(0)
                        + " -> " + shadowOf(action.getAction()).getSavedIntent().getComponent().getClassName());
            }
        }
    }
}
