/*
 * Reads a vector drawable XML file from path, sizes it to the requested width and height through
 * getRatioRect, draws it on an ARGB_8888 bitmap and returns the PNG bytes as an in-memory stream.
 * The stream is kept in a field so cleanup can close it after Glide is done with it. On a first
 * load the result is null when the path is null, when cancel ran earlier, when the file yields no
 * state, or when drawing or encoding throws.
 */
package com.fendalia.allcodexk.images.fetchers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.fendalia.svgpreview.xml.VectorDrawableReader;
import com.fendalia.svgpreview.xml.parser.XmlVectorDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class VectorDrawableDataFetcher implements DataFetcher<InputStream> {
    /**
     * Shared by loadData and cleanup; it stays null unless encoding succeeds.
     */
    InputStream stream = null;
    private String path;
    private final int width, height;
    private boolean cancelled;

    public VectorDrawableDataFetcher(String path, final Context context, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        if (path != null && !cancelled) {
            final XmlVectorDrawable.VectorDrawableCompatState state = VectorDrawableReader.loadFromFile(new File(path));
            if (state != null) {
                try {
                    Rect rect = new Rect();
                    VectorDrawableReader.getRatioRect(state, width, height, rect);
                    // The bitmap takes the rect's size, which may differ from width and height,
                    // and the drawing is made at that same size.
                    Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);
                    state.draw(canvas, rect.width(), rect.height(), null);

                    ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
                    byte[] bm = blob.toByteArray();
                    stream = new ByteArrayInputStream(bm);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return stream;
    }

    @Override
    public void cleanup() {
        if (stream != null)
            try {
                stream.close();
            } catch (IOException e) {
            }
    }

    @Override
    public String getId() {
        return path;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }


}
