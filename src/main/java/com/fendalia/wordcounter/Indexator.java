package com.fendalia.wordcounter;

import com.fendalia.wordcounter.core.ContentData;
import com.fendalia.wordcounter.core.TStringFunctions;
import com.fendalia.wordcounter.core.TextFileReaderJ;
import com.fendalia.wordcounter.filesystem.FileSystem;
import com.fendalia.wordcounter.filesystem.FindFileData;
import com.fendalia.wordcounter.filesystem.FindFilePathData;
import com.fendalia.wordcounter.senders.IIndexatorCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the search index. Every section of every file gets a global item number: a file takes
 * the range [begin, end], begin being the counter kept as the last part index of indexvalues.dat.
 * indexvalues.dat maps the hash of each stemmed word to its items (MutableWordInfoL), indexfiles.dat
 * holds one FileIndex per file, and the sections of a file are written to its contents file, the
 * cache that CodesLoader reads, item begin+k being entry k.
 */
public class Indexator {
  private static volatile boolean running = false;

  public static boolean isIndex() {
    return running;
  }

  /**
   * Indexes the files whose date differs from the stored one (null entries are skipped). A file
   * indexed again gets a new range, and its old items are dropped from every word. Returns false
   * when a file could not be read or the index files failed.
   */
  public static synchronized boolean createIndex(final IndexedData[] data, final String indexFilesPath, final String indexValuesPath, final IIndexatorCallback callback) {
    try {
      final FindFilePathData files = new FindFilePathData(indexFilesPath, false);
      try {
        files.loadIndex();
        final Map<String, FileIndex> stored = new HashMap<String, FileIndex>();
        int lastId = 0;
        for (final FileIndex fileIndex : files.loadAllData()) {
          stored.put(fileIndex.path(), fileIndex);
          lastId = Math.max(lastId, fileIndex.id());
        }

        final List<IndexedData> work = new ArrayList<IndexedData>();
        for (final IndexedData d : data) {
          if (d != null && !isIndexed(stored.get(d.path), d)) {
            work.add(d);
          }
        }
        if (work.isEmpty()) {
          return true;
        }

        running = true;
        callback.onStartIndex();
        boolean ok = true;
        final FindFileData values = new FindFileData(indexValuesPath, false);
        try {
          values.loadIndex();
          for (int i = 0; i < work.size(); i++) {
            final IndexedData d = work.get(i);
            final FileIndex old = stored.get(d.path);
            if (isIndexed(old, d)) {
              continue; // the same file twice in one run
            }
            final long date = TextFileReaderJ.getFileDate(d.path);
            final List<String> lines;
            try {
              lines = TextFileReaderJ.readLinesFromPath(d.path, d.encoding);
            } catch (final IOException e) {
              ok = false;
              callback.onIndexFileError();
              continue;
            }
            final FileIndex fileIndex = indexFile(d, date, lines, old, old != null ? old.id() : ++lastId, files, values, indexValuesPath);
            stored.put(d.path, fileIndex);
            callback.onIndexFileComplete(d, (i + 1) * 100 / work.size());
          }
          values.zipWordInfo();
          files.reindex();
        } finally {
          values.close();
        }
        if (ok) {
          callback.onIndexSuccessfully(data);
        }
        return ok;
      } finally {
        files.close();
      }
    } catch (final IOException e) {
      callback.onCancelIndex(data);
      return false;
    } finally {
      running = false;
    }
  }

  private static boolean isIndexed(final FileIndex stored, final IndexedData d) {
    return stored != null && stored.fileDate() == TextFileReaderJ.getFileDate(d.path) && new File(d.contentsPath).isFile();
  }

