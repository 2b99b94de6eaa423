package com.fendalia.wordcounter.filesystem;

import com.fendalia.wordcounter.CommentData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class FindFileStringData extends FindFileData {
  public FindFileStringData(String name, boolean readOnly) throws IOException {
    super(name, readOnly);
  }

  public CommentData addNew(CommentData data) throws IOException {
    // New ids come from the stored last index plus one; the counter is saved only after add
    // returns without throwing.
    int newId = getLastPartIndex() + 1;
    add(data.id = newId, data.alias, data.text);
    putLastPartIndex(newId);
    return data;
  }

  public void update(CommentData data) throws IOException {
    update(data.id, data.alias, data.text);
  }

  public void add(long id, String alias, String text) throws IOException {
    byte[] bytesAlias = alias.getBytes("utf-8");
    byte[] bytesText = text.getBytes("utf-8");
    // Size counts 4-byte units: each string gets its byte length / 4 + 1 units, plus 4 more; e.g.
    // 5-byte alias and 10-byte text give 2 + 3 + 4 = 9.
    int sizeBuff = bytesAlias.length / 4 + 1 + (bytesText.length / 4 + 1) + 4;
    // Six units beyond sizeBuff cover the 8-byte id and five int headers; e.g. sizeBuff 9
    // allocates 60 bytes.
    ByteBuffer data = ByteBuffer.allocate((sizeBuff + FileSystem.BLOCK_DLINA) * 4);
    data.putLong(id);
    data.putInt(sizeBuff);
    // sizeBuff is written twice, and the int after it is written as zero.
    data.putInt(sizeBuff);
    data.putInt(0);
    data.putInt(bytesAlias.length);
    data.putInt(bytesText.length);
    data.put(bytesAlias);
    data.put(bytesText);
    FileSystem.addWord(this, data);
  }

  public void update(long id, String alias, String text) throws IOException {
    byte[] bytesAlias = alias.getBytes("utf-8");
    byte[] bytesText = text.getBytes("utf-8");
    int sizeBuff = bytesAlias.length / 4 + 1 + (bytesText.length / 4 + 1) + 4;
    ByteBuffer data = ByteBuffer.allocate((sizeBuff + FileSystem.BLOCK_DLINA) * 4);
    data.putLong(id);
    data.putInt(sizeBuff);
    data.putInt(sizeBuff);
    data.putInt(0);
    data.putInt(bytesAlias.length);
    data.putInt(bytesText.length);
    data.put(bytesAlias);
    data.put(bytesText);
    // Falls back to adding when no record exists with this id, so update also creates.
    if (FileSystem.readWordInfo(this, id) != null) {
      FileSystem.updateWordInfo(this, id, data);
    } else {
      FileSystem.addWord(this, data);
    }
  }

  public void delete(long id) throws IOException {
    FileSystem.deleteWordInfo(this, id);
  }

  public CommentData read(long id) throws IOException {
    ByteBuffer dataIndexFile = FileSystem.readWordInfo(this, id);
    return readComment(id, dataIndexFile);
  }

  private CommentData readComment(long id, ByteBuffer dataIndexFile) throws UnsupportedEncodingException {
    if (dataIndexFile != null) {
      // The id and the first two ints written by add are not read back; reading starts at the
      // int before the two lengths.
      dataIndexFile.rewind();
      dataIndexFile.getInt();
      dataIndexFile.getInt();
      int lenBytesAlias = dataIndexFile.getInt();
      int lenBytesText = dataIndexFile.getInt();
      byte[] bytesAlias = new byte[lenBytesAlias];
      dataIndexFile.get(bytesAlias);
      String alias = new String(bytesAlias, "utf-8");
      byte[] bytesText = new byte[lenBytesText];
      dataIndexFile.get(bytesText);
      String text = new String(bytesText, "utf-8");
      return new CommentData(id, alias, text);
    }
    // Null when no record is stored for this id.
    return null;
  }

}
