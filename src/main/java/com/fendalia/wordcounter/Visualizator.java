package com.fendalia.wordcounter;

import com.fendalia.wordcounter.core.ContentData;
import com.fendalia.wordcounter.filesystem.FindFilePathData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only view of indexfiles.dat: the indexed files and, through their contents files, the
 * section behind each item.
 */
public class Visualizator {
  private final String indexFilesPath;
  private List<FileIndex> files;
  private long loadedDate;
  /**
   * Stands for the file of an item that no indexed file holds.
   */
  private final FileIndex unknown = new FileIndex(0, 0, -1, "", "", "", 0, 0);
  private final Map<FileIndex, List<ContentData>> contents = new HashMap<FileIndex, List<ContentData>>();

  public Visualizator(final String indexFilesPath) throws IOException {
    this.indexFilesPath = indexFilesPath;
    load();
  }

  private void load() throws IOException {
    final FindFilePathData data = new FindFilePathData(indexFilesPath, true);
    try {
      loadedDate = new File(indexFilesPath).lastModified();
      files = data.loadAllData();
    } finally {
      data.close();
    }
    contents.clear();
  }

  public List<FileIndex> getFileList() {
    return files;
  }

  /**
   * The file whose range holds the item; the list is read again when the index changed since.
   */
  public FileIndex getContentInfo(final int item) {
    FileIndex result = find(item);
    if (result == null && new File(indexFilesPath).lastModified() != loadedDate) {
      try {
        load();
      } catch (final IOException e) {
        // keep the old list
      }
      result = find(item);
    }
    return result != null ? result : unknown;
  }

  private FileIndex find(final int item) {
    for (final FileIndex fileIndex : files) {
      if (fileIndex.begin() <= item && item <= fileIndex.end()) {
        return fileIndex;
      }
    }
    return null;
  }

  /**
   * A new copy of entry item-begin of the file's contents, or an empty (0, 0) entry.
   */
  public ContentData getContentData(final FileIndex fileIndex, final int item) {
    List<ContentData> list = contents.get(fileIndex);
    if (list == null) {
      try {
        list = readContents(fileIndex.contentsPath());
        contents.put(fileIndex, list);
      } catch (final IOException e) {
        list = new ArrayList<ContentData>();
      }
    }
    final int k = item - fileIndex.begin();
    final ContentData result;
    if (k >= 0 && k < list.size()) {
      final ContentData entry = list.get(k);
      result = new ContentData(entry.level, entry.levelGroup);
      result.descriptions = entry.descriptions;
      result.line = entry.line;
      result.endLine = entry.endLine;
    } else {
      result = new ContentData(0, 0);
    }
    return result;
  }

  /**
   * Reads the entries as CodesLoader does, without the date check.
   */
  private static List<ContentData> readContents(final String path) throws IOException {
    final BufferedReader reader = new BufferedReader(new FileReader(path));
    try {
      reader.readLine(); // "###\t<date>"
      return Indexator.readRazdelContents(reader);
    } finally {
      reader.close();
    }
  }

  public void close() {
    contents.clear();
  }
}
