/*
 * Immutable line entry: a start index and hash, plus an end index and hash that addFull writes as
 * a '|' record for comments or a '<' range otherwise.
 */
package com.fendalia.wordcounter.filesystem;

public class LineData {
  public final int lineIndex;
  public final long lineHash;
  public final boolean isComment;
  public final int endLineIndex;
  public final long endLineHash;

  public LineData(int lineIndex, long lineHash, int endLineIndex, long endLineHash, boolean isComment) {
    this.lineIndex = lineIndex;
    this.lineHash = lineHash;
    this.isComment = isComment;
    this.endLineIndex = endLineIndex;
    this.endLineHash = endLineHash;
  }

  /**
   * For comment lines, the end-hash field carries the comment id.
   */
  public long getCommentId() {
    return endLineHash;
  }
}
