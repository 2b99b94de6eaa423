/*
 * Reads and writes mark files as big-endian 16-byte records: each item begins with a 32-byte head
 * marked '*', followed by line records marked '>', '@', '<' or '|'. addFull encodes ItemData and
 * LineData in that layout, and readFullAll decodes it buffer by buffer, reporting each record to
 * an IMarkFileListener. Writers open with createFile, call cut after writing, then close with
 * safeClose.
 */
package com.fendalia.wordcounter.filesystem;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class MarkFileSystem {
  public static FileChannel createFile(String fileName) throws IOException {
    File fObj = new File(fileName);
    // An existing file is opened without truncation, so old bytes past the new data remain until
    // cut is called.
    if (fObj.exists()) {
      return new RandomAccessFile(fObj, "rw").getChannel();
    } else {
      (fObj.getAbsoluteFile().getParentFile()).mkdirs();
      if (!fObj.createNewFile()) {
        throw new IOException("No create file");
      }
      return new RandomAccessFile(fObj, "rw").getChannel();
    }
  }

  public static FileChannel readFile(String fileName) throws IOException {
    File fObj = new File(fileName);
    if (fObj.exists()) {
      return new RandomAccessFile(fObj, "r").getChannel();
    } else {
      throw new IOException("File not found");
    }
  }

  public static void safeClose(Closeable bw) {
    if (bw != null) {
      try {
        bw.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Truncates at the current position, which after addFull is the end of the bytes just written.
   */
  public static void cut(FileChannel fileChannel) throws IOException {
    long pos = fileChannel.position();
    fileChannel.truncate(pos);
  }

  public static void readFullAll(FileChannel file, IMarkFileListener markListener) throws IOException {
    final int cacheSize = 2048;
    ByteBuffer data = ByteBuffer.allocate(cacheSize);
    boolean read = true;
    // Starts true so records before the first head are skipped; a '0' record sets it again,
    // skipping records until the next head.
    boolean waitFile = true;
    int reads;
    byte[] tmp = new byte[12];
    // Hash of the last '>' or '@' record. Zero means there is no start line, so a following '<' or
    // '|' record is skipped.
    long lastHashTime = 0L;
    int lastIndex = -1;
    while (read) {
      // Each read refills the 2048-byte buffer, whose size is a multiple of 16 so 16-byte records
      // do not straddle reads; a 32-byte head that would is read again by the next read.
      data.rewind();
      reads = file.read(data);
      read = reads > 0;
      data.rewind();
      for (int offset = 0; offset < reads; offset += 4 * 4) {//key int + 3 int
        int firstSymb = data.getInt();
        if (firstSymb == (int) '*') {
          // A head at offset 2032 would have only 16 of its 32 bytes in the buffer, so the
          // position steps back 16 bytes and the next read begins at that head.
          if (offset + 32 > cacheSize) {
            file.position(file.position() - 16);
            break;
          }
          int index = data.getInt();
          int indexGroup = data.getInt();
          data.getInt();
          data.getInt();
          int itemFlags = data.getInt();
          long time = data.getLong();
          offset += 4 * 4;//head takes two records
          markListener.onReadHead(index, indexGroup, time, itemFlags);
          lastHashTime = 0L;
          waitFile = false;
          lastIndex = -1;

        } else if (!waitFile) {
          if (firstSymb == (int) '>') {
            lastIndex = data.getInt();
            lastHashTime = data.getLong();
            markListener.onReadLine(lastIndex, lastHashTime);
          } else if (firstSymb == (int) '<') {
            // A range end is reported together with the preceding start line's index and hash;
            // without a start line, the remaining 12 bytes are skipped.
            if (lastHashTime != 0L) {
              int endLastIndex = data.getInt();
              long endLastHashTime = data.getLong();
              markListener.onReadRangeLine(lastIndex, lastHashTime, endLastIndex, endLastHashTime);
            } else {
              data.get(tmp);
            }
          } else if (firstSymb == (int) '@') {
            lastIndex = data.getInt();
            lastHashTime = data.getLong();
            markListener.onReadCommentLine(lastIndex, lastHashTime);
          } else if (firstSymb == (int) '|') {
            if (lastHashTime != 0L) {
              int id = data.getInt();
              long hashTimeComment = data.getLong();
              markListener.onReadCommentIdLine(lastIndex, lastHashTime, id, hashTimeComment);
            } else {
              data.get(tmp);
            }
          } else if (firstSymb == (int) '0') {
            data.get(tmp);
            lastHashTime = 0L;
            waitFile = true;
            lastIndex = -1;
          } else {
            data.get(tmp);
            lastHashTime = 0L;
            lastIndex = -1;
          }
        } else {
          data.get(tmp);
        }
      }
    }

    markListener.onComplete();
  }

  public static void addFull(FileChannel file, ItemData item) throws IOException {
    // fullByteSize gives 32 bytes per line, which covers a line record plus one follow-up record.
    ByteBuffer data = ByteBuffer.allocate(item.fullByteSize());
    data.putInt('*');//head
    data.putInt(item.level);
    data.putInt(item.levelGroup);
    data.putInt(0);
    data.putInt('#');
    data.putInt(item.flags);
    data.putLong(item.itemHash);
    int count = item.lines.size();
    for (int i = 0; i < count; i++) {
      LineData line = item.lines.get(i);
      if (line.isComment) {
        data.putInt('@');
      } else {
        data.putInt('>');
      }
      data.putInt(line.lineIndex);
      data.putLong(line.lineHash);
      if (line.isComment) {
        data.putInt('|');
        data.putInt(line.endLineIndex);
        data.putLong(line.endLineHash);
      } else if (line.lineIndex != line.endLineIndex) {
        data.putInt('<');
        data.putInt(line.endLineIndex);
        data.putLong(line.endLineHash);
      }
    }
    data.flip();
    file.write(data);
  }

  public static void addFull(FileChannel file, List<ItemData> items) throws IOException {
    for (ItemData item : items) {
      addFull(file, item);
    }
  }
}
