package com.fendalia.wordcounter;

/**
 * One text file to index: its path, the JSON alias that finds its group again, its encoding, the
 * tab-separated section names and the path of its contents file.
 */
public class IndexedData {
  public final String path;
  public final String alias;
  public final String encoding;
  public final String razdelNames;
  public final String contentsPath;

  public IndexedData(String sourcePath, String aliasJson, String encoding, String razdelNames, String contentsFilePath) {
    this.path = sourcePath;
    this.alias = aliasJson;
    this.encoding = encoding;
    this.razdelNames = razdelNames;
    this.contentsPath = contentsFilePath;
  }
}
