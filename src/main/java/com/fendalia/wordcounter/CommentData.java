package com.fendalia.wordcounter;

/**
 * A comment stored in a .comment file; id 0 means it has not been stored yet.
 */
public class CommentData {
  public long id;
  public String alias;
  public String text;

  public CommentData(long id, String alias, String text) {
    this.id = id;
    this.alias = alias;
    this.text = text;
  }
}
