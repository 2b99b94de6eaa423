package com.fendalia.allcodexk.images.fetchers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.fendalia.allcodexk.images.ImageExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Glide fetcher that draws a built-in "@def/..." icon into a square of the smaller requested side
 * and hands it over as PNG bytes.
 */
public class CodesDataFetcher implements DataFetcher<InputStream> {
    private final String res;
    private final int size;
    private boolean cancelled;

    public CodesDataFetcher(String res, final Context context, int width, int height) {
        this.res = res;
        this.size = Math.min(width, height);
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // An unknown icon name or a cancel before loading yields a null stream.
        if (cancelled)
            return null;
        Drawable drawable = ImageExtractor.extractDrawable(res, size);
        if (drawable == null)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
        return new ByteArrayInputStream(blob.toByteArray());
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
