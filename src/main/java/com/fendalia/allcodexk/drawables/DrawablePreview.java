/*
 * Custom view that paints an IconNoteFolderDrawable built at size 96. Each of the four
 * constructors calls init, so the drawable exists before the first onDraw.
 */
package com.fendalia.allcodexk.drawables;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class DrawablePreview extends View {

	Drawable drawable;

	public DrawablePreview(Context context) {
		super(context);
		init(context);
	}

	public DrawablePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawablePreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DrawablePreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		drawable = new IconNoteFolderDrawable(96);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No bounds are set and nothing is scaled, so the icon is drawn from the canvas origin at
		// 96 pixels whatever the view size.
		drawable.draw(canvas);
	}

}
