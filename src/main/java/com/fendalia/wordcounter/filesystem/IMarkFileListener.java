/*
 * Callbacks fired by MarkFileSystem.readFullAll while it decodes a mark file: a head for each
 * item, its line records, then completion.
 */
package com.fendalia.wordcounter.filesystem;

public interface IMarkFileListener {
  void onReadHead(int index, int indexGroup, long timeMark, int itemFlags);

  void onReadLine(int index, long timeLine);

  void onReadCommentLine(int index, long timeLine);

  void onReadRangeLine(int index, long timeLine, int endIndex, long endTimeLine);

  void onReadCommentIdLine(int index, long timeLine, int id, long timeMarkComment);

  void onComplete();
}
