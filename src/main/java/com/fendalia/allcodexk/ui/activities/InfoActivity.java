/*
 * Static about screen: it shows the information layout and closes with the hide-page animation
 * when Home is pressed.
 */
package com.fendalia.allcodexk.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.fendalia.allcodexk.R;

@SuppressWarnings("ALL")
public class InfoActivity extends AllActivity {

  /*
    *********************************************************
    * Activity Description Application About (Information) *
    *********************************************************
   */

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_info);
    setupHomeBtn();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item is reported as handled, but only Home does anything.
    if (item.getItemId() == android.R.id.home) {
      closeForm();
    }
    return true;
  }
  
  /**
   * Same steps as the inherited closeForm: finish, then play the closing transition.
   */
  @Override
  public void closeForm() {
    finish();
    overridePendingTransition(R.anim.hide_page_enter, R.anim.hide_page_exit);
  }
}
