/*
 * Two stacked page outlines: a front page with a cut corner and flap, and a partial sheet behind
 * it offset down and left. One stroked Path holds all of it on an 80-unit grid. create makes the
 * paints and path, resize rebuilds the path for a pixel size, and draw strokes it. Bounds changes
 * leave the path unscaled.
 */
package com.fendalia.allcodexk.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class IconFilesDrawable extends Drawable {

	Path path;
	Paint pen, fillPen;

	public IconFilesDrawable(float s) {
		construct(s);
	}

	private void construct(float s) {
		create();
		resize(s);
	}

	private void create() {
		pen = new Paint();
		pen.setAntiAlias(true);
		pen.setColor(Color.BLACK);
		pen.setStyle(Paint.Style.STROKE);

		fillPen = new Paint(pen);
		fillPen.setStyle(Paint.Style.FILL);
		fillPen.setColor(Color.WHITE);

		path = new Path();
	}

	public void resize(float s) {
		path.reset();

		// The grid is 80 units, not 72, because the back sheet reaches x = 4 and y = 74. For s =
		// 80 the scale is 1 and grid units equal pixels.
		final float scale = s / 80f;

		final float sw = 4f * scale;
		pen.setStrokeWidth(sw);
		fillPen.setStrokeWidth(sw);

		final PathEffect pe = new CornerPathEffect(5f * scale);
		pen.setPathEffect(pe);

		final float x0 = 40f * scale;
		final float x1 = 4f * scale;
		final float x2 = 12f * scale;
		final float x3 = 60f * scale;
		final float x4 = 52f * scale;

		final float y0 = 6f * scale;
		final float y1 = 14f * scale;
		final float y2 = 66f * scale;
		final float y3 = 74f * scale;
		final float y4 = 26f * scale;

		path.moveTo(x0, y0);
		path.lineTo(x2, y0);
		path.lineTo(x2, y2);
		path.lineTo(x3, y2);
		path.lineTo(x3, y4);
		path.close();

		path.moveTo(x0, y0);
		path.lineTo(x0, y4);
		path.lineTo(x3, y4);
		path.close();

		// outline of the second sheet behind the first
		path.moveTo(x2, y1);
		// The back sheet is offset 8 units left and down and stays open. It starts on the front
		// page's left edge at (12,14) and ends on its bottom edge at (52,66).
		path.lineTo(x1, y1);
		path.lineTo(x1, y3);
		path.lineTo(x4, y3);
		path.lineTo(x4, y2);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, pen);
	}

	@Override
	public void setAlpha(int alpha) {
		pen.setAlpha(alpha);
		fillPen.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		pen.setColorFilter(colorFilter);
		fillPen.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
