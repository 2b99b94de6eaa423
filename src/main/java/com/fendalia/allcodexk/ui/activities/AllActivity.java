/*
 * Base activity with shared navigation and storage-permission handling. The selected group,
 * density parameters and table state are kept in the AllCodeApplication instance, not in the
 * activity. The showInfo overloads route a group: one with subdirectories is posted on the bus as
 * a TSelectDirInfo, one with an item name goes through showQuickBrowser, and any other opens an
 * image screen, an external app or TInfoActivity. The target screens read the selection from the
 * application, so setSelectGroup must run before they start. The permission flow reloads groups
 * that failed to load once access is granted or the settings screen returns.
 */
package com.fendalia.allcodexk.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fendalia.allcodexk.AllCodeApplication;
import com.fendalia.allcodexk.BrowseListActivity;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.TValueInfos;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.structure.SelectTableState;
import com.fendalia.allcodexk.structure.SubAddressData;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.structure.TSelectDirInfo;
import com.fendalia.allcodexk.utils.helpers.IntentHelper;

import java.io.File;

/**
 * Все актвити должны наследоваться от него для корректного получения данных
 */

@SuppressWarnings("WeakerAccess")
public class AllActivity extends TActivity {
        
  static public String ANDROID_MARKET_URL = "https://play.google.com/store/apps/details?id=";

  /**
   * The permission request and the settings screen share this code, so both result callbacks
   * recognise the same flow.
   */
  private static final int RC_HANDLE_FILE_PERM = 20025;

  public float getDensity() {
    return getResources().getDisplayMetrics().density;
  }
  
  /**
   * The cast throws ClassCastException unless the application context is an AllCodeApplication.
   */
  public AllCodeApplication app() {
    return (AllCodeApplication)getApplicationContext();
  }
  public TInfoGroupCode getSelectGroup() {
    return ((AllCodeApplication)getApplicationContext()).selectGroup;
  }
  public TDensityParam getDensityParam() {
    return ((AllCodeApplication)getApplicationContext()).densityParam;
  }
  public SelectTableState getTableState() {
    return ((AllCodeApplication)getApplicationContext()).selectTableState;
  }
  
  /**
   * The selection is process-wide; every activity that calls getSelectGroup sees this value.
   */
  public void setSelectGroup(TInfoGroupCode info) {
    ((AllCodeApplication)getApplicationContext()).selectGroup = info;
  }
  
  public void showSearch() {
    Intent intent = new Intent(this, SearchActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.show_page, R.anim.hide_page);
  }
  
  /**
   * The value set and table go into the shared table state before BrowseListActivity starts. The
   * browser itself receives only the search text as an extra, plus line data when there is some.
   */
  public void showBrowser(TValueInfos boValueInfos, TValueTable table, String searchText, SubAddressData searchSwodQuotes) {
    getTableState().setSelectValue(boValueInfos, table);
    Intent intent = new Intent(this, BrowseListActivity.class);
    intent.putExtra("findText", searchText);
    // Level, group and top/bottom bounds with their texts are sent only when the search data has a
    // line; otherwise only findText is passed.
    if(searchSwodQuotes!=null && searchSwodQuotes.hasLine) {
      intent.putExtra("key_bat_level", table.level);
      intent.putExtra("BAT_GROUP", table.levelGroup);
      intent.putExtra("HAS_LINE", searchSwodQuotes.hasLine);
      intent.putExtra("LINE_TOP", searchSwodQuotes.top);
      intent.putExtra("LINE_TOP_HASH", searchSwodQuotes.topText);
      intent.putExtra("LINE_BOTTOM", searchSwodQuotes.bottom);
      intent.putExtra("LINE_BOTTOM_HASH", searchSwodQuotes.bottomText);
    }
    startActivity(intent);
    overridePendingTransition(R.anim.show_page, R.anim.hide_page);
  }
  
  /**
   * Sets the selection, loads the group's table and finds the item addressed by the group's
   * sub-address. Nothing opens if either the table or the item is missing.
   */
  public void showQuickBrowser(TInfoGroupCode info, String searchText) {
    setSelectGroup(info);
    TValueInfos boValueInfos = app().getTable(info);
    if(boValueInfos != null) {
      SubAddressData search = SubAddressData.extract(info);
      TValueTable table = boValueInfos.findItem(search);
      if (table != null) {
        // A browse-level item opens the list browser with the search. Any other item opens
        // TInfoActivity with its level and level group, and the search text is dropped.
        if(table.isBrowseLevel(boValueInfos)) {
          // show browser
          showBrowser(boValueInfos, table, searchText, search);
        } else {
          // show info
          Intent intent = new Intent(this, TInfoActivity.class);
          intent.putExtra("SELECT_ITEM_LEVEL", table.level);
          intent.putExtra("SELECT_ITEM_LEVEL_GROUP", table.levelGroup);
          startActivity(intent);
          overridePendingTransition(R.anim.show_page, R.anim.hide_page);
        }
      }
    }
  }
  
