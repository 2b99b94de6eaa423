/*
 * Wraps one store file: an open channel, its path and an in-memory map from record id to byte
 * position / 4 that the FileSystem routines read and update. The constructor only opens or creates
 * the file; loadIndex must run before lookups, or every id reads as absent and add appends new
 * records. zipWordInfo writes a compacted copy beside the file, rebuilds its index, swaps it in
 * and reloads the map.
 */
package com.fendalia.wordcounter.filesystem;

import com.fendalia.wordcounter.MutableWordInfoL;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class FindFileData implements Closeable {
  /**
   * Filled by loadIndex and kept current by FileSystem's add, update and delete routines; values
   * are byte offsets / 4.
   */
  Map<Long, Integer> index = new HashMap<Long, Integer>();
  FileChannel fc;
  private final String name;

  public FindFileData(final String name, final boolean readOnly) throws IOException {
    this.name = name;
    fc = readOnly ? FileSystem.readFile(name) : FileSystem.createFile(name);
  }

  @Override
  public void close() throws IOException {
    safeClose(fc);
  }

  /**
   * Closes the channel, swallowing any IOException; null is skipped.
   */
  private static void safeClose(final FileChannel fc) {
    if (fc != null) {
      try {
        fc.close();
      } catch (final IOException e) {
      }
    }
  }

  /**
   * Copies the 1024-byte header, then every record with id ≥ 0, each trimmed to its used length;
   * erased records are dropped. A record of length 20 using 12 shrinks from 104 to 72 bytes. The
   * old channel is closed whichever way the copy ends.
   */
  public void zipWordInfo() throws IOException {
    final FileChannel curNewFile;
    try {
      File sour = new File(name + ".tmp");

      curNewFile = new RandomAccessFile(sour, "rw").getChannel();

      try {
        final ByteBuffer info = ByteBuffer.allocate(1024);
        fc.position(0);
        fc.read(info);

        info.rewind();
        curNewFile.write(info);

        final ByteBuffer readPartBuff = ByteBuffer.allocate(5 * 4);
        final long len = fc.size();
        while (fc.position() < len) {
          final long curdPos = fc.position();
          readPartBuff.rewind();
          fc.read(readPartBuff);
          readPartBuff.position(0);

          final long nextId = readPartBuff.getLong();
          final int nextEntryLen = readPartBuff.getInt();

          if (nextEntryLen < 0) {
            throw new IOException("Error offset value");
          }

          // id ≥ 0 also keeps the id-0 index block, whose capacity thereby shrinks to its used
          // length; reindex grows it again if needed.
          if (nextId >= 0) {
            final int d_prev = Math.max(0, Math.min(readPartBuff.getInt(), nextEntryLen));
            final int d_next = Math.max(0, Math.min(readPartBuff.getInt(), d_prev));

            final int realBytesLength = (d_prev + FileSystem.BLOCK_DLINA) * 4;
            final ByteBuffer writeBytes = ByteBuffer.allocate(realBytesLength);

            writeBytes.putLong(nextId);
            writeBytes.putInt(d_prev);
            writeBytes.putInt(d_prev);
            writeBytes.putInt(d_next);

            fc.read(writeBytes);
            writeBytes.rewind();

            curNewFile.write(writeBytes);
          }

          // Skips by the stored length from the record start, not by what was copied, so the walk
          // stays on record boundaries.
          fc.position(curdPos + ((nextEntryLen + FileSystem.BLOCK_DLINA) * 4));
        }

        // The copied records sit at new positions, so the index is rebuilt from them.
        FileSystem.reindex(curNewFile);
      } finally {
        safeClose(curNewFile);
      }

    } finally {
      safeClose(fc);
    }

    // The new channel and a freshly loaded map replace the old ones.
    fc = FileSystem.moveFile(name + ".tmp", name);
    loadIndex();
  }

  public void reindex() throws IOException {
    FileSystem.reindex(fc);
  }

  /**
   * Reads the used index length in ints at byte 1036, then that many ints of 3-int entries (long
   * id, int position / 4) from byte 1044; entries with id or position ≤ 0 are skipped, and a
   * length ≤ 0 leaves the map empty.
   */
  public void loadIndex() throws IOException {//load index to RAM
    index.clear();
    final ByteBuffer wiByte = ByteBuffer.allocate(4 * 2);

    final int loadIndexPos = 4 * 3;
    fc.position(1024 + loadIndexPos);
    fc.read(wiByte);

    wiByte.rewind();
    final int writelen = wiByte.getInt();
    if (writelen <= 0) {
      return;
    }

    final ByteBuffer readIndexBuf = ByteBuffer.allocate(writelen * 4); //long + int
    fc.read(readIndexBuf);
    readIndexBuf.rewind();

    for (int i = 0; i < writelen; i += 3) {
      final long id = readIndexBuf.getLong();
      final int index_pos = readIndexBuf.getInt();
      if (id > 0 && index_pos > 0) {
        index.put(id, index_pos);
      }
    }
  }

  /**
   * Appends a new record when the id is not stored; otherwise passes the stored buffer with min
   * and max to wordInfo.add and rewrites the record from writeToBuf through updateWordInfo.
   */
  public void add(final MutableWordInfoL wordInfo, final int min, final int max) throws IOException {
    final long wordHash = wordInfo.word();

    final ByteBuffer oldData = FileSystem.readWordInfo(this, wordHash);
    if (oldData == null) {
      FileSystem.addWord(this, wordInfo.writeToBuf(wordHash));
    } else {
      wordInfo.add(oldData, min, max);
      FileSystem.updateWordInfo(this, wordHash, wordInfo.writeToBuf(wordHash));
    }
  }

  /**
   * Looks a word up by its getHash id, which uses at most 127 chars; null when absent.
   */
  public ByteBuffer get(final String word) throws IOException {
    return FileSystem.readWordInfo(this, FileSystem.getHash(word));
  }

  /**
   * The last part index lives at header byte 24, which createFile sets to 0.
   */
  public int getLastPartIndex() throws IOException {
    return FileSystem.readFileInfo(this, 24);
  }

  public void putLastPartIndex(final int lastPartIndex) throws IOException {
    FileSystem.writeFileInfo(this, 24, lastPartIndex);
  }
}
