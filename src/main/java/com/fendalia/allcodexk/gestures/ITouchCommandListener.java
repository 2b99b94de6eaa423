/*
 * Callback contract for gesture events: each method gets pinch, two-finger drag, one-finger move
 * or release data and returns whether it handled the event.
 */
package com.fendalia.allcodexk.gestures;

import android.view.MotionEvent;

public interface ITouchCommandListener {
	boolean OnZoom(float center_x, float center_y, float deltaZoom,
			float totalZoom);

	boolean OnTwoMouse(float startCenterX, float startCenterY, float deltaCenterX,
			float deltaCenterY, float centerX, float centerY);

	boolean OnMove(float start_x, float start_y, MotionEvent e, float prev_x, float prev_y);

	boolean OnUp(MotionEvent e);

}
