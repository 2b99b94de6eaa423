/*
 * Outlined page icon with a cut corner, a folded flap and an angled arrow, drawn as one stroked
 * Path laid out on a 72-unit grid. The constructor creates the paints and an empty path, then
 * resize turns every grid point into pixels. draw strokes the cached path, and resize can be
 * called again to rebuild it, because bounds changes leave the path alone.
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

public class IconAnotherFileDrawable extends Drawable {

	Path path;
	Paint pen, fillPen;

	public IconAnotherFileDrawable(float s) {
		construct(s);
	}

	/**
	 * create must run first, because resize writes into pen, fillPen and path.
	 */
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

		// For s = 96 the scale is 96/72 ≈ 1.33, so the stroke is about 5.3 px and corners round
		// with a radius of about 6.7 px.
		final float scale = s / 72f;

		final float sw = 4f * scale;
		pen.setStrokeWidth(sw);
		fillPen.setStrokeWidth(sw);

		final PathEffect pe = new CornerPathEffect(5f * scale);
		pen.setPathEffect(pe);

		final float x0 = 40f * scale;
		final float x1 = 24f * scale;
		final float x2 = 12f * scale;
		final float x3 = 60f * scale;
		final float x4 = 44f * scale;

		final float y0 = 6f * scale;
		final float y1 = 58f * scale;
		final float y2 = 66f * scale;
		final float y3 = 38f * scale;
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

		// Each moveTo starts a new open contour, so this part renders as a diagonal from (24,58)
		// to (44,38) meeting a right-angle head whose corner is at (44,38).
		path.moveTo(x1, y1);
		path.lineTo(x4, y3);

		path.moveTo(x1, y3);
		path.lineTo(x4, y3);
		path.lineTo(x4, y1);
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
