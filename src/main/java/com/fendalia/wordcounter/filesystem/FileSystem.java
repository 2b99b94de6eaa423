/*
 * Keeps id-keyed records in one file: a 1024-byte header, an index block at offset 1024, then
 * records appended one after another. A record is a long id, an int length in ints, a used-length
 * int (d_prev) and a d_next int, then its body, and takes (length + BLOCK_DLINA) * 4 bytes; id -1
 * marks it erased, and the index block is itself a record with id 0. Lookups go through the
 * FindFileData map from id to byte position / 4. getFilePosition leaves the channel just past the
 * 12-byte record head, where readWordInfo and updateWordInfo go on reading. reindex rebuilds the
 * on-disk index by scanning the records.
 */
package com.fendalia.wordcounter.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileSystem {
  /**
   * Size overhead in ints: a record whose length field is n spans (n + 6) * 4 bytes, e.g. 64 bytes
   * for n = 10, and every scan skips records by this amount.
   */
  public static final int BLOCK_DLINA = 6;  //in int blocks
  /**
   * Eight bytes holding -1L, written over a record's id to erase it. Every use rewinds it first
   * because a write leaves it at its end. The length field after the id is kept, so scans can
   * still skip the erased span.
   */
  public static ByteBuffer deleteInfoByte;
  /**
   * Per-position multipliers for getHash: character i of the string is multiplied by entry i.
   */
  private static long hash[] = new long[]{1, 617, 380689, 234885113, 144924114721L, 89418178782857L, 55171016309022769L, -2852971084752054759L, -7842472289610382783L, -5758455377703653719L, 7254638182789117265L, -6447051130535690183L, 6666172380742306145L, -595569519227118903L, 1468488111058669169L, 2166704911430848089L, 8691357045745554561L, -5435228224472356119L, 3771606915694668689L, 2791713696207077497L, 6940151704778515361L, 2428976747728002825L, 4492383377704062129L, 4788932986973591193L, 3292601169177507521L, 2393073274471462697L, 786684452128354769L, 5768961046746550457L, -772640383321829919L, 2896229406879281993L, -2360631105309517071L, 783389847082544857L, 3736189733481834753L, -613943655401909399L, 8578390164922484753L, -1348817397468221191L, -2116850920962652127L, 3621810999421802377L, 2601353724396321073L, 168513539799111449L, -6707610386205545663L, -6524935777882112087L, -4495166884580905391L, -6506356729985883847L, 6968105667391918689L, 1229827606488304585L, 2487126181192312689L, 3477095677764144985L, 5545720630169468289L, 9061975178294885353L, 1875230673950123153L, -5127550816475766407L, 9141126912495004833L, -4628381545704812535L, 3533917725111166385L, 3711435695862568857L, 2559559207220584385L, -7171959483920873431L, 2119576111113480913L, -1940368676360441415L, 1830891476728501985L, 4408652645203076169L, 8467303254993908721L, 3897535471438573529L, 6702656295358157313L, 3468261725043500137L, 95171801531597073L, 3380769323866739193L, 1452592496598749473L, -7640889210339604343L, 7937840090109334065L, -9186588009281611751L, -4974371097922104255L, -7027451182152757079L, -952522066506487983L, 2589695324202566201L, -7024719379747644575L, 733000017447926985L, -8907591077367840655L, 1146039229488697433L, 6129929793563354753L, 584147518131801321L, -8515862786869617263L, 3034721508668359289L, -9144724669996583519L, 2408565167230763273L, -8101561789092741455L, 404020105067010201L, -8974012205588428607L, -2942308735194965719L, -7623570391757790255L, 176807081379074745L, -1590495231368192031L, -3658121847568247479L, -6558402957043397391L, -6697672353384386343L, -393169527226811647L, -2777925340718615191L, 1567263631602727441L, 7770968865986147065L, -1465668851030681055L, -427221474162181751L, -5341232526132417743L, 6426720570307991833L, -763383967522636479L, 8607437954981634473L, -1873075004682395567L, 6457598754663686969L, -158288293768289183L, -5430156886486667831L, 6900622452864342385L, -3513827609607171751L, 8684165570102120321L, 8574375377238269417L, -3825941398629083503L, 577398480678085497L, 5766725177897270945L, -2152171463327288823L, 275780434150512561L, 4135831207480285593L, 6157172843418087873L, -1053634795207415255L, -4456626063140905775L, -1173413975215672391L, -4573403833397352223L, 561678071395075657L, -3932767349719800335L};

  static {
    deleteInfoByte = ByteBuffer.allocate(8);
    deleteInfoByte.putLong(-1L);
  }

  /**
   * Sums each of the first 127 chars times its multiplier, letting the long wrap on overflow. For
   * "ab", res = 97 * 1 + 98 * 617 = 60563, giving (2L << 56) | 60563. Because len is at most 127
   * the top bit stays clear, so every non-empty string gets a positive id, apart from the erased
   * (-1) and index (0) ids; the empty string gives 0.
   */
  public static long getHash(final String shash) {
    final int len = Math.min(shash.length(), 127);
    long res = 0;

    for (int i = 0; i < len; i++) {
      res += hash[i] * shash.charAt(i);
    }

    // low 56 bits hold the hash, high 8 bits the used length
    return (res & 0xffffffffffffffL) | (((long) len) << 56);

  }

  /**
   * Same sum with a caller-chosen cap instead of 127; the used length is still placed in the top 8
   * bits.
   */
  public static long getHash(final String shash, final int maxLen) {
    final int len = Math.min(shash.length(), maxLen);
    long res = 0;

    for (int i = 0; i < len; i++) {
      res += hash[i] * shash.charAt(i);
    }

    return (((long) len) << 56) | (res & 0xffffffffffffffL);
  }

  /**
   * Reads the index capacity in ints at byte 1032 and steps over the whole index block: for a new
   * file (1024 + 6) * 4 + 1024 = 5144. The positional read leaves the channel position unchanged.
   */
  public static long getFirstDataPosition(final FileChannel fc) throws IOException {
    final ByteBuffer indexOffsetBuf = ByteBuffer.allocate(12);
    fc.read(indexOffsetBuf, 1024);

    return ((indexOffsetBuf.getInt(8) + BLOCK_DLINA) * 4) + 1024;
  }

  /**
   * Stores the record start as position / 4 in an int, the form loadIndexPos multiplies back.
   */
  private static void updateIndex(final long newId, final long newPos, final FindFileData data) {
    data.index.put(newId, createIndexPos(newPos));
  }

  private static void deleteIndex(final long id, final FindFileData data) {
    data.index.remove(id);
  }

  private static void addIndex(final long newId, final long newPos, final FindFileData data) {
    data.index.put(newId, createIndexPos(newPos));
  }

  /**
   * Rebuilds the index block at 1024 from a full scan, making room first if it is too small. Step
   * 1 lists every record with id > 0. Step 2 absorbs the records right after the index into it,
   * moving live ones to the file end, until the capacity reaches 3 ints per live record. The new
   * entries, with moved positions patched in, are then written together with the enlarged
   * capacity.
   */
  public static void reindex(final FileChannel fc) throws IOException {
    final ByteBuffer info = ByteBuffer.allocate(12);
    final ByteBuffer dOffsetBuf = ByteBuffer.allocate(8);
    int freeDataSize;
    // Starts just past the current index block; the scan relies on records lying back to back up
    // to the end of the file.
    fc.position(getFirstDataPosition(fc));

    //1. collect live entries
    final List<ChannelFindResult> liveData = new ArrayList<ChannelFindResult>();
    final long len = fc.size();
    while (fc.position() < len) {
      info.rewind();
      final long curPos = fc.position();
      fc.read(info);

      info.position(0);
      final long id = info.getLong();
      final int dLen = info.getInt();//without first
      // A negative length would make the skip step backwards, so the scan stops with an exception.
      if (dLen < 0) {
        throw new IndexOffsetException("Error offset value " + dLen + " " + id);
      }

      if (id > 0) {
        liveData.add(new ChannelFindResult(curPos, id, dLen));
      }

      // The channel is 12 bytes into the record, so the rest of it is (dLen + 3) * 4 bytes.
      fc.position(fc.position() + ((dLen + 3) * 4));
    }

    info.rewind();
    // Rereads the index head; its int 8 (byte 1032) is the capacity in ints.
    fc.read(info, 1024);

    freeDataSize = info.getInt(8);
    if (freeDataSize < 0) {
      throw new IndexOffsetException("Error offset value");
    }
    // Each entry is a long id plus an int position / 4, that is 3 ints, so 400 live records need
    // 1200 ints.
    final int newIndexSize = liveData.size() * 3;
    final ByteBuffer newIndex = ByteBuffer.allocate((BLOCK_DLINA + newIndexSize) * 4);
    // The head is shaped as a record: id 0, a length slot overwritten with the capacity at the
    // end, the used length that loadIndex reads back, and d_next 0.
    newIndex.putLong(0);//head zarezervirovano 0
    newIndex.putInt(newIndexSize);
    newIndex.putInt(newIndexSize);
    newIndex.putInt(0);//prev next
    for (final ChannelFindResult cfr : liveData) {
      newIndex.putLong(cfr.id);
      newIndex.putInt(createIndexPos(cfr));
    }
    newIndex.rewind();

    //2. move live data out of the space needed by the new index
    final List<ChannelFindResult> copyData = new ArrayList<ChannelFindResult>();
    fc.position(getFirstDataPosition(fc));

    // len is the size before any move, so records appended by this loop are not scanned again.
    // Each pass absorbs the record right after the index: with capacity 1024 and 1200 needed, a
    // first record of length 200 raises it to 1024 + 200 + 6 = 1230 and the loop ends.
    while ((fc.position() < len) && (freeDataSize < newIndexSize)) {
      info.rewind();
      fc.read(info);

      info.rewind();
      final long id = info.getLong();
      final int dLen = info.getInt();
      if (dLen < 0) {
        throw new IndexOffsetException("Error offset value " + dLen + " " + id);
      }

      // Erased records are absorbed as they stand; any other id is copied to the end so its bytes
      // can become index space.
      if (id != -1L) { //not erased block. fill free_data size
        final long curPos = fc.position();

        dOffsetBuf.rewind();
        fc.read(dOffsetBuf);
        dOffsetBuf.position(0);
        final int d_prev = dOffsetBuf.getInt();
        final int d_next = dOffsetBuf.getInt();

        // The copy is trimmed to the used length, d_prev clamped to [0, dLen], with d_next clamped
        // to [0, that]; a record of length 20 using 12 is copied as (12 + 6) * 4 = 72 bytes.
        final int realDataLen = rangeint(dLen, 0, d_prev);
        final int realDataLen2 = rangeint(d_next, 0, realDataLen);
        final ByteBuffer data = ByteBuffer.allocate((realDataLen + BLOCK_DLINA) * 4);

        data.putLong(id);
        data.putInt(realDataLen);
        data.putInt(realDataLen);
        data.putInt(realDataLen2);

        // Fills the rest of the buffer, realDataLen + 1 ints, from just after d_next.
        fc.read(data);
        data.rewind();

        final long newPos = fc.size();
        fc.position(newPos);
        fc.write(data);

        deleteInfoByte.rewind();
        // curPos is 12 bytes into the record, so curPos - 12 is its id; the position is then put
        // back at curPos for the skip below.
        fc.write(deleteInfoByte, curPos - 12);//Erase delete field
        fc.position(curPos);
        copyData.add(new ChannelFindResult(newPos, id, realDataLen));
      }

      // The record's whole span is added whether it was moved or was already erased, since it now
      // belongs to the index area.
      freeDataSize += dLen + BLOCK_DLINA;
      fc.position(fc.position() + ((dLen + 3) * 4));
    }

    // Entries were built from the old positions; each moved record gets its new position / 4 by a
    // linear search from byte 20, where the first entry starts.
    for (final ChannelFindResult cfr : copyData) {
      newIndex.position(5 * 4);
      for (int i = 0; i < newIndexSize; i += 3) {
        final long id = newIndex.getLong();
        if (id == cfr.id) {
          newIndex.putInt(createIndexPos(cfr));
          break;
        }
        newIndex.getInt();
      }
    }

    newIndex.rewind();
    // Writes the capacity into the length slot, which getFirstDataPosition reads to find where
    // records begin; the used length written earlier stays.
    newIndex.putLong(0);//head zarezervirovano 0
    newIndex.putInt(freeDataSize);
    newIndex.rewind();

    fc.write(newIndex, 1024);
  }

  /**
   * Clamps value into [min, max]; for example (20, 0, 12) gives 12.
   */
  private static int rangeint(final int value, final int min, final int max) {
    return Math.max(min, Math.min(value, max));
  }

  /**
   * Index form of a record position: bytes / 4, reversed by loadIndexPos.
   */
  private static int createIndexPos(final ChannelFindResult cfr) {
    return ((int) (cfr.position / 4));
  }

  private static int createIndexPos(final long position) {
    return ((int) (position / 4));
  }

  /**
   * Rewrites the record of wordHash from dataByte, whose head holds the id and the new length in
   * ints; returns null if that length is negative or the id is not stored. The data goes in place
   * when the old record plus the erased records right after it are large enough. Otherwise it goes
   * in place after a small live next record is moved to the file end. Failing both, it is appended
   * at the end and the old record erased. The result gives where the record now lives and its
   * length field.
   */
  public static ChannelFindResult updateWordInfo(final FindFileData fd, final long wordHash, final ByteBuffer dataByte) throws IOException { //dataByte includes wordHash
    final FileChannel fc = fd.fc;
    final ChannelFindResult curEntry = getFilePosition(fd, wordHash);

    dataByte.position(8);
    final int dataLen = dataByte.getInt();
    if (dataLen < 0) {
      return null;
    }

    // The id read from disk is compared as well, so a map entry that points at a record no longer
    // holding this id counts as missing.
    if (curEntry == null || curEntry.id != wordHash) {
      return null;
    }

    //move to end data
    final ByteBuffer info = ByteBuffer.allocate(12);
    // getFilePosition left the channel 12 bytes into the record, so this lands on the next
    // record's start.
    fc.position(fc.position() + ((curEntry.count + 3) * 4));
    long endDataPos = fc.size();
    long curPosData = fc.position();

    // nextId stays -1 when no live record follows, which rules out the second case below.
    long nextId = -1;
    int nextEntryLen = 0;
    int offsetCorrection = 0;

    //skip erased blocks following the entry
    while (fc.position() < endDataPos) {
      curPosData = fc.position();
      info.rewind();
      fc.read(info);
      info.rewind();
      nextId = info.getLong();
      nextEntryLen = info.getInt();
      if (nextEntryLen < 0) {
        throw new IndexOffsetException("Error offset value");
      }

      if (nextId == -1) {//delete
        // An erased neighbour's full span, length + 6, becomes room for the growing record: a
        // record of length 10 followed by an erased one of length 4 gains 10 ints.
        offsetCorrection += nextEntryLen + BLOCK_DLINA;
        fc.position(fc.position() + ((nextEntryLen + 3) * 4));
      } else { //found live block
        break;
      }
    }

    //if free data insufficiently - move to end
    if (curEntry.count + offsetCorrection >= dataLen) { //if can and size

      //normal update
      dataByte.rewind();
      // First case, continuing that example: capacity 10 + 10 = 20 takes any new length up to 20,
      // and the length field written is 20, so scans skip the swallowed neighbour along with the
      // record.
      dataByte.putLong(wordHash);//for create index
      dataByte.putInt(offsetCorrection + curEntry.count);//if availible data updated in place of command
      dataByte.rewind();
      fc.write(dataByte, curEntry.position);//update
      return new ChannelFindResult(curEntry.position, wordHash, curEntry.count + offsetCorrection);
    } else if (nextId > 0 && (curEntry.count + offsetCorrection + nextEntryLen + BLOCK_DLINA >= dataLen) && (dataLen > 3 * nextEntryLen)) {
      //copy different block
      final ByteBuffer dOffsetBuf = ByteBuffer.allocate(8);

      // Second case: the next record is live, absorbing it too would fit, and the new length is
      // over three times its length. The channel is 12 bytes into that record, so its d_prev and
      // d_next come next.
      dOffsetBuf.rewind();
      fc.read(dOffsetBuf);

      dOffsetBuf.position(0);
      final int d_prev = dOffsetBuf.getInt();
      final int d_next = dOffsetBuf.getInt();

      final int realDataLen = rangeint(nextEntryLen, 0, d_prev);
      final int realDataLen2 = rangeint(d_next, 0, realDataLen);
      final ByteBuffer data = ByteBuffer.allocate((realDataLen + BLOCK_DLINA) * 4);

      data.putLong(nextId);
      data.putInt(realDataLen);
      data.putInt(realDataLen);
      data.putInt(realDataLen2);

      fc.read(data);
      data.rewind();

      final long newPos = fc.size();
      fc.position(newPos);
      fc.write(data);

      deleteInfoByte.rewind();
      // curPosData is the moved record's start, set in the scan loop; it is erased and nextId
      // remapped before its space is taken by the rewrite below.
      fc.write(deleteInfoByte, curPosData);//Erase delete field
      updateIndex(nextId, newPos, fd);

      //normal update
      dataByte.rewind();
      dataByte.putLong(wordHash);//for create index
      // The length covers the old record, the erased ones and the moved record's whole span: 10 +
      // 0 + 4 + 6 = 20 for a record of 10 followed by a live one of 4, so new lengths 13 to 20
      // take this path.
      final int newDlen = offsetCorrection + curEntry.count + nextEntryLen + BLOCK_DLINA;
      dataByte.putInt(newDlen);//if availible data updated in place of command
      dataByte.rewind();
      fc.write(dataByte, curEntry.position);//update

      return new ChannelFindResult(curEntry.position, wordHash, newDlen);
    } else {
      // Last case: the data is appended at the file end, the write starting at the channel
      // position, which is set to the end first.
      final long newPos = fc.size();
      fc.position(newPos);

      //write DataRecord
      dataByte.rewind();
      dataByte.putLong(wordHash);//for create index

      dataByte.rewind();
      fc.write(dataByte);

      deleteInfoByte.rewind();
      fc.write(deleteInfoByte, curEntry.position);

      // The map must point at the new copy, or lookups would read the -1 written over the old one.
      updateIndex(wordHash, newPos, fd);
      return new ChannelFindResult(newPos, wordHash, dataLen);
    }
  }

  /**
   * Replaces target with source by a delete then a rename, and opens the result for reading and
   * writing; a failed rename throws.
   */
  public static FileChannel moveFile(final String source, final String target) throws IOException {
    final File sour = new File(source);
    final File tar = new File(target);

    tar.delete();
    if (!sour.renameTo(tar)) {
      throw new IOException("No move file");
    }

    return new RandomAccessFile(new File(target), "rw").getChannel();
  }

  /**
   * Erases by overwriting the id with -1 and dropping the map entry; the length is left so scans
   * and zipWordInfo can skip the span. Returns false when the id is not stored.
   */
  public static boolean deleteWordInfo(final FindFileData fd, final long wordHash) throws IOException {
    final ChannelFindResult curEntry = getFilePosition(fd, wordHash);
    if (curEntry == null || curEntry.id != wordHash) {
      return false;
    }

    deleteInfoByte.rewind();
    fd.fc.write(deleteInfoByte, curEntry.position);
    deleteIndex(wordHash, fd);
    return true;
  }

  /**
   * Appends dataByte as a new record at the file end and maps its id, read from the first 8 bytes,
   * to the end position / 4. Adding an id a second time remaps it to the newer copy.
   */
  public static void addWord(final FindFileData fd, final ByteBuffer dataByte) throws IOException {
    final FileChannel fc = fd.fc;
    dataByte.position(0);
    final long wordId = dataByte.getLong();

    final long endPos = fc.size();

    fc.position(endPos);
    dataByte.rewind();
    fc.write(dataByte);

    addIndex(wordId, endPos, fd);
  }

  /**
   * Reads the record after its 12-byte head, (count + 2) ints beginning with d_prev and d_next,
   * e.g. 48 bytes for count 10. The buffer comes back with its position at its end, so callers
   * rewind it; null when the id is not stored.
   */
  public static ByteBuffer readWordInfo(final FindFileData fd, final long wordHash) throws IOException {
    final FileChannel fc = fd.fc;
    final ChannelFindResult curEntry = getFilePosition(fd, wordHash);
    if (curEntry == null || curEntry.id != wordHash) {
      return null;
    }

    final ByteBuffer dataByte = ByteBuffer.allocate((curEntry.count + 2) * 4);
    // Relies on getFilePosition having left the channel just past the record head.
    fc.read(dataByte);
    return dataByte;
  }

  /**
   * Turns the id into a byte offset through the in-memory map, reads the 12-byte head there and
   * returns the id and length found on disk; null when the id is not mapped. The channel ends 12
   * bytes into the record.
   */
  private static ChannelFindResult getFilePosition(final FindFileData fd, final long wordHash) throws IOException {
    final Integer indexOffset = fd.index.get(wordHash);
    if (indexOffset == null) {
      return null;
    }
    final long off = loadIndexPos(indexOffset);
    final ByteBuffer dataWithHash = ByteBuffer.allocate(12);
    dataWithHash.rewind();
    fd.fc.position(off);

    fd.fc.read(dataWithHash);
    dataWithHash.rewind();

    return new ChannelFindResult(off, dataWithHash.getLong(), dataWithHash.getInt());
  }

  /**
   * Opens an existing file read-only, so writes through this channel fail; a missing file throws.
   */
  public static FileChannel readFile(final String name) throws IOException {
    final File file = new File(name);
    if (!file.exists()) {
      throw new IOException("File not found");
    }

    return new RandomAccessFile(file, "r").getChannel();
  }

  /**
   * Opens an existing file as it is, or makes a new one holding the header and an empty index of
   * capacity 1024 ints, 5144 bytes in all, and leaves the channel at 0.
   */
  public static FileChannel createFile(final String name) throws IOException {
    final File file = new File(name);
    if (file.exists()) {
      return new RandomAccessFile(file, "rw").getChannel();
    }

    file.getAbsoluteFile().getParentFile().mkdirs();

    if (!file.createNewFile()) {
      throw new IOException("No create file");
    }

    final FileChannel fc = new RandomAccessFile(file, "rw").getChannel();

    try {
      final ByteBuffer buf = ByteBuffer.allocate(1024);

      // Header ints by byte offset: 0 version, 4 free data, longs at 8 and 16, 24 last part index,
      // 28 index offset.
      buf.putInt(1);//version
      buf.putInt(0);//free data
      buf.putLong(System.currentTimeMillis());//gen
      buf.putLong(0);//lastUpdate
      buf.putInt(0);// last part index
      buf.putInt(1024);// index offset int ALL VOLUME (INDEX+DATA)

      while (buf.hasRemaining()) {
        buf.putInt(0); //fill to 1024
      }
      buf.rewind();
      fc.write(buf);

      // Index block as a record with id 0: capacity 1024 at byte 1032, used length 0 at 1036 for
      // loadIndex, then 1025 zero ints of room.
      final ByteBuffer indexBuf = ByteBuffer.allocate(4 * (BLOCK_DLINA + 1024));
      indexBuf.putLong(0);//head zarezervirovano 0
      indexBuf.putInt(1024);//field for free data(32bit size) and index(32bit size)
      indexBuf.putInt(0);//prev next pos
      indexBuf.putInt(0);//prev next pos

      while (indexBuf.hasRemaining()) {
        indexBuf.putInt(0); //fill empty
      }

      indexBuf.rewind();
      fc.write(indexBuf);

      fc.position(0L);
    } catch (final Exception e) {
      // a file without its whole header and index is no index file: it is made again next time
      fc.close();
      file.delete();
      throw new IOException("No write file", e);
    }

    return fc;
  }

  /**
   * Reads one int at an absolute byte offset without moving the channel position.
   */
  public static int readFileInfo(final FindFileData fd, final long offset) throws IOException {
    final ByteBuffer buf = ByteBuffer.allocate(4);//int
    fd.fc.read(buf, offset);

    return buf.getInt(0);
  }

  /**
   * Writes one int at an absolute byte offset without moving the channel position.
   */
  public static void writeFileInfo(final FindFileData fd, final long offset, final int val) throws IOException {
    final ByteBuffer buf = ByteBuffer.allocate(4);
    buf.putInt(val);
    buf.rewind();

    fd.fc.write(buf, offset);
  }

  /**
   * Multiplies in long arithmetic, so byte offsets past the int range are kept.
   */
  private static long loadIndexPos(final int index) {
    return (((long) index) * 4);
  }
}
