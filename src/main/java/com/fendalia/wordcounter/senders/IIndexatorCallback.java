/*
 * Indexing progress callbacks: start, per-file completion with a percent, file error, success with
 * all indexes, or cancellation.
 */
package com.fendalia.wordcounter.senders;

import com.fendalia.wordcounter.IndexedData;

public interface IIndexatorCallback {
  void onStartIndex();

  void onIndexSuccessfully(IndexedData[] indexes);

  void onIndexFileComplete(IndexedData dataIndex, int percent);

  void onIndexFileError();

  void onCancelIndex(IndexedData[] indexRoots);
}
