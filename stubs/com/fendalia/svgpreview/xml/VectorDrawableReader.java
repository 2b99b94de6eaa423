/*
 * Small stand-in for the svgpreview vector drawable library, which no registry here serves.
 * Written from its caller (VectorDrawableDataFetcher): reads a vector drawable or SVG file from
 * disk and fits its viewport into a requested size.
 */
package com.fendalia.svgpreview.xml;

import android.graphics.Rect;
import android.util.Xml;

import com.fendalia.svgpreview.xml.parser.XmlVectorDrawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VectorDrawableReader {

    /**
     * Reads a {@code <vector>} or {@code <svg>} file; null when it is not well-formed XML, has
     * another root or no viewport size.
     */
    public static XmlVectorDrawable.VectorDrawableCompatState loadFromFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            return XmlVectorDrawable.inflate(parser);
        } catch (XmlPullParserException e) {
            return null;
        }
    }

    /**
     * Writes into {@code out} the largest rectangle with the viewport's aspect ratio that fits
     * into width by height, centred and at least 1x1. Without a positive size, the viewport's own
     * size is used.
     */
    public static void getRatioRect(XmlVectorDrawable.VectorDrawableCompatState state, int width, int height, Rect out) {
        float ratio = state.getViewportWidth() / state.getViewportHeight();
        if (width <= 0 || height <= 0) {
            width = (int) Math.ceil(state.getViewportWidth());
            height = (int) Math.ceil(state.getViewportHeight());
        }
        int w = width;
        int h = Math.round(width / ratio);
        if (h > height) {
            h = height;
            w = Math.round(height * ratio);
        }
        w = Math.max(1, w);
        h = Math.max(1, h);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        out.set(left, top, left + w, top + h);
    }
}
