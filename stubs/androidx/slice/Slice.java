/*
 * Small stand-in for androidx.slice (slice-core), which no registry here serves. Written from its
 * callers (MySliceProvider, the project's SliceAction and the ListBuilder stand-in): a slice is a
 * uri with an ordered list of items that a host can read back.
 */
package androidx.slice;

import android.app.PendingIntent;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Slice {
    private final Uri mUri;
    private final List<Object> mItems;
    private final PendingIntent mAction;

    Slice(Uri uri, List<Object> items, PendingIntent action) {
        mUri = uri;
        mItems = Collections.unmodifiableList(new ArrayList<>(items));
        mAction = action;
    }

    public Uri getUri() {
        return mUri;
    }

    /** The items in the order they were added: text (CharSequence), icons (IconCompat) and sub-slices (Slice). */
    public List<Object> getItems() {
        return mItems;
    }

    /** The pending intent sent when this slice is selected; null unless it was added as an action. */
    public PendingIntent getAction() {
        return mAction;
    }

    public static class Builder {
        private final Uri mUri;
        private final List<Object> mItems = new ArrayList<>();

        public Builder(Uri uri) {
            mUri = uri;
        }

        /** A builder for a sub-slice of the parent, under the parent's uri. */
        public Builder(Builder parent) {
            this(parent.mUri);
        }

        public Builder addText(CharSequence text) {
            mItems.add(text);
            return this;
        }

        public Builder addIcon(IconCompat icon) {
            mItems.add(icon);
            return this;
        }

        public Builder addSubSlice(Slice slice) {
            mItems.add(slice);
            return this;
        }

        /** Adds {@code s} as a sub-slice that sends {@code action} when selected. */
        public Builder addAction(PendingIntent action, Slice s, String subType) {
            mItems.add(new Slice(s.mUri, s.mItems, action));
            return this;
        }

        public Slice build() {
            return new Slice(mUri, mItems, null);
        }
    }
}
