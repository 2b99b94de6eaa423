/*
 * Builds the search index on a background thread and reports start, cancel and completion to
 * subscribers as IndexerBusUpdater events on the bus. Progress values carry two kinds of signal:
 * per-file percents from onIndexFileComplete, and the markers 2000 for start and 2100 for cancel.
 * onProgressUpdate turns these into events, and onPostExecute posts the final result.
 */
package com.fendalia.allcodexk.threads;

import android.os.AsyncTask;

import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.common.bus.updaters.IndexerBusUpdater;
import com.fendalia.wordcounter.Indexator;
import com.fendalia.wordcounter.IndexedData;
import com.fendalia.wordcounter.senders.IIndexatorCallback;

public class AsynhIndex extends AsyncTask<IndexedData, Integer, Boolean> {

  private final String indexFileFileName;
  private final String indexValueFileName;
  
  public AsynhIndex(String indexFileFileName, String indexValueFileName) {
    super();
    this.indexFileFileName = indexFileFileName;
    this.indexValueFileName = indexValueFileName;
  }

  @Override
  protected Boolean doInBackground(IndexedData... indexData) {
    // Any Throwable from the indexer is swallowed and res stays false, so a failure reaches
    // onPostExecute as an unsuccessful result.
    boolean res = false;
    try {
      IIndexatorCallback indexatorCallback = new IIndexatorCallback() {
        @Override
        public void onIndexFileComplete(IndexedData id, int percent) {
          publishProgress(percent);
        }
        @Override
        public void onIndexFileError() {
        }
        @Override
        public void onCancelIndex(final IndexedData[] indexedDatas) {
          publishProgress(2100); // индексация отменена
        }
        @Override
        public void onIndexSuccessfully(final IndexedData[] indexedDatas) {
        }
        @Override
        public void onStartIndex() {
          publishProgress(2000); // начало индексации
        }
      };
      res = Indexator.createIndex(indexData, indexFileFileName, indexValueFileName, indexatorCallback);
    } catch (Throwable e) {
      //ignore
    }
    return res;
  }
  
  @Override
  protected void onProgressUpdate(Integer... progress) {
    super.onProgressUpdate(progress);
    if(progress.length>0) {
      // A percent of 0 is treated like the 2000 start marker. Other percents post nothing, so only
      // 0, 2000 and 2100 become bus events.
      switch (progress[0]) {
        case 0:
        case 2000:
          BusProvider.post(new IndexerBusUpdater(true));
          break;
        case 2100:
          BusProvider.post(new IndexerBusUpdater(false));
          break;
      }
    }
  }
  
  @Override
  protected void onPostExecute(Boolean success) {
    super.onPostExecute(success);
    // This also runs after a cancel. Subscribers then get two events: false from the 2100 marker,
    // then whatever createIndex returned.
    BusProvider.post(new IndexerBusUpdater(success));
  }
}
