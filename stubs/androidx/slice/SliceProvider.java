/*
 * Small stand-in for androidx.slice (slice-core), which no registry here serves. Written from its
 * caller MySliceProvider: a content provider whose subclass builds slices for uris.
 */
package androidx.slice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public abstract class SliceProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        return onCreateSliceProvider();
    }

    public abstract boolean onCreateSliceProvider();

    /** The slice for the uri, or null when there is none. */
    public abstract Slice onBindSlice(Uri sliceUri);

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
