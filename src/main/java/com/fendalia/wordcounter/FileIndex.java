/*
 * Immutable record of one indexed file: Indexator builds it after indexing and compares fileDate
 * with the source file's date to decide whether to index it again, while Visualizator maps an item
 * to the file whose [begin, end] holds it.
 */
package com.fendalia.wordcounter;

/**
 * One indexed file as stored in indexfiles.dat. Its items take the global range [begin, end].
 */
public class FileIndex {
  private final int id;
  private final int begin;
  /**
   * Inclusive. A file with no sections gets end = begin - 1, an empty range that matches no item;
   * for example, begin 10 gives end 9.
   */
  private final int end;
  private final String alias;
  private final String path;
  private final String contentsPath;
  private final int type;
  private final long fileDate;

  public FileIndex(int id, int begin, int end, String alias, String path, String contentsPath, int type, long fileDate) {
    this.id = id;
    this.begin = begin;
    this.end = end;
    this.alias = alias;
    this.path = path;
    this.contentsPath = contentsPath;
    this.type = type;
    this.fileDate = fileDate;
  }

  public int id() {
    return id;
  }

  public String alias() {
    return alias;
  }

  public String path() {
    return path;
  }

  public String contentsPath() {
    return contentsPath;
  }

  public long fileDate() {
    return fileDate;
  }

  public int begin() {
    return begin;
  }

  public int end() {
    return end;
  }
}
