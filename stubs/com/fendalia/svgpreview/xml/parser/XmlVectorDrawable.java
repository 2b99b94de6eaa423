/*
 * Small stand-in for the svgpreview vector drawable library, which no registry here serves.
 * Written from its caller (VectorDrawableDataFetcher through VectorDrawableReader): parses the
 * <vector>/<group>/<path> elements of a vector drawable file, or <svg>/<g>/<path> of an SVG file,
 * and draws the paths. Path data goes to androidx.core's PathParser.
 */
package com.fendalia.svgpreview.xml.parser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlVectorDrawable {

    private static final Pattern NUMBER = Pattern.compile("^[-+]?(\\d*\\.)?\\d+([eE][-+]?\\d+)?");
    private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

    /**
     * Reads the document from its first tag. Returns null when the root is neither
     * {@code <vector>} nor {@code <svg>} or the viewport has no positive size.
     */
    public static VectorDrawableCompatState inflate(XmlPullParser parser) throws IOException, XmlPullParserException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        if (type != XmlPullParser.START_TAG) {
            return null;
        }
        boolean svg = "svg".equals(parser.getName());
        if (!svg && !"vector".equals(parser.getName())) {
            return null;
        }
        VectorDrawableCompatState state = new VectorDrawableCompatState();
        Element root = new Element(null);
        if (svg) {
            // SVG paints black fill and 1-unit strokes unless told otherwise.
            root.fill = Color.BLACK;
            root.strokeWidth = 1;
            String viewBox = attr(parser, "viewBox");
            String[] v = viewBox == null ? new String[0] : viewBox.trim().split("[\\s,]+");
            if (v.length == 4) {
                root.matrix.setTranslate(-number(v[0], 0), -number(v[1], 0));
                state.viewportWidth = number(v[2], 0);
                state.viewportHeight = number(v[3], 0);
            } else {
                state.viewportWidth = number(attr(parser, "width"), 0);
                state.viewportHeight = number(attr(parser, "height"), 0);
            }
        } else {
            state.viewportWidth = number(attr(parser, "viewportWidth"), 0);
            state.viewportHeight = number(attr(parser, "viewportHeight"), 0);
        }
        if (!(state.viewportWidth > 0 && state.viewportHeight > 0)) {
            return null;
        }
        root.read(parser);

        Deque<Element> groups = new ArrayDeque<>();
        groups.push(root);
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.END_TAG) {
                // Only groups and the root are left open, every other element is skipped whole.
                groups.pop();
            } else if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Element element = new Element(groups.peek());
                element.read(parser);
                if ("group".equals(name) || "g".equals(name)) {
                    groups.push(element);
                    continue;
                }
                if ("path".equals(name)) {
                    String data = attr(parser, "pathData", "d");
                    element.path = data == null ? null : PathParser.createPathFromPathData(data);
                    if (element.path != null) {
                        element.path.setFillType(element.evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
                        state.paths.add(element);
                    }
                }
                skip(parser);
            }
        }
        return state;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && !(type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
        }
    }

    /** The value of the first attribute with one of the names, any namespace prefix ignored. */
    private static String attr(XmlPullParser parser, String... names) {
        for (String name : names) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attribute = parser.getAttributeName(i);
                if (name.equals(attribute.substring(attribute.indexOf(':') + 1))) {
                    return parser.getAttributeValue(i);
                }
            }
        }
        return null;
    }

    /** The leading number of a value such as "24", "1.5e2" or "24px"; def when there is none. */
    private static float number(String value, float def) {
        if (value == null) {
            return def;
        }
        Matcher m = NUMBER.matcher(value.trim());
        return m.find() ? Float.parseFloat(m.group()) : def;
    }

    /** #RGB, #ARGB, #RRGGBB, #AARRGGBB or a colour name; null for "none" and what can't be read. */
    private static Integer color(String value) {
        value = value.trim();
        if (value.startsWith("#") && (value.length() == 4 || value.length() == 5)) {
            StringBuilder sb = new StringBuilder("#");
            for (int i = 1; i < value.length(); i++) {
                sb.append(value.charAt(i)).append(value.charAt(i));
            }
            value = sb.toString();
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A group or a path with the paint and transform it inherits and sets. */
    private static final class Element {
        final Matrix matrix = new Matrix();
        Integer fill, stroke;
        float strokeWidth, fillAlpha = 1, strokeAlpha = 1;
        boolean evenOdd;
        Path path;

        Element(Element parent) {
            if (parent != null) {
                matrix.set(parent.matrix);
                fill = parent.fill;
                stroke = parent.stroke;
                strokeWidth = parent.strokeWidth;
                fillAlpha = parent.fillAlpha;
                strokeAlpha = parent.strokeAlpha;
                evenOdd = parent.evenOdd;
            }
        }

        void read(XmlPullParser p) {
            String v;
            if ((v = attr(p, "fillColor", "fill")) != null) fill = color(v);
            if ((v = attr(p, "strokeColor", "stroke")) != null) stroke = color(v);
            strokeWidth = number(attr(p, "strokeWidth", "stroke-width"), strokeWidth);
            fillAlpha = number(attr(p, "fillAlpha", "fill-opacity"), fillAlpha);
            strokeAlpha = number(attr(p, "strokeAlpha", "stroke-opacity"), strokeAlpha);
            if ((v = attr(p, "fillType", "fill-rule")) != null) evenOdd = v.equalsIgnoreCase("evenOdd");

            // Vector <group>: scale and rotate about the pivot, then translate.
            float px = number(attr(p, "pivotX"), 0), py = number(attr(p, "pivotY"), 0);
            matrix.preTranslate(number(attr(p, "translateX"), 0) + px, number(attr(p, "translateY"), 0) + py);
            matrix.preRotate(number(attr(p, "rotation"), 0));
            matrix.preScale(number(attr(p, "scaleX"), 1), number(attr(p, "scaleY"), 1));
            matrix.preTranslate(-px, -py);

            // SVG transform list, applied left to right.
            if ((v = attr(p, "transform")) != null) {
                Matcher m = TRANSFORM.matcher(v);
                while (m.find()) {
                    String[] s = m.group(2).trim().split("[\\s,]+");
                    float[] a = new float[6];
                    for (int i = 0; i < s.length && i < 6; i++) {
                        a[i] = number(s[i], 0);
                    }
                    switch (m.group(1)) {
                        case "translate":
                            matrix.preTranslate(a[0], a[1]);
                            break;
                        case "scale":
                            matrix.preScale(a[0], s.length > 1 ? a[1] : a[0]);
                            break;
                        case "rotate":
                            matrix.preRotate(a[0], a[1], a[2]);
                            break;
                        case "matrix":
                            Matrix t = new Matrix();
                            t.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
                            matrix.preConcat(t);
                            break;
                    }
                }
            }
        }
    }

    /** A parsed drawing: its viewport size and its paths in document order. */
    public static class VectorDrawableCompatState {
        float viewportWidth, viewportHeight;
        final List<Element> paths = new ArrayList<>();

        public float getViewportWidth() {
            return viewportWidth;
        }

        public float getViewportHeight() {
            return viewportHeight;
        }

        /** Draws the paths from (0,0), the viewport scaled to width by height. */
        public void draw(Canvas canvas, int width, int height, ColorFilter colorFilter) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColorFilter(colorFilter);
            int saved = canvas.save();
            canvas.scale(width / viewportWidth, height / viewportHeight);
            for (Element e : paths) {
                canvas.save();
                canvas.concat(e.matrix);
                if (e.fill != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(e.fill);
                    paint.setAlpha(Math.round(Color.alpha(e.fill) * e.fillAlpha));
                    canvas.drawPath(e.path, paint);
                }
                if (e.stroke != null && e.strokeWidth > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(e.strokeWidth);
                    paint.setColor(e.stroke);
                    paint.setAlpha(Math.round(Color.alpha(e.stroke) * e.strokeAlpha));
                    canvas.drawPath(e.path, paint);
                }
                canvas.restore();
            }
            canvas.restoreToCount(saved);
        }
    }
}
