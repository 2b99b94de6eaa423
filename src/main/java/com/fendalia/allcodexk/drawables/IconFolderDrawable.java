/*
 * Outlined folder with a raised tab, drawn as one stroked Path on a 72-unit grid. The constructor
 * runs create for the paints and path and then resize to lay out the path. draw strokes it with
 * pen, and only an explicit resize call changes its size.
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

public class IconFolderDrawable extends Drawable {

	Path path;
	Paint pen, fillPen;

	public IconFolderDrawable(float s) {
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

		final float x0 = 6f * scale;
		final float x2 = 36f * scale;
		final float x3 = 66f * scale;
		final float x4 = 50f * scale;

		// y0, y3 and y4 are all 22 and y1 and y5 are both 60, so the top and bottom edges stay
		// level only while each pair is changed together.
		final float y0 = 22f * scale;
		final float y1 = 60f * scale;
		final float y2 = 12f * scale;
		final float y3 = 22f * scale;
		final float y4 = 22f * scale;
		final float y5 = 60f * scale;

		final float r1 = 11f * scale;
		final float r2 = 31f * scale;

		// Starting at the bottom left (6,60), the path rises to the tab between (11,12) and
		// (31,12), drops to the body top at (36,22), and close draws the bottom edge.
		path.moveTo(x0, y1);
		path.lineTo(x0, y0);
		path.lineTo(r1, y2);
		path.lineTo(r2, y2);
		path.lineTo(x2, y3);
		path.lineTo(x3, y4);
		path.lineTo(x3, y5);
		path.close();

		// The open line along y = 22 from x = 6 to x = 50 divides the tab from the body.
		path.moveTo(x0, y0);
		path.lineTo(x4, y0);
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
