package com.fendalia.wordcounter.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TextFileReaderJ {
  /**
   * Text after the last '.' of the last path segment, as it is written; "" when there is none.
   */
  public static String getExtension(String name) {
    if (name == null)
      return "";
    int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    int dot = name.lastIndexOf('.');
    if (dot <= slash)
      return "";
    return name.substring(dot + 1);
  }

  /**
   * All lines of the file; an unknown charset name is an IOException. A leading BOM is dropped.
   */
  public static List<String> readLinesFromPath(String path, String charset) throws IOException {
    List<String> lines = new ArrayList<>();
    try (FileInputStream in = new FileInputStream(path);
         BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (lines.isEmpty() && line.startsWith("\uFEFF"))
          line = line.substring(1);
        lines.add(line);
      }
    }
    return lines;
  }

  /**
   * Last-modified time in ms, 0 when the file does not exist.
   */
  public static long getFileDate(String path) {
    return new File(path).lastModified();
  }
}
