package com.fendalia.wordcounter;

import com.fendalia.wordcounter.filesystem.FileSystem;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The items (global section numbers) of one word, keyed by the long hash of the word. It is kept
 * in indexvalues.dat as one block: long hash, int dLen (room), int realLen (items), int header
 * count, then the items where the word stands in the header, then those where it stands only in
 * the body, each part in ascending order.
 */
public class MutableWordInfoL {
  private final long word;
  private int[] headers = new int[4];
  private int headerCount = 0;
  private int[] bodies = new int[4];
  private int bodyCount = 0;
  /**
   * Room of the stored block, known after add; a list that still fits is written in place.
   */
  private int storedRoom = 0;

  public MutableWordInfoL(final long word) {
    this.word = word;
  }

  public long word() {
    return word;
  }

  /**
   * Items come in ascending order, the header words of a section before its body words; a word
   * found in both counts as a header item only.
   */
  void addItem(final int item, final boolean header) {
    if (headerCount > 0 && headers[headerCount - 1] == item) {
      return;
    }
    if (header) {
      headers = put(headers, headerCount++, item);
    } else if (bodyCount == 0 || bodies[bodyCount - 1] != item) {
      bodies = put(bodies, bodyCount++, item);
    }
  }

  private static int[] put(int[] list, final int pos, final int item) {
    if (pos >= list.length) {
      list = Arrays.copyOf(list, list.length * 2);
    }
    list[pos] = item;
    return list;
  }

  public ByteBuffer writeToBuf(final long hash) {
    final int realLen = headerCount + bodyCount;
    // A grown list gets half again as much room, so that the next files of a run fit in place.
    final int dLen = realLen <= storedRoom ? realLen : realLen + (realLen >> 1);
    final ByteBuffer buf = ByteBuffer.allocate((dLen + FileSystem.BLOCK_DLINA) * 4);
    buf.putLong(hash);
    buf.putInt(dLen);
    buf.putInt(realLen);
    buf.putInt(headerCount);
    for (int i = 0; i < headerCount; i++) {
      buf.putInt(headers[i]);
    }
    for (int i = 0; i < bodyCount; i++) {
      buf.putInt(bodies[i]);
    }
    buf.rewind();
    return buf;
  }

  /**
   * Joins the stored list (as FileSystem.readWordInfo reads it, from realLen on) with this one,
   * leaving out the stored items in [min, max], the range of the file being indexed again.
   */
  public void add(final ByteBuffer old, final int min, final int max) {
    storedRoom = old.capacity() / 4 - 2;
    final int realLen = Math.max(0, Math.min(old.getInt(0), storedRoom));
    final int oldHeaders = Math.max(0, Math.min(old.getInt(4), realLen));

    final int[] newHeaders = new int[realLen + headerCount];
    final int[] newBodies = new int[realLen + bodyCount];
    int h = 0;
    int b = 0;
    for (int i = 0; i < realLen; i++) {
      final int item = old.getInt(8 + i * 4);
      if (item < min || item > max) {
        if (i < oldHeaders) {
          newHeaders[h++] = item;
        } else {
          newBodies[b++] = item;
        }
      }
    }
    System.arraycopy(headers, 0, newHeaders, h, headerCount);
    System.arraycopy(bodies, 0, newBodies, b, bodyCount);
    headerCount += h;
    bodyCount += b;
    Arrays.sort(newHeaders, 0, headerCount);
    Arrays.sort(newBodies, 0, bodyCount);
    headers = newHeaders;
    bodies = newBodies;
  }
}
