/*
 * Holds a record's byte position in the channel, the id stored there and its stored length in
 * ints.
 */
package com.fendalia.wordcounter.filesystem;

public class ChannelFindResult {
  public final long position; //in bytes
  public final long id;
  public final int count;

  public ChannelFindResult(final long position, final long id, final int count) {
    this.position = position;
    this.id = id;
    this.count = count;
  }
}
