package com.fendalia.wordcounter.core;

/**
 * One section of a text: its level, its number within that level and the line range
 * [line, endLine) it covers.
 */
public class ContentData {
  public static ContentData none = new ContentData(0, 0);

  public int level;
  public int levelGroup;
  public String descriptions = "";
  public int line;
  public int endLine;

  public ContentData(int level, int levelGroup) {
    this.level = level;
    this.levelGroup = levelGroup;
  }
}
