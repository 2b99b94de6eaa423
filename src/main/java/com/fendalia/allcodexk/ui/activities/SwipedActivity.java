package com.fendalia.allcodexk.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.fendalia.allcodexk.ui.structure.SwipeTouchStructure;

/**
 * A screen that closes on a swipe from its left edge. Touches are watched before the views get
 * them, so the swipe also works over lists.
 */
public class SwipedActivity extends AllActivity implements SwipeTouchStructure.ISwipeListener {
  protected boolean bBackSwipe = true;
  private final SwipeTouchStructure swipe = new SwipeTouchStructure();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    swipe.init(getDensity(), this);
    bBackSwipe = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("backSwipe", true);
  }

  /**
   * A move taken by the swipe goes no further, and the views get a cancel instead.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        swipe.actionDown(ev);
        break;
      case MotionEvent.ACTION_MOVE:
        if (swipe.actionMove(ev)) {
          MotionEvent cancel = MotionEvent.obtain(ev);
          cancel.setAction(MotionEvent.ACTION_CANCEL);
          super.dispatchTouchEvent(cancel);
          cancel.recycle();
          return true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        swipe.actionUp(ev);
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onKrai() {
    if (!bBackSwipe)
      return false;
    if (!isFinishing())
      closeForm();
    return true;
  }

  @Override
  public boolean moveHorizontal(int deltaHor) {
    return false;
  }
}
