/*
 * Binds one mark-file path to MarkFileSystem's read and save calls, closes the channel in every
 * case and turns any exception into a false result.
 */
package com.fendalia.wordcounter.filesystem;

import java.nio.channels.FileChannel;
import java.util.List;

public class MarkFileData {
  private String fileName;

  public MarkFileData(String fileName, boolean useBufferWrite) {
    this.fileName = fileName;
  }

  /**
   * A failure part-way through may leave the listener with some callbacks delivered but no
   * onComplete.
   */
  public boolean readAll(IMarkFileListener markListener) {
    try {
      FileChannel file = MarkFileSystem.readFile(fileName);
      try {
        MarkFileSystem.readFullAll(file, markListener);
      } finally {
        MarkFileSystem.safeClose(file);
      }
      return true;
    } catch (Exception ignored) {
      return false;
    }
  }

  /**
   * The existing file is overwritten from position 0, and cut then drops any bytes left over from
   * a longer earlier file.
   */
  public boolean saveAll(List<ItemData> items) {
    try {
      FileChannel file = MarkFileSystem.createFile(fileName);
      try {
        MarkFileSystem.addFull(file, items);
        MarkFileSystem.cut(file);
      } finally {
        MarkFileSystem.safeClose(file);
      }
      return true;
    } catch (Exception ignored) {
      return false;
    }
  }

}
