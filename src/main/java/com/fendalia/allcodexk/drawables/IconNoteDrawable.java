/*
 * Outlined bookmark-like shape whose bottom edge is notched, drawn as one closed stroked Path on a
 * 72-unit grid. create sets up the paints and path, and resize rebuilds the path and stroke for a
 * pixel size. draw strokes the cached path, and bounds changes leave it unscaled.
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

public class IconNoteDrawable extends Drawable {

	Path path;
	Paint pen, fillPen;

	public IconNoteDrawable(float s) {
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

		final float scale = s / 72f;

		final float sw = 4f * scale;
		pen.setStrokeWidth(sw);
		fillPen.setStrokeWidth(sw);

		final PathEffect pe = new CornerPathEffect(5f * scale);
		pen.setPathEffect(pe);

		final float x0 = 56f * scale;
		final float x1 = 16f * scale;
		final float x3 = 36f * scale;

		// The shape spans x 16 to 56 and y 6 to 66 units, and the notch apex sits at (36,46).
		final float y0 = 6f * scale;
		final float y2 = 66f * scale;
		final float y3 = 46f * scale;

		// The path has five corners: across the top, down the left side, up to the notch apex,
		// down to the bottom right, and close goes back up the right side.
		path.moveTo(x0, y0);
		path.lineTo(x1, y0);
		path.lineTo(x1, y2);
		path.lineTo(x3, y3);
		path.lineTo(x0, y2);
		path.close();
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
