/*
 * Circle with a centered question mark, laid out on a 36-unit grid. create builds the stroke
 * paint, a centered text paint and the text, and resize then sizes the circle, stroke and text and
 * works out the text baseline. draw strokes the circle and draws the text at that point.
 */
package com.fendalia.allcodexk.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class IconHelpDrawable extends Drawable {

	Path path;
	Paint pen, fillPen;

	Paint penText;
	String text = "";
	/**
	 * Text anchor: x is the center because of the center alignment, and y is the baseline. Both
	 * are placeholders until resize sets them.
	 */
	float tx = 30, ty = 30;

	public IconHelpDrawable(float s) {
		construct(s);
	}

	private void construct(float s) {
		create();
		resize(s);
	}

	public void resize(float s) {
		// For s = 96 the scale is 96/36 ≈ 2.67, giving a 40 px radius centered at (48,48), 64 px
		// text and a stroke of about 5.3 px.
		final float scale = s / 36f;

		final float sw = 2f * scale;
		pen.setStrokeWidth(sw);
		fillPen.setStrokeWidth(sw);

		penText.setTextSize(24f * scale);
		penText.setStrokeWidth(1f * scale);

		path.reset();

		final float y1 = 18 * scale;
		final float r = 15 * scale;
		// y1 serves as both x and y of the center. A radius of 15 out of 18 units leaves a 3-unit
		// margin, which holds the 1-unit half stroke.
		path.addCircle(y1, y1, r, Path.Direction.CCW);

		// center the text vertically in the circle
		tx = y1;
		Rect rect = new Rect();
		penText.getTextBounds(text, 0, text.length(), rect);
		// Text bounds are measured from the baseline, with negative y above it, so subtracting
		// their center moves the baseline down until the glyph's middle sits at y1.
		ty = y1 - rect.exactCenterY();
	}

	private void create() {
		pen = new Paint();
		pen.setAntiAlias(true);
		pen.setColor(Color.BLACK);
		pen.setStyle(Paint.Style.STROKE);

		fillPen = new Paint(pen);
		fillPen.setStyle(Paint.Style.FILL);
		fillPen.setColor(Color.WHITE);

		penText = new Paint(pen);
		penText.setStyle(Paint.Style.FILL_AND_STROKE);
		penText.setTextAlign(Paint.Align.CENTER);

		path = new Path();

		// This value must be in place before resize runs, because resize measures it; construct
		// calls create first for that reason.
		text = "?";
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, pen);
		canvas.drawText(text, tx, ty, penText);
	}

	@Override
	public void setAlpha(int alpha) {
		pen.setAlpha(alpha);
		penText.setAlpha(alpha);
		fillPen.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		pen.setColorFilter(colorFilter);
		penText.setColorFilter(colorFilter);
		fillPen.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
