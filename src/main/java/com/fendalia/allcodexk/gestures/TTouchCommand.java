/*
 * Turns Android touch events into listener callbacks: a down event resets all stored positions and
 * zoom baselines, two-pointer moves are classed as either a pinch zoom or a two-finger drag, and
 * one-pointer moves go to OnMove until the first two-pointer move. The previous position, center
 * and finger distance are kept in fields so each callback can be given deltas. Callers pass every
 * event to touchEvent and may call setStartCenter after the down event.
 */
package com.fendalia.allcodexk.gestures;

import android.view.MotionEvent;

public class TTouchCommand {
	private float startX;
	float startY;
	private float startCenterX, startCenterY;
	private float predX, predY;
	private float predCenterX, predCenterY;
	/**
	 * Once any two-pointer move is seen this stays true and suppresses OnMove for the rest of the
	 * gesture; only a down event clears it.
	 */
	boolean bnoMove;
	private float predZoom, historicalZoom;
	private ITouchCommandListener listener;
	private boolean bStartMove = false;
	private boolean bNoScale;

	public TTouchCommand(ITouchCommandListener listener) {
		super();
		this.listener = listener;
		bnoMove = true;
		predZoom = 0;
		historicalZoom = -1;
		SetStartPos(0,0);
	}

	public boolean touchEvent(MotionEvent me) {
		boolean result = false;
		switch (me.getAction()){
			case MotionEvent.ACTION_DOWN: {
				bStartMove = true;
				bnoMove = false;
				bNoScale = false;
				SetStartPos(me.getX(), me.getY());
				// -1 makes the first two-pointer move only record the distance, so OnZoom never
				// gets a delta measured from an unset value.
				predZoom = -1;
				historicalZoom = -1;
			} break;
			case MotionEvent.ACTION_UP: {
				result = listener.OnUp(me);
			} break;
			case MotionEvent.ACTION_MOVE: {
				if (me.getPointerCount() == 2) {
					final float newZoom = (float) Math.hypot(me.getX(1) - me.getX(0),
							me.getY(1) - me.getY(0));
					final float newcenterX = (me.getX(0) + me.getX(1)) / 2.0F;
					final float newcenterY = (me.getY(0) + me.getY(1)) / 2.0F;
					// Takes the baseline distance and center from the oldest historical sample of
					// the first move that carries history, once per gesture.
					if (historicalZoom < 0) {
						try {
							if (me.getHistorySize() > 0) {
								final float historicalX0 = me.getHistoricalX(0,0);
								final float historicalX1 = me.getHistoricalX(1,0);
								final float historicalY0 = me.getHistoricalY(0,0);
								final float historicalY1 = me.getHistoricalY(1,0);
								historicalZoom = (float) Math.hypot(historicalX1 - historicalX0, historicalY1 - historicalY0);
								startCenterX = (historicalX0 + historicalX1)/2.0F;
								startCenterY = (historicalY0 + historicalY1)/2.0F;
							}
						} catch (Exception ignored) {
						}
					}
					// Example: a baseline distance of 100 and a current one of 110 give 10, and if
					// the center has moved 25 from the start center the move is reported as a
					// drag; without history the baseline stays -1 and the start center is the down
					// point.
					final float historicalDeltaZoom = Math.abs(newZoom - historicalZoom);
					final double historicalDeltaCenter = Math.hypot(newcenterX - startCenterX, newcenterY - startCenterY);
					// a pinch that moves the center more than it changes the distance is a two-finger drag
					if (historicalDeltaZoom < historicalDeltaCenter){
						final float nowCenterX = newcenterX - predCenterX;
						final float nowCenterY = newcenterY - predCenterY;
						result = listener.OnTwoMouse(startCenterX, startCenterY, nowCenterX, nowCenterY, newcenterX, newcenterY);
					}else
						if (!bNoScale)
							if (predZoom > 0)
								result = listener.OnZoom(newcenterX, newcenterY, newZoom - predZoom, newZoom);
					predZoom = newZoom;
					bnoMove = true;
					predCenterX = newcenterX;
					predCenterY = newcenterY;

				} else if (!bnoMove) {
					result = listener.OnMove(startX, startY, me, predX, predY);
					predX = me.getX();
					predY = me.getY();
				}
				break;
			}
		}
		return result;
	}

	private void SetStartPos(float x, float y) {
		startX = x;
		startY = y;
		predX = x;
		predY = y;
		startCenterX =  x;
		startCenterY = y;
		predCenterX = x;
		predCenterY = y;
	}

	public boolean isStartMove(){
		return bStartMove;
	}
	public void falseStartMove(){
		bStartMove = false;
	}

	/**
	 * Overrides the drag origin used to classify two-pointer moves; passing true for bNoScale
	 * blocks OnZoom until the next down event.
	 */
	public void setStartCenter(float startCenterX, float startCenterY, boolean bNoScale) {
		this.startCenterX = startCenterX;
		this.startCenterY = startCenterY;
		this.bNoScale = bNoScale;
	}
}
