/*
 * Immutable holder for a result state code, an int array of items and a header count.
 */
package com.fendalia.wordcounter.senders;

public class FindResult {
  public final int resultState;
  public final int[] items;
  public final int headerCount;

  public FindResult(int resultState, int[] items, int headerCount) {
    this.resultState = resultState;
    this.items = items;
    this.headerCount = headerCount;
  }
}
