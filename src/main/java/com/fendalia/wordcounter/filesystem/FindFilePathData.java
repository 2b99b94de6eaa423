/*
 * Stores one record per numeric id in the same file format, holding a type, a date, begin and end
 * values and three UTF-8 strings, and reads them all back as FileIndex objects. update goes
 * through FileSystem, replacing an existing record or appending a new one. loadAllData walks the
 * data area directly rather than using the in-memory index.
 */
package com.fendalia.wordcounter.filesystem;

import com.fendalia.wordcounter.FileIndex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FindFilePathData extends FindFileData {
  public FindFilePathData(final String name, final boolean readOnly) throws IOException {
    super(name, readOnly);
  }

  /**
   * Builds the record: head with the id, length and used length both dlen, d_next 0, then type,
   * fileDate, begin, end, the three byte lengths and the bytes. Ids ≤ 0 are written but skipped by
   * loadIndex and loadAllData.
   */
  public void update(final int id, final String path, final String alias, final String contentsPath, final int begin, final int end, final int type, final long fileDate) throws IOException {
    final byte[] aliasByte = alias.getBytes("utf-8");
    final byte[] pathByte = path.getBytes("utf-8");
    final byte[] contentsPathByte = contentsPath.getBytes("utf-8");

    // Each string gets bytes / 4 + 1 ints, which always covers its bytes, plus 8 ints for the
    // fixed fields. A 1-byte alias, 10-byte path and empty contents path give 1 + 3 + 1 + 8 = 13,
    // a 76-byte buffer.
    final int dlen = (aliasByte.length / 4) + 1 + (pathByte.length / 4) + 1 + (contentsPathByte.length / 4) + 1 + 2 + 2 + 4;

    final int realBytesLength = (dlen + FileSystem.BLOCK_DLINA) * 4;
    final ByteBuffer writeBytes = ByteBuffer.allocate(realBytesLength);

    writeBytes.putLong(id);
    writeBytes.putInt(dlen);
    writeBytes.putInt(dlen);
    writeBytes.putInt(0);

    writeBytes.putInt(type);
    writeBytes.putLong(fileDate);

    writeBytes.putInt(begin);
    writeBytes.putInt(end);

    writeBytes.putInt(aliasByte.length);
    writeBytes.putInt(pathByte.length);
    writeBytes.putInt(contentsPathByte.length);

    writeBytes.put(aliasByte);
    writeBytes.put(pathByte);
    writeBytes.put(contentsPathByte);

    // An existing id goes through updateWordInfo, which may write in place or move the record; the
    // buffer is not rewound here since both callees set its position.
    final ByteBuffer oldData = FileSystem.readWordInfo(this, id);
    if (oldData != null) {
      FileSystem.updateWordInfo(this, id, writeBytes);
    } else {
      FileSystem.addWord(this, writeBytes);
    }
  }

  /**
   * Decodes every record after the index block with id > 0, so no loaded index is needed; erased
   * (-1) records are stepped over by their length.
   */
  public List<FileIndex> loadAllData() throws IOException {
    fc.position(FileSystem.getFirstDataPosition(fc));
    final ByteBuffer readPartBuff = ByteBuffer.allocate(3 * 4);

    int len;
    final List<FileIndex> loadList = new ArrayList<FileIndex>();
    final long endLenData = fc.size();

    while (fc.position() < endLenData) {
      readPartBuff.rewind();

      final long curPos = fc.position(); //for skip position

      fc.read(readPartBuff);
      readPartBuff.position(0);
      final long id = readPartBuff.getLong();
      len = readPartBuff.getInt();
      if (len < 0) {
        throw new IOException("Error offset value");
      }

      if (id > 0) {
        // Reads from just past the 12-byte head: d_prev, d_next and the body, (len + 2) * 4 bytes.
        final ByteBuffer readBuf = ByteBuffer.allocate((len + 2) * 4);

        fc.read(readBuf);
        loadList.add(readBufferFileIndex((int) id, readBuf));
      }

      fc.position(curPos + ((len + FileSystem.BLOCK_DLINA) * 4)); //move to next area
    }

    return loadList;
  }

  /**
   * Decodes the fields in the order update wrote them; the id is narrowed back to the int that
   * update took.
   */
  private FileIndex readBufferFileIndex(final int id, final ByteBuffer buf) throws UnsupportedEncodingException {
    if (buf != null) {
      buf.rewind();

      // The buffer starts after the head, so these two skipped ints are the record's used-length
      // and d_next slots.
      buf.getInt(); // dlen
      buf.getInt(); // d_prev
      final int type = buf.getInt();
      final long fileDate = buf.getLong();
      final int begin = buf.getInt();
      final int end = buf.getInt();

      final int aliasLen = buf.getInt();
      final int pathLen = buf.getInt();
      final int contentsPathLen = buf.getInt();
      final byte[] aliasByte = new byte[aliasLen];
      buf.get(aliasByte);
      final String alias = new String(aliasByte, "utf-8");
      final byte[] pathByte = new byte[pathLen];
      buf.get(pathByte);
      final String path = new String(pathByte, "utf-8");

      final byte[] contentsPathByte = new byte[contentsPathLen];
      buf.get(contentsPathByte);
      final String contentsPath = new String(contentsPathByte, "utf-8");
      return new FileIndex(id, begin, end, alias, path, contentsPath, type, fileDate);
    }
    return null;
  }
}
