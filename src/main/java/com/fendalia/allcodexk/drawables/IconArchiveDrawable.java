/*
 * Outlined folder with a raised tab and a vertical divider, drawn as one stroked Path on a 72-unit
 * grid. create builds the paints and an empty path, resize fills the path at the requested size,
 * and draw strokes it with pen. A later resize call resets and rebuilds everything, because bounds
 * changes do not touch the path.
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

public class IconArchiveDrawable extends Drawable {

	Path path;
	Paint pen, fillPen;

	public IconArchiveDrawable(float s) {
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

		// y0, y3 and y4 are all 22 units and y1 and y5 are both 60, so changing only one of a pair
		// tilts the edge that joins them.
		final float y0 = 22f * scale;
		final float y1 = 60f * scale;
		final float y2 = 12f * scale;
		final float y3 = 22f * scale;
		final float y4 = 22f * scale;
		final float y5 = 60f * scale;

		final float r1 = 11f * scale;
		final float r2 = 31f * scale;

		// The outline starts at the bottom left (6,60), climbs to the tab between (11,12) and
		// (31,12), steps down at (36,22), and close adds the bottom edge.
		path.moveTo(x0, y1);
		path.lineTo(x0, y0);
		path.lineTo(r1, y2);
		path.lineTo(r2, y2);
		path.lineTo(x2, y3);
		path.lineTo(x3, y4);
		path.lineTo(x3, y5);
		path.close();

		path.moveTo(x0, y0);
		path.lineTo(x4, y0);

		// The divider spans the full body height, from y = 22 to y = 60 units.
		path.moveTo(x4, y0);
		path.lineTo(x4, y5);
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
