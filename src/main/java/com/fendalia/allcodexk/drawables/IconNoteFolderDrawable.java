/*
 * Folder outline with a tab, plus a notched ribbon hanging from its top edge, drawn as one stroked
 * Path on a 72-unit grid. create builds the paints and empty path, resize lays out all contours at
 * the requested pixel size, and draw strokes them with pen. A new size needs an explicit resize,
 * because bounds changes do nothing to the path.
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

public class IconNoteFolderDrawable extends Drawable {

	Path path;
	Paint pen, fillPen;

	public IconNoteFolderDrawable(float s) {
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
		final float x5 = 42f * scale;
		final float x6 = 58f * scale;

		// y0, y3 and y4 all equal 22 and y1 and y5 both equal 60. The ribbon's top ends, at y0 and
		// y4, sit on the folder's top edge.
		final float y0 = 22f * scale;
		final float y1 = 60f * scale;
		final float y2 = 12f * scale;
		final float y3 = 22f * scale;
		final float y4 = 22f * scale;
		final float y5 = 60f * scale;
		final float y6 = 46f * scale;
		final float y7 = 38f * scale;

		final float r1 = 11f * scale;
		final float r2 = 31f * scale;

		// The folder body starts at the bottom left, climbs over the tab between (11,12) and
		// (31,12), and close draws the bottom edge.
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

		// The ribbon is open at the top. Its sides run at x = 42 and x = 58 down to y = 46, and
		// they meet in a V whose apex is at (50,38).
		path.moveTo(x5, y0);
		path.lineTo(x5, y6);
		path.lineTo(x4, y7);
		path.lineTo(x6, y6);
		path.lineTo(x6, y4);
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