  /*
  Показать описание кода
  */
  public void showInfo(final TInfoGroupCode info) {
    // Null groups and note groups are ignored.
    if(info==null)
      return; // Данные не найдены
    if(info.isNote()) 
      return; // это Заметки

    // A group with an item name addresses a table entry, so it goes through showQuickBrowser with
    // an empty search.
    if(info.hasItemName()) {
      // table {item} file
      showQuickBrowser(info, "");
    } else {
      // общая папка
      setSelectGroup(info);
      Intent intent = null;
      // Images open ImageInfoActivity, popular file types go to an external app through
      // IntentHelper, and everything else opens TInfoActivity.
      if(TInfoGroupObject.isImage(info)) {
        intent = new Intent(this, ImageInfoActivity.class);
      } else if(TInfoGroupObject.isPopularFile(info)) {
        // The path is the group's full directory for the current density parameters plus its file
        // name. If no app opens the file, a snackbar appears on the toolbar, and intent stays
        // null, so no activity starts.
        String fileName = info.getFullPath(getDensityParam())+"/"+info.file;
        boolean open = IntentHelper.openFile(this, new File(fileName) );
        if(!open) {
          View container = findViewById(R.id.toolbar);
          showSnack(container, R.string.errorFileNotAssociate, Snackbar.LENGTH_LONG, null);
        }
      } else {
        intent = new Intent(this, TInfoActivity.class);
      }
      if(intent!=null) {
        startActivity(intent);
        overridePendingTransition(R.anim.show_page, R.anim.hide_page);
      }
    }
  }

  /*
  Поиск по кодам, из строки поиска
  */
  public void showInfo(final TInfoGroupCode info, String findText) {
    // info must be non-null here; only note groups are filtered out. The search text is forwarded
    // to whichever screen opens.
    if(info.isNote()) 
      return; // это Заметки
    if(info.hasItemName()) {
      // table {item} file
      showQuickBrowser(info, findText);
    } else {
      // общая папка
      setSelectGroup(info);
      // and show info
      Intent intent = new Intent(this, TInfoActivity.class);
      intent.putExtra("findText", findText);
      startActivity(intent);
      overridePendingTransition(R.anim.show_page, R.anim.hide_page);
    }
  }
  
  /**
   * Subdirectory navigation is left to bus subscribers, which receive the parent and the chosen
   * group.
   */
  public void selectSubDir(TInfoGroupCode parent, TInfoGroupCode info) {
    TSelectDirInfo dirInfo = new TSelectDirInfo(parent, info);
    BusProvider.post(dirInfo);
  }
  
  /**
   * A null info is ignored. A group with subdirectories is posted as a subdirectory selection
   * instead of being opened.
   */
  public void showInfo(TInfoGroupCode parent, TInfoGroupCode info) {
    if(info!=null) {
      if(info.hasSubDir()) {
        selectSubDir(parent, info);
      } else {
        showInfo(info);
      }
    }
  }
  
  public void showInfo(TInfoGroupCode parent, TInfoGroupCode info, String findText) {
    if(info!=null) {
      if(info.hasSubDir()) {
        selectSubDir(parent, info);
      } else {
        showInfo(info, findText);
      }
    }
  }
  
  public void saveFavoriteChange() {
    app().SaveFavorite();
  }
  
  /**
   * Writes the selected note group's JSON through the density parameters; this is skipped when
   * those are not set.
   */
  public void saveSelectNote() {
    TDensityParam densityParam = getDensityParam();
    if(densityParam!=null) {
      densityParam.getSelectNoteGroup().saveJsonInfo(densityParam);
    }
  }

  /**
   * Notes are saved before favorites.
   */
  public void saveDataChanges() {
    saveSelectNote();
    saveFavoriteChange();
  }
  
  public boolean hasFileWritePermission() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }
  
  /**
   * If both read and write storage are already granted, failed groups reload at once and the
   * method returns true. Otherwise it starts the system request and returns false, and the outcome
   * arrives in onRequestPermissionsResult.
   */
  public boolean getFilePermissions() {
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && 
       ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      completeFilePermission();
      return true;
    }
    final String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE  };
    ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_FILE_PERM);
    return false;
  }
  
  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    if (requestCode == RC_HANDLE_FILE_PERM) {
      // One granted permission is enough to reload. For example, read granted and write denied
      // still triggers completeFilePermission.
      int granted = 0;
      for (int result : grantResults) {
        if (result == PackageManager.PERMISSION_GRANTED) {
          granted++;
        }
      }
      // When nothing is granted and Android says no rationale should be shown for read access, the
      // app's settings screen opens so access can be granted there.
      if (granted > 0) {
        completeFilePermission();
      } else if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        openApplicationSettings();
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  
  public void openApplicationSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
    startActivityForResult(intent, RC_HANDLE_FILE_PERM);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning from the settings screen always triggers a reload, whatever resultCode is, because
    // permissions may have changed there.
    if(requestCode == RC_HANDLE_FILE_PERM) {
      completeFilePermission();
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Refreshes the error info held by the density parameters, then reloads only the pages whose
   * list failed to load.
   */
  public void completeFilePermission() {
    TDensityParam densityParam = getDensityParam();
    densityParam.reloadAllErrorInfo();
    for (TInfoGroupCode info : app().listPages) {
      if(info.isLoadError()) {
        info.reloadList(densityParam);
      }
    }
  }
  
  public void closeForm() {
    finish();
    overridePendingTransition(R.anim.hide_page_enter, R.anim.hide_page_exit);
  }  
  
  public void hideKeyboard() {
    final InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = this.getCurrentFocus();
    // With no focused view, getWindowToken would be called on null; a new unattached View supplies
    // a token call that does not throw.
    if (view == null) {
      view = new View(this);
    }
    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }  
}