  private static FileIndex indexFile(final IndexedData d, final long date, final List<String> lines, final FileIndex old, final int id,
                                     final FindFilePathData files, final FindFileData values, final String indexValuesPath) throws IOException {
    List<ContentData> contents = constructRazdelContents(d.razdelNames, lines);
    if (contents == null) {
      contents = new ArrayList<ContentData>();
    }
    saveRazdelContents(new File(d.contentsPath), d.path, contents);

    final int begin = values.getLastPartIndex();
    final int end = begin + contents.size() - 1;
    final Map<Long, MutableWordInfoL> words = new HashMap<Long, MutableWordInfoL>();
    for (int i = 0; i < contents.size(); i++) {
      final ContentData section = contents.get(i);
      addWords(words, section.descriptions, begin + i, true);
      for (int line = section.line + 1; line < section.endLine; line++) {
        addWords(words, lines.get(line), begin + i, false);
      }
    }

    int min = begin;
    int max = end;
    if (old != null && old.begin() <= old.end()) {
      // words gone from the new text still hold items of the old range
      min = old.begin();
      max = old.end();
      for (final Long hash : wordsWithItems(indexValuesPath, min, max)) {
        if (!words.containsKey(hash)) {
          words.put(hash, new MutableWordInfoL(hash));
        }
      }
    }
    for (final MutableWordInfoL word : words.values()) {
      values.add(word, min, max);
    }
    values.putLastPartIndex(end + 1);

    files.update(id, d.path, d.alias, d.contentsPath, begin, end, 0, date);
    return new FileIndex(id, begin, end, d.alias, d.path, d.contentsPath, 0, date);
  }

  private static void addWords(final Map<Long, MutableWordInfoL> words, final String text, final int item, final boolean header) {
    for (final String word : splitWords(text)) {
      final long hash = FileSystem.getHash(word);
      MutableWordInfoL info = words.get(hash);
      if (info == null) {
        info = new MutableWordInfoL(hash);
        words.put(hash, info);
      }
      info.addItem(item, header);
    }
  }

  /**
   * Stems of the words (runs of letters and digits) of a text, lower case, with 'ё' read as 'е'.
   */
  static List<String> splitWords(final String text) {
    final List<String> words = new ArrayList<String>();
    final String lower = text.toLowerCase().replace('ё', 'е');
    int start = -1;
    for (int i = 0; i <= lower.length(); i++) {
      if (i < lower.length() && Character.isLetterOrDigit(lower.charAt(i))) {
        if (start < 0) {
          start = i;
        }
      } else if (start >= 0) {
        words.add(TStringFunctions.removeOkonchanija(lower.substring(start, i)));
        start = -1;
      }
    }
    return words;
  }

  /**
   * Hashes of the stored words that hold an item in [min, max], read block by block.
   */
  private static Set<Long> wordsWithItems(final String indexValuesPath, final int min, final int max) throws IOException {
    final Set<Long> result = new HashSet<Long>();
    final FileChannel fc = FileSystem.readFile(indexValuesPath);
    try {
      final ByteBuffer head = ByteBuffer.allocate(16);
      final long size = fc.size();
      long pos = FileSystem.getFirstDataPosition(fc);
      while (pos < size) {
        head.clear();
        fc.read(head, pos);
        final long id = head.getLong(0);
        final int dLen = head.getInt(8);
        if (dLen < 0) {
          throw new IOException("Error offset value");
        }
        final int realLen = Math.max(0, Math.min(head.getInt(12), dLen));
        if (id > 0 && realLen > 0) {
          final ByteBuffer items = ByteBuffer.allocate(realLen * 4);
          fc.read(items, pos + 20);
          for (int i = 0; i < realLen; i++) {
            final int item = items.getInt(i * 4);
            if (item >= min && item <= max) {
              result.add(id);
              break;
            }
          }
        }
        pos += (dLen + FileSystem.BLOCK_DLINA) * 4L;
      }
    } finally {
      fc.close();
    }
    return result;
  }

