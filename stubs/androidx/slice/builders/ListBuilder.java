/*
 * Small stand-in for androidx.slice (slice-builders), which no registry here serves. Written from
 * its caller MySliceProvider: builds a slice whose items are rows, each row a sub-slice holding
 * its title text and its primary action.
 */
package androidx.slice.builders;

import android.content.Context;
import android.net.Uri;

import androidx.slice.Slice;

public class ListBuilder {
    private final Slice.Builder mBuilder;

    /** ttl is not kept: the stand-in host never expires a slice. */
    public ListBuilder(Context context, Uri uri, long ttl) {
        mBuilder = new Slice.Builder(uri);
    }

    public ListBuilder addRow(RowBuilder rowBuilder) {
        mBuilder.addSubSlice(rowBuilder.build(new Slice.Builder(mBuilder)));
        return this;
    }

    public Slice build() {
        return mBuilder.build();
    }

    public static class RowBuilder {
        private CharSequence mTitle;
        private SliceAction mPrimaryAction;

        public RowBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public RowBuilder setPrimaryAction(SliceAction action) {
            mPrimaryAction = action;
            return this;
        }

        Slice build(Slice.Builder builder) {
            if (mTitle != null) {
                builder.addText(mTitle);
            }
            if (mPrimaryAction != null) {
                mPrimaryAction.setPrimaryAction(builder);
            }
            return builder.build();
        }
    }
}
