/*
 * Launcher screen. Each time it is created it sets the display titles of the favorite, notes and
 * root groups. Once per process it unpacks the bundled content if the root group has no info.txt,
 * loads favorites, reads the root's path list and builds the pages. It then hosts the code-groups
 * fragment. Back first walks pages within that fragment. The menu either opens the notes page in
 * place or starts another screen with a custom transition. Pending data changes are saved on each
 * pause.
 */
package com.fendalia.allcodexk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fendalia.allcodexk.AllCodeApplication;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.ui.fragment.AllCodesFragment;

import java.io.File;

/**
 * The launcher: loads the library once per process and shows the pages of code groups.
 */
public class MainActivity extends AllActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    AllCodeApplication app = app();
    TDensityParam densityParam = getDensityParam();
    // Titles are set on every create, outside the load guard, so they come from the current
    // resources even when loading is skipped.
    app.favoriteInfogroup.setAlias(getString(R.string.titleFavorite));
    densityParam.getNotesGroup().setAlias(getString(R.string.titleNotes));
    app.infogroup.setAlias(getString(R.string.titleStart));
    // The flag lives on the application object, so recreating the activity, as on rotation, does
    // not load again.
    if (!app.isLoadedInfo) {
      // The bundled content is unpacked when the root group has none, as on a first start.
      if (!new File(app.infogroup.getFullPath(densityParam), "info.txt").isFile())
        app.RestoreBook("Кодексы РФ");
      // Favorites are loaded, then the root's path list is read, and only after that are pages
      // built from the root group.
      app.LoadFavorite();
      app.infogroup.ReadPathList(densityParam);
      app.newListPages(app.infogroup);
      // The flag is set last, so if an earlier step throws it stays false and the next create
      // tries again.
      app.isLoadedInfo = true;
    }

    // After recreation the fragment manager restores the existing fragment, and adding another
    // would stack a second copy.
    if (savedInstanceState == null)
      getSupportFragmentManager().beginTransaction()
              .add(R.id.container, AllCodesFragment.newInstance(-2))
              .commit();
  }

  @Override
  protected void onPause() {
    // Changes are saved on every pause, since the process may be ended at any point after it.
    saveDataChanges();
    super.onPause();
  }

  /**
   * Back first steps to the previous page; the screen closes only from the first one.
   */
  @Override
  public void onBackPressed() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
    // The instanceof test also covers a null fragment. setPrevPage returning true means a page was
    // stepped back and the screen stays open.
    if (fragment instanceof AllCodesFragment && ((AllCodesFragment) fragment).setPrevPage())
      return;
    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each branch that opens a screen only picks the class; the start and the transition are
    // shared after the switch.
    Class<?> screen;
    switch (item.getItemId()) {
      case R.id.menuNotes:
        // The pager's own route to the notes page (-3).
        ((AllCodesFragment) getSupportFragmentManager().findFragmentById(R.id.container)).setPage(-3);
        return true;
      case R.id.menuSettings:
        screen = TSettingsActivity.class;
        break;
      case R.id.menuAbout:
        screen = InfoActivity.class;
        break;
      case R.id.menuIndexedFiles:
        screen = IndexedFilesActivity.class;
        break;
      default:
        // Ids not handled here go to the base class.
        return super.onOptionsItemSelected(item);
    }
    startActivity(new Intent(this, screen));
    // This must follow startActivity directly to apply to that transition.
    overridePendingTransition(R.anim.show_page, R.anim.hide_page);
    return true;
  }
}
