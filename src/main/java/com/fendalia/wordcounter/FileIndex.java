package com.fendalia.wordcounter;

/**
 * One indexed file as stored in indexfiles.dat. Its items take the global range [begin, end].
 * The record fields keep their storage names: host holds the alias JSON, path the source file,
 * uri the contents file, port and pathDepth the range and size the file date.
 */
public class FileIndex {
  private final int id;
  private final int port;
  private final int pathDepth;
  private final String host;
  private final String path;
  private final String uri;
  private final int type;
  private final long size;

  public FileIndex(int id, int port, int pathDepth, String host, String path, String uri, int type, long size) {
    this.id = id;
    this.port = port;
    this.pathDepth = pathDepth;
    this.host = host;
    this.path = path;
    this.uri = uri;
    this.type = type;
    this.size = size;
  }

  public int id() {
    return id;
  }

  public String alias() {
    return host;
  }

  public String path() {
    return path;
  }

  public String contentsPath() {
    return uri;
  }

  public long fileDate() {
    return size;
  }

  public int begin() {
    return port;
  }

  public int end() {
    return pathDepth;
  }
}
