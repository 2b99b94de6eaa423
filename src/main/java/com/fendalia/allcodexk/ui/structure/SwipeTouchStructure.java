/*
 * Turns raw touch events into horizontal swipe steps for an ISwipeListener. actionDown starts
 * tracking. actionMove then reports either an edge swipe through onKrai or a whole-step offset
 * through moveHorizontal. Tracking stops on vertical drift beyond one step or on actionUp.
 */
package com.fendalia.allcodexk.ui.structure;

import android.view.MotionEvent;

public class SwipeTouchStructure
{
  public interface ISwipeListener {
    public boolean onKrai();
    public boolean moveHorizontal(int deltaHor);
  }

  private ISwipeListener listener;

  private boolean bstartMove = false;
  public float sizeSwipeKletka = 10;
  public int rightkrai = 100;
  public float startX = 0, startY = 0;

  public void init(float density, ISwipeListener listener)
  {
    // One step is 48 dp in pixels, so density 2 gives 96 px. The same value serves as the
    // left-edge zone and as the x threshold that triggers onKrai.
    sizeSwipeKletka = 48 * density;
    rightkrai = (int)sizeSwipeKletka;
    this.listener = listener;
  }

  public void actionDown(MotionEvent event)
  {
    bstartMove = true;
    startX = event.getX();
    startY = event.getY();
  }

  public boolean actionMove(MotionEvent event)
  {
    if (bstartMove) {
      if (Math.abs(startY - event.getY()) > sizeSwipeKletka)
        bstartMove = false;
      else if (startX < sizeSwipeKletka) {
        if (event.getX() > rightkrai && listener != null)
          return listener.onKrai();
      }
      else if (listener != null)
        return listener.moveHorizontal((int)((event.getX() - startX) / sizeSwipeKletka));
    }
    return false;
  }

  public void actionUp(MotionEvent event)
  {
    bstartMove = false;
  }
}
