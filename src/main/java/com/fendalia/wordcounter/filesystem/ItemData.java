/*
 * An item that MarkFileSystem.addFull writes as a 32-byte head followed by its line records.
 */
package com.fendalia.wordcounter.filesystem;

import java.util.ArrayList;
import java.util.List;

public class ItemData {
  public long itemHash;
  public int flags;
  public int level;
  public int levelGroup;

  public List<LineData> lines = new ArrayList<LineData>();

  /**
   * Allows 32 bytes per line: one 16-byte line record plus an optional 16-byte '|' or '<' record.
   */
  public int fullByteSize() {
    return 32 + lines.size() * 8 * 4;
  }

}
