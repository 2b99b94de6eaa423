/*
 * Lists the files recorded in the search index and lets the user rebuild the index for all of
 * them. The list is read from the index file through Visualizator. A rebuild turns each listed
 * entry back into a group, deletes the index files and starts indexing. While resumed, the
 * activity is registered on the bus: IndexerBusUpdater events refresh the list or report a cancel,
 * and an indefinite snackbar stays up while indexing runs.
 */
package com.fendalia.allcodexk.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.TRestorer;
import com.fendalia.allcodexk.adapters.FileIndexAdapter;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.common.bus.updaters.IndexerBusUpdater;
import com.fendalia.allcodexk.common.logger.SimpleLogger;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.wordcounter.FileIndex;
import com.fendalia.wordcounter.Indexator;
import com.fendalia.wordcounter.Visualizator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class IndexedFilesActivity extends AllActivity {

  ListView list;
  Snackbar snackbar;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_indexed_files);
    list = (ListView) findViewById(R.id.list);
    resetList(list);
    setupHomeBtn();
  }
  
  /**
   * If opening or reading the index fails, the list keeps its previous adapter. The Visualizator
   * is closed even when reading throws.
   */
  private void resetList(ListView list) {
    try {
      final TDensityParam densityParam = getDensityParam();
      Visualizator visualizator = new Visualizator(densityParam.indexFileFilePath());
      try {
        List<FileIndex> indexedList = visualizator.getFileList();
        FileIndexAdapter adapter = new FileIndexAdapter(densityParam.getContext(), R.layout.item_index_file, indexedList, densityParam);
        list.setAdapter(adapter);
      } finally {
        visualizator.close();
      }
    } catch (Exception e) {
      // ignore
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_file_indexes, menu);
    return true;
  }

  @Override 
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menuReindexAllFiles:
        reindexAllFiles();
        break;
      case android.R.id.home:
        closeForm();
    }
    return true;
  }

  @Override
  public void closeForm() {
    finish();
    overridePendingTransition(R.anim.hide_page_enter, R.anim.hide_page_exit);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    BusProvider.register(this);
    showIndexatorSnack();
  }

  /**
   * The old snackbar is dismissed first, so repeated calls never stack them. A new one appears
   * only while Indexator reports that indexing is running.
   */
  private void showIndexatorSnack() {
    if(snackbar != null) {
      snackbar.dismiss();
      snackbar = null;
    }
    if(Indexator.isIndex()) {
      snackbar = showInfiniteSnack(list, R.string.snackRunningIndex, R.string.snackActionNone, null);
    }
  }

  /**
   * Unregistering here matches the registration in onResume, so bus events are handled only
   * between resume and pause.
   */
  @Override
  public void onPause() {
    super.onPause();
    BusProvider.unregister(this);
  }
  
  /**
   * Does nothing if indexing is already running or if no listed entry can be turned back into a
   * group.
   */
  private void reindexAllFiles() {
    try {
      if(Indexator.isIndex()) {
        return;
      }
      final TDensityParam densityParam = getDensityParam();
      List<TInfoGroupCode> codeGroupList = new ArrayList<>();
      Visualizator visualizator = new Visualizator(densityParam.indexFileFilePath());
      try {
        List<FileIndex> indexedList = visualizator.getFileList();
        for (FileIndex fileIndex : indexedList) {
          if(fileIndex==null) {
            continue;
          }
          final TInfoGroupCode code = TInfoGroupObject.infoGroupCodeFromFileIndex(fileIndex, densityParam);
          if(code!=null) {
            codeGroupList.add(code);
          }
        }
      } finally {
        visualizator.close();
      }
      if(codeGroupList.isEmpty()){
        return;
      }

      // Checked a second time after the list is read, so the index files are not removed while an
      // indexer that started in the meantime is running.
      if (Indexator.isIndex()) {
        return;
      }

      final SimpleLogger logger = new SimpleLogger();
      // The groups were collected before this call because the list they come from is stored in
      // the files being deleted.
      TRestorer.removeIndexFiles(this, logger, densityParam); // удалить файлы индекса и данные (для контроля)
      
      densityParam.startIndex(codeGroupList); // запустить построение индекса
      
    } catch (Exception e) {
      // ignore
    }
  }
  
  @Subscribe
  public void indexerUpdate(IndexerBusUpdater event) {
    // A successful run reloads the list; a false event, from a cancel or a failure, only shows a
    // toast. In both cases the snackbar is refreshed, which removes it once indexing has stopped.
    if(event.success) {
      resetList(list);
    } else {
      Toast.makeText(this, R.string.indexerCancel, Toast.LENGTH_SHORT).show();
    }
    showIndexatorSnack();
  }
}
