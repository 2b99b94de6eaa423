/*
 * Renders a flag onto a Canvas from a compact text script. Draw skips the first space-separated
 * token, reads a grid width and height, then runs each later token as a drawing command that
 * consumes its own arguments. All readers share the cursor fields pos and predpos, so the order of
 * read calls is the order of arguments in the text, and readX and readY scale coordinates from
 * grid units to pixels. The pen color persists between commands until a color, horizonts or
 * verticals command changes it.
 */
package com.fendalia.allcodexk.images;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class TFlagDrawer {
    private Paint pen;
    /**
     * pos is the index of the space ending the current token and predpos the start of the next
     * one; every reader advances both.
     */
    private int pos, predpos;
    private String text;
    private int width, height;
    private Canvas canvas;
    /**
     * Grid units across and down, set by readGridSize; each is at least 1, so scaling never
     * divides by zero.
     */
    private float wiCount, heCount;

    public TFlagDrawer() {
        super();
        pos = predpos = 0;
        text = "";
        pen = new Paint();
    }

    public boolean Draw(Canvas c, String txt, int wid, int he) {
        text = txt;
        // With no space there is nothing to parse and false is returned; otherwise the text before
        // the first space is skipped.
        pos = text.indexOf(' ');
        predpos = pos + 1;
        if (pos < 0)
            return false;
        width = wid;
        height = he;
        canvas = c;
        pen.setColor(Color.WHITE);
        readGridSize();
        String tok;

        // A token is processed only when a space follows it, so any text after the last space is
        // ignored; unknown tokens are skipped.
        for (; ; ) {
            pos = text.indexOf(' ', pos + 1);
            if (pos < 0)
                break;
            tok = text.substring(predpos, pos);
            predpos = pos + 1;
            if (tok.equals("horizonts")) {
                DrawHorizontals();
            } else if (tok.equals("verticals")) {
                DrawVerticals();
            } else if (tok.equals("color")) {
                pen.setColor(readColor());
            } else if (tok.equals("clip")) {
                final RectF rc = ReadRect();
                // clip saves the canvas state so a later noclip can restore it and drop the clip.
                c.save();
                c.clipRect(rc);
            } else if (tok.equals("noclip")) {
                c.restore();
            } else if (tok.equals("rectangle")) {
                c.drawRect(ReadRect(), pen);
            } else if (tok.equals("ellipse")) {
                c.drawOval(ReadRect(), pen);
            } else if (tok.equals("circle")) {
                drawCircle();
            } else if (tok.equals("star")) {
                drawStar();
            } else if (tok.equals("regular")) {
                drawRegular();
            } else if (tok.equals("polygon")) {
                drawPolygon();
            } else if (tok.equals("triangle")) {
                drawTriangle();
            } else if (tok.equals("round")) {
                drawRound();
            }
        }
        return true;
    }


    private void drawRound() {
        RectF rec =  ReadRect();
        float cx = readX();
        float cy = readY();
        // Corner radii are the distances from the given point to the nearest sides, e.g. a rect
        // spanning 0 to 40 across with the point at 10 gives a horizontal radius of 10.
        float cor_x = Math.min(cx - rec.left,rec.right - cx);
        float cor_y = Math.min(cy - rec.top,rec.bottom - cy);
        canvas.drawRoundRect(rec, cor_x, cor_y, pen);
    }

    private void drawTriangle() {
        Path path = new Path();
        path.moveTo(readX(),readY());
        for (int i=1; i<3;i++)
            path.lineTo(readX(),readY());
        path.close();
        canvas.drawPath(path,pen);
    }

    private void drawPolygon() {
        int count = readInt();
        // Counts outside 3 to 36 draw nothing.
        if (count<3||count>36)
            return;
        Path path = new Path();
        path.moveTo(readX(),readY());
        for (int i=1; i<count;i++)
            path.lineTo(readX(),readY());
        path.close();
        canvas.drawPath(path,pen);
    }

    private void drawRegular() {
        int count = readInt();
        if (count<3||count>36)
            return;
        // Arguments after the count are center, radius and rotation in degrees; e.g. count 4 with
        // rotation 45 places vertices at 45, 135, 225 and 315 degrees.
        float cx = readX();
        float cy = readY();
        float radius = readRadius();
        float rot = readFloat();
        Path path = new Path();
        path.moveTo((float)(cx + radius* Math.cos(Math.toRadians(rot))), (float) (cy + radius* Math.sin(Math.toRadians(rot))));
        for (int i=1; i<count;i++){
            // Vertices are evenly spaced by 360/count degrees, starting at rot degrees.
            final float rot2 = rot + i * 360f / count;
            path.lineTo((float)(cx + radius* Math.cos(Math.toRadians(rot2))), (float) (cy + radius* Math.sin(Math.toRadians(rot2))));
        }
        path.close();
        canvas.drawPath(path,pen);
    }

    private void drawStar() {
        float cx = readX();
        float cy = readY();
        float radius = readRadius();
        final float rot = readFloat();
        // ratio of the inner vertex radius to the outer one for a regular five-pointed star
        float rei = (float) (Math.cos(Math.PI * 4 / 10) / Math.cos(Math.PI * 2 / 10));
        Path path = new Path();
        path.moveTo((float)(cx + radius* Math.cos(Math.toRadians(rot))), (float) (cy + radius* Math.sin(Math.toRadians(rot))));
        // Ten vertices 36 degrees apart alternate between the full radius at even steps and the
        // inner radius, about 0.38 of it, at odd steps, giving five points.
        for (int i=1; i<10;i++)
            if (i % 2 == 0)
                path.lineTo((float)(cx + radius* Math.cos(Math.toRadians(rot + 36 * i))), (float)(cy + radius* Math.sin(Math.toRadians(rot + 36 * i))));
            else
                path.lineTo((float)(cx + rei * radius* Math.cos(Math.toRadians(rot + 36 * i))), (float)(cy + rei * radius* Math.sin(Math.toRadians(rot + 36 * i))));
        path.close();
        canvas.drawPath(path,pen);
    }

    private void drawCircle() {
        PointF c = readPoint();
        float radius = readRadius();
        canvas.drawCircle(c.x, c.y, radius, pen);
    }

    /**
     * Falls back to 1 when no space-terminated token is left or the token is not an integer.
     */
    private int readInt() {
        String token;
        pos = text.indexOf(' ', pos + 1);
        if (pos < 0)
            return 1;
        token = text.substring(predpos, pos);
        predpos = pos + 1;
        try {
            return Integer.parseInt(token);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Returns 0 when the token is missing or not a number.
     */
    private float readFloat() {
        String token;
        pos = text.indexOf(' ', pos + 1);
        if (pos<0)
            return 0;
        token = text.substring(predpos, pos);
        predpos = pos + 1;
        try {
            return Float.parseFloat(token);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private float readY() {
        // Example: a value of 2 with height 30 and heCount 3 gives 20 pixels.
        return readFloat() * height / heCount;
    }

    private float readX() {
        return readFloat() * width / wiCount;
    }

    private float readRadius(){
        // Radii follow the vertical grid scale, so a circle's pixel size depends only on height
        // and heCount.
        return readY();
    }

    private PointF readPoint(){
        PointF pnt = new PointF(0, 0);
        pnt.x = readX();
        pnt.y = readY();
        return  pnt;
    }

    /**
     * Parses with Color.parseColor, which accepts forms such as #RRGGBB or color names; a missing
     * or bad token gives white.
     */
    private int readColor() {
        String token;
        pos = text.indexOf(' ', pos + 1);
        if (pos<0)
            return Color.WHITE;
        token = text.substring(predpos, pos);
        predpos = pos + 1;
        try {
            return Color.parseColor(token);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    private RectF ReadRect() {
        RectF rc = new RectF();
        rc.left = readX();
        rc.top =  readY();
        rc.right = readX();
        rc.bottom = readY();
        return rc;
    }

    /**
     * Reads a stripe count, then one color per stripe, and fills equal vertical bands across the
     * width, e.g. count 3 at width 30 gives bands 0-10, 10-20 and 20-30. Counts of 1 or less, or
     * above 20, become 1; a bad number or color silently ends the command at that point.
     */
    private void DrawVerticals() {
        String token;
        int count;
        pos = text.indexOf(' ', pos + 1);
        if (pos<0)
            return;
        try {
            token = text.substring(predpos, pos);
            predpos = pos + 1;
            count = Integer.parseInt(token);
            if (count <= 1 || count > 20)
                count = 1;
            for (int i=0; i<count; i++){
                pos = text.indexOf(' ', pos + 1);
                if (pos<0)
                    return;
                token = text.substring(predpos, pos);
                predpos = pos + 1;
                pen.setColor(Color.parseColor(token));
                canvas.drawRect(1.0f * width * i / count, 0, 1.0f* width * (i + 1) / count, height, pen);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty tokens from repeated spaces are skipped; the first integer sets wiCount and the second
     * heCount, and a non-integer token ends reading and is consumed.
     */
    private void readGridSize() {
        heCount = wiCount = 1;
        int readCount = 0;
        for (;;){
            pos = text.indexOf(' ', pos + 1);
            if (pos<0)
                break;
            String token = text.substring(predpos, pos);
            predpos = pos + 1;
            if (token.length()<1)
                continue;
            int count;
            try {
                count = Integer.parseInt(token);
            } catch (NumberFormatException e) {
                break;
            }
            if (readCount!=0) {
                heCount = count;
                break;
            }else{
                wiCount = count;
                readCount++;
            }
        }
        // Missing or out-of-range sizes fall back to 1.
        if (heCount <= 0 || heCount > 1000)
            heCount = 1;
        if (wiCount <= 0 || wiCount > 1000)
            wiCount = 1;
    }

    /**
     * Works like DrawVerticals, but the bands are stacked top to bottom across the height.
     */
    private void DrawHorizontals() {
        int i, count;
        String token;
        pos = text.indexOf(' ', pos + 1);
        if (pos<0)
            return;
        try {
            token = text.substring(predpos, pos);
            predpos = pos + 1;
            count = Integer.parseInt(token);
            if (count <= 1 || count > 20)
                count = 1;
            for (i = 0; i < count; i++) {
                pos = text.indexOf(' ', pos + 1);
                if (pos<0)
                    return;
                token = text.substring(predpos, pos);
                predpos = pos + 1;
                pen.setColor(Color.parseColor(token));
                canvas.drawRect(0, 1.0f * height * i / count, width, 1.0f * height * (i + 1) / count, pen);
            }
        } catch (Exception ignored) {
        }
    }
}
