/*
 * Renders a flag bitmap for res at the requested height through ImageExtractor, encodes it as PNG
 * and hands the bytes to Glide as an in-memory stream. The result is null when res is null, when
 * cancel ran before loading began, or when extraction or encoding throws.
 */
package com.fendalia.allcodexk.images.fetchers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.fendalia.allcodexk.images.ImageExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FlagDataFetcher implements DataFetcher<InputStream> {
    private String res;
    private final int height;
    private boolean cancelled;

    public FlagDataFetcher(String res, final Context context, int width, int height) {
        this.res = res;
        this.height = height;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        InputStream stream = null;
        // Cancellation is checked only here, so a cancel that arrives during extraction does not
        // stop it.
        if (res != null && !cancelled) {
            try {
                Bitmap bitmap = ImageExtractor.extractFlagBitmap(res, height);

                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
                byte[] bm = blob.toByteArray();
                stream = new ByteArrayInputStream(bm);
                return stream;
            } catch (Exception e) {
                return null;
            }
        }
        return stream;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public String getId() {
        return res;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
