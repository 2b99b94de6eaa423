package com.fendalia.allcodexk.ui.activities;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.utils.helpers.PopupHelper;

/**
 * Base of every screen: the Up button on the screen's toolbar and snackbars.
 */
public class TActivity extends AppCompatActivity {

  /**
   * The layout's toolbar becomes the action bar only when there is none yet, so a second call
   * changes nothing.
   */
  public void setupHomeBtn() {
    View toolbar = findViewById(R.id.toolbar);
    if (toolbar instanceof Toolbar && getSupportActionBar() == null)
      setSupportActionBar((Toolbar) toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
      actionBar.setDisplayHomeAsUpEnabled(true);
  }

  public Snackbar showSnack(View anchor, int idStr, int idActionStr, View.OnClickListener onClick) {
    return PopupHelper.showSnack(anchor, idStr, idActionStr, onClick, Snackbar.LENGTH_LONG);
  }

  public Snackbar showInfiniteSnack(View anchor, int idStr, int idActionStr, View.OnClickListener onClick) {
    return PopupHelper.showSnack(anchor, idStr, idActionStr, onClick, Snackbar.LENGTH_INDEFINITE);
  }
}
