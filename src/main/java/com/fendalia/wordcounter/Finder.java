package com.fendalia.wordcounter;

import com.fendalia.wordcounter.filesystem.FindFileData;
import com.fendalia.wordcounter.senders.FindResult;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Looks words up in indexvalues.dat. A section is found when it holds every word of the query;
 * the result lists first the sections whose header holds them all, then the others, each part in
 * ascending item order and so grouped by file.
 */
public class Finder {
  private FindFileData values = null;

  public Finder(final String indexValuesPath) {
    try {
      values = new FindFileData(indexValuesPath, true);
      values.loadIndex();
    } catch (final IOException e) {
      close();
      values = null;
    }
  }

  /**
   * State 202 when the index is missing or being built, 0 when nothing is found, else 200.
   */
  public FindResult findListWords(final String lowerQuery) throws IOException {
    if (values == null || Indexator.isIndex()) {
      return new FindResult(202, new int[0], 0);
    }
    int[] all = null;
    int[] headers = null;
    for (final String word : Indexator.splitWords(lowerQuery)) {
      final ByteBuffer buf = values.get(word);
      if (buf == null) {
        return new FindResult(0, new int[0], 0);
      }
      final int realLen = Math.max(0, Math.min(buf.getInt(0), buf.capacity() / 4 - 2));
      final int headerCount = Math.max(0, Math.min(buf.getInt(4), realLen));
      final int[] items = new int[realLen];
      for (int i = 0; i < realLen; i++) {
        items[i] = buf.getInt(8 + i * 4);
      }
      final int[] wordHeaders = Arrays.copyOf(items, headerCount);
      Arrays.sort(items);
      all = all == null ? items : intersect(all, items);
      headers = headers == null ? wordHeaders : intersect(headers, wordHeaders);
    }
    if (all == null || all.length == 0) {
      return new FindResult(0, new int[0], 0);
    }

    final int[] result = Arrays.copyOf(headers, all.length);
    int n = headers.length;
    int h = 0;
    for (final int item : all) {
      while (h < headers.length && headers[h] < item) {
        h++;
      }
      if (h >= headers.length || headers[h] != item) {
        result[n++] = item;
      }
    }
    return new FindResult(200, result, headers.length);
  }

  private static int[] intersect(final int[] a, final int[] b) {
    final int[] result = new int[Math.min(a.length, b.length)];
    int n = 0;
    for (int i = 0, j = 0; i < a.length && j < b.length; ) {
      if (a[i] < b[j]) {
        i++;
      } else if (a[i] > b[j]) {
        j++;
      } else {
        result[n++] = a[i];
        i++;
        j++;
      }
    }
    return Arrays.copyOf(result, n);
  }

  public void close() {
    try {
      if (values != null) {
        values.close();
      }
    } catch (final IOException e) {
      // ignore
    }
  }
}