  /**
   * Splits a text into sections; CodesLoader uses it too, so that an item maps back to the row of
   * the loaded table. A header is a line right after an empty line (or the first line) whose
   * trimmed text starts with one of the tab-separated names. Levels follow the order of the
   * names, a name starting with "@" sharing the level of the next one; each level counts its
   * sections from 1, and a section covers [its line, the next header line). Returns null when
   * there are no names, and no sections for null lines.
   */
  public static List<ContentData> constructRazdelContents(final String razdelNames, final List<String> lines) {
    List<String> names = new ArrayList<>();

    // Tab-separated names; empty fields are dropped, e.g. "A\t\tB" yields A and B.
    int pos = 0;
    int nNamesCount = 0;
    int newpos;
    while ((newpos = razdelNames.indexOf('\t', pos)) >= 0) {
      if (newpos > pos) {
        names.add(razdelNames.substring(pos, newpos));
        nNamesCount++;
      }
      pos = newpos + 1;
    }
    if (pos < razdelNames.length()) {
      names.add(razdelNames.substring(pos));
      nNamesCount++;
    }

    if (nNamesCount <= 0) {
      return null;
    }

    // Counters are indexed by level, which ranges from 1 to nNamesCount, so two extra slots
    // cover that range; each level counts from 1.
    final int[] nOldCount = new int[nNamesCount + 2];
    for (int ii = 0; ii < nOldCount.length; ii++) {
      nOldCount[ii] = 1;
    }

    // names starting with "@" share the level of the next name
    final int[] nlevels = new int[nNamesCount];
    // Example: names A, @B, C get levels 1, 2, 2.
    int nPrevLevel = 1;
    for (int i = 0; i < nNamesCount; i++) {
      nlevels[i] = nPrevLevel;
      final String name = names.get(i);
      if (name.startsWith("@")) {
        names.set(i, name.substring(1));
      } else {
        nPrevLevel++;
      }
    }

    final List<ContentData> contents = new ArrayList<>();
    if (lines == null) {
      return contents;
    }
    int mline = 0;
    // a section header is only searched in the first line after an empty line
    boolean newData = true;
    ContentData curRazdel = null;
    for (final String line : lines) {
      final int len = line.length();
      if (len <= 0) {
        newData = true;
        mline++;
        continue;
      }
      if (newData) {
        int i = 0;
        for (final String name : names) {
          // Every matching name creates a section, so one line matching two names
          // adds two entries and only the last one stays open.
          if (line.trim().startsWith(name)) {
            if (curRazdel != null) {
              // A section ends at the line where the next one starts, or at the
              // line count for the last one.
              curRazdel.endLine = mline;
              contents.add(curRazdel);
            }
            curRazdel = new ContentData(nlevels[i], nOldCount[nlevels[i]]);
            curRazdel.descriptions = line;
            curRazdel.line = mline;

            nOldCount[nlevels[i]]++;
          }
          i++;
        }
      }
      newData = false;
      mline++;
    }

    if (curRazdel != null) {
      curRazdel.endLine = mline;
      contents.add(curRazdel);
    }
    return contents;
  }

  /**
   * Writes the contents cache: "###\t<date of the source file>", then two lines per section,
   * the description and "level levelGroup line endLine". Errors are ignored.
   */
  public static void saveRazdelContents(final File cont, final String filename, final List<? extends ContentData> contents) {
    final File parentDir = cont.getParentFile();
    if (parentDir == null || !parentDir.mkdirs() && !parentDir.isDirectory()) {
      return;
    }
    try {
      final BufferedWriter writer = new BufferedWriter(new FileWriter(cont));
      try {
        // The header stores the source file date, which CodesLoader.LoadRazdelContentsTable
        // compares to detect staleness.
        writer.write("###\t");
        writer.write(String.valueOf(TextFileReaderJ.getFileDate(filename)));
        writer.newLine();
        for (final ContentData section : contents) {
          writer.write(section.descriptions);
          writer.newLine();
          writer.write(Integer.toString(section.level) + " " + section.levelGroup + " " + section.line + " " + section.endLine);
          writer.newLine();
        }
        writer.flush();
      } finally {
        writer.close();
      }
    } catch (final IOException e) {
      // ignore error
    }
  }

  /**
   * Reads the sections of a contents cache whose header line the caller has read: two lines a
   * section, as saveRazdelContents writes them. A dangling description with no data line ends the
   * list; records with an empty description or fewer than four numbers are skipped, and
   * unparsable numbers become 0.
   */
  public static List<ContentData> readRazdelContents(final BufferedReader reader) throws IOException {
    final List<ContentData> list = new ArrayList<ContentData>();
    String firstLine;
    while ((firstLine = reader.readLine()) != null) {
      final String secondLine = reader.readLine();
      if (secondLine == null) {
        break;
      }
      final String[] params = secondLine.split(" ");
      if (firstLine.length() > 0 && params.length >= 4) {
        final ContentData entry = new ContentData(TStringFunctions.TryParse(params[0], 0), TStringFunctions.TryParse(params[1], 0));
        entry.line = TStringFunctions.TryParse(params[2], 0);
        entry.endLine = TStringFunctions.TryParse(params[3], 0);
        entry.descriptions = firstLine;
        list.add(entry);
      }
    }
    return list;
  }
}
