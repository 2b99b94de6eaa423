/*
 * Outlined page icon with a cut top-right corner and a folded flap, drawn as one stroked Path on a
 * 72-unit grid. create sets up the paints and path, resize rebuilds the path and stroke width for
 * a given pixel size, and draw strokes the cached path. Bounds changes do not rescale it, so
 * resize must be called for a new size.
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

public class IconFileDrawable extends Drawable {

	Path path;
	Paint pen, fillPen;

	public IconFileDrawable(float s) {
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

		// The page spans x 12 to 60 and y 6 to 66 units, and the corner is cut from (40,6) to
		// (60,26).
		final float x0 = 40f * scale;
		final float x2 = 12f * scale;
		final float x3 = 60f * scale;

		final float y0 = 6f * scale;
		final float y2 = 66f * scale;
		final float y4 = 26f * scale;

		path.moveTo(x0, y0);
		path.lineTo(x2, y0);
		path.lineTo(x2, y2);
		path.lineTo(x3, y2);
		path.lineTo(x3, y4);
		path.close();

		// The flap is a closed triangle, (40,6), (40,26) and (60,26), that sits on the cut edge,
		// so the corner effect rounds its corners too.
		path.moveTo(x0, y0);
		path.lineTo(x0, y4);
		path.lineTo(x3, y4);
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
