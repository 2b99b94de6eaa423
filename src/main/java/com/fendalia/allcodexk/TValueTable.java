/*
 * Represents one entry of a content table: a ContentData with level, levelGroup and an inherited
 * line..endLine range, backed by a TValueInfos that holds the text lines, the entry list and the
 * images. Search methods test either the header fields (value, tags, descriptions, tag infos) or
 * the entry's slice of the lines. shortInfo builds a summary from that slice once with
 * CodesStrings helpers and caches it. getBitmap loads the icon through the infos on first use.
 * Marks and comments are LineData lists that also count toward hasFavorite.
 */
package com.fendalia.allcodexk;

import android.graphics.Bitmap;

import com.fendalia.allcodexk.common.CodesStrings;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.wordcounter.core.ContentData;
import com.fendalia.wordcounter.filesystem.FileSystem;
import com.fendalia.wordcounter.filesystem.LineData;

import java.util.ArrayList;
import java.util.List;

public class TValueTable extends ContentData {
    public int id;                 //id Table
    /**
     * Updated only by setDescription, so it matches descriptions only when the description is
     * changed through that method.
     */
    public long descriptionHash = 0;
    public String value = "";
    public String tags = "";
    private Bitmap bitmap = null;
    public String idBitmap = "";
    public String more = "";


    public List<TTagInfo> tagInfos = new ArrayList<>();

    public List<LineData> lineMarks = new ArrayList<>();
    public List<LineData> lineComments = new ArrayList<>();

    public boolean isFavorite = false;
    /**
     * Bit 1 marks the first element and bit 2 the last; an entry that is both has flags 3.
     */
    public int flags = 0;

    /**
     * Lines, the entry list, group info and images are all reached through this object rather than
     * stored per entry.
     */
    private final TValueInfos infos;

    public TValueTable(int level, int levelGroup, TValueInfos infos) {
        super(level, levelGroup);
        this.infos = infos;
    }

    public void setDescription(String description) {
        this.descriptions = description;
        descriptionHash = getHash(description);
    }

    @Override
    public String toString() {
        return value + " " + tags + " " + descriptions + tagInfos.toString();
    }

    public TTagInfo getFirstTag() {
        if (tagInfos.size() > 0) return tagInfos.get(0);
        return null;
    }

    public boolean hasLines() {
        return infos.getLines() != null;
    }

    public int getLinesCount() {
        return infos.getLinesCount();
    }

    /**
     * Empty text matches everything. The fields are lowercased but text is not, so callers must
     * pass lowercase text for a case-insensitive match.
     */
    public boolean containsSimple(String text) {
        return text.length() <= 0 || value.toLowerCase().contains(text) || tags.toLowerCase().contains(text)
                || descriptions.toLowerCase().contains(text) || tagInfos.toString().toLowerCase().contains(text);
    }

    /**
     * Empty text matches; otherwise only the entry's own slice of the shared lines is scanned.
     */
    public boolean containsData(String text) {
        return text.length() <= 0 || linesContains(text);
    }

    private boolean linesContains(String text) {

        List<String> lines = infos.getLines();

        if (lines != null) {
            // Clamps the inherited range to the list, with endLine exclusive; for example, line -3
            // and endLine 500 over 120 lines scans indexes 0 to 119.
            int a = Math.max(0, line);
            int b = Math.min(lines.size(), endLine);

            for (int i = a; i < b; i++) {
                // This local shadows the inherited line field, which was already read for the
                // bounds above.
                String line = lines.get(i);

                String linelc = line.toLowerCase();
                if (linelc.contains(text)) return true;
            }
        }

        return false;
    }

    public void AddFlagFirstElement() {
        flags |= 1;
    }

    public boolean isFirstElement() {
        return (flags & 1) > 0;
    }

    public void AddFlagLastElement() {
        flags |= 2;
    }

    public boolean isLastElement() {
        return (flags & 2) > 0;
    }

    public boolean isLevel(int level, int levelGroup) {
        return this.level == level && this.levelGroup == levelGroup;
    }

    private String lazyShortInfo = null;
    private int shortInfoLength = 0;

    public String shortInfo() {
        if (lazyShortInfo == null) lazyShortInfo = generateShortInfo();
        return lazyShortInfo;
    }

    /**
     * Valid only after shortInfo has run at least once, because generateShortInfo is what sets
     * shortInfoLength.
     */
    public int shortInfoLinesCount() {
        return shortInfoLength;
    }

    /**
     * Walks the non-empty lines of the range. A line with a positive paragraph number makes its
     * first nEnd characters plus a space the new prefix and counts one summary line. Each line is
     * then handed, with the builder and the current prefix, to getTariffText, whose return value
     * becomes the prefix for the next line.
     */
    private String generateShortInfo() {
        shortInfoLength = 0;

        String lastLine = "";
        int notEmptyLinesCount = 0;

        List<String> lines = infos.getLines();
        if (lines == null) return "";

        StringBuilder ret = new StringBuilder();

        int a = Math.max(0, line);
        int b = Math.min(lines.size(), endLine);

        String sn = "";
        for (int i = a; i < b; i++) {
            String line = lines.get(i);
            if (line.length() > 0) {
                notEmptyLinesCount++;

                int nEnd = CodesStrings.getParagraphNumber(line);

                if (nEnd > 0) {
                    sn = line.substring(0, nEnd) + " ";

                    shortInfoLength++;
                }

                sn = CodesStrings.getTariffText(ret, sn, line);
                lastLine = line;
            }
        }

        // With exactly two non-empty lines, a non-null exclude text for the last line replaces the
        // whole summary and counts as one line.
        if (notEmptyLinesCount == 2) {
            String result = CodesStrings.getExcludeText(lastLine.toLowerCase());
            if (result != null) {
                shortInfoLength = 1;
                return result;
            }
        }

        final String str = ret.toString();
        // An empty summary counts 0 lines, and a non-empty one with no numbered paragraphs counts
        // 1; for example, text with two numbered paragraphs keeps 2.
        if (str.isEmpty()) {
            shortInfoLength = 0;
        } else if (shortInfoLength == 0) {
            shortInfoLength = 1;
        }

        return str;
    }

    /**
     * For example, level 2, group 5 and description "Article" give "2:5:Article"; longer
     * descriptions are cut to 16 characters.
     */
    public static String getAddress(ContentData data) {
        final String level = Integer.toString(data.level);
        final String levelGroup = Integer.toString(data.levelGroup);
        final String contentDescription = data.descriptions;
        return level + ":" + levelGroup + ":" + contentDescription.substring(0, Math.min(16, contentDescription.length()));
    }

    /**
     * Produces ":top:hash:bottom:hash:", for example ":3:<hash of topText>:7:<hash of
     * bottomText>:".
     */
    public static String getSubAddress(int top, String topText, int bottom, String bottomText) {
        return ":" + Integer.toString(top) + ":" + Long.toString(getHash(topText)) + ":" + Integer.toString(bottom) + ":" + Long.toString(getHash(bottomText)) + ":";
    }

    /**
     * Description hashes and sub-address hashes both come from this one call with the parameter
     * 32.
     */
    public static long getHash(String value) {
        return FileSystem.getHash(value, 32);
    }

    /**
     * Uses the infos argument, not the field. After one load attempt idBitmap is cleared, so if
     * that attempt left bitmap null, later calls return null without trying again.
     */
    public Bitmap getBitmap(TValueInfos infos, TDensityParam densityParam) {
        if (bitmap == null) {
            if (!idBitmap.isEmpty()) {
                final String bName = idBitmap;
                infos.constructImage(bName, infos.getIconFileName(bName), densityParam);
                bitmap = infos.getBitmap(bName);

                idBitmap = "";//Обнулим - с этой строкой мы уже попытались получить, но не вышло - в следующий раз, конечно же, тоже, не выйдет
            }
        }
        return bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Every term must match (logical AND); an empty array returns true.
     */
    public boolean headContains(String[] masParam) {
        for (String aMasParam : masParam) {
            if (!containsSimple(aMasParam)) return false;
        }

        return true;
    }

    /**
     * Every term must be found in the entry's lines; an empty array returns true.
     */
    public boolean dataContains(String[] masParam) {
        for (String aMasParam : masParam) {
            if (!containsData(aMasParam)) return false;
        }

        return true;
    }

    /**
     * Levels 1 and below always qualify; deeper levels qualify only up to the given infos'
     * minLevel.
     */
    public boolean isBrowseLevel(TValueInfos infosCurrent) {
        return this.level <= 1 || this.level <= infosCurrent.minLevel;
    }

    public List<TValueTable> getValueInfoList() {
        return infos.list;
    }

    public TInfoGroupCode getInfo() {
        return infos.getInfo();
    }

    public List<String> getLines() {
        return infos.getLines();
    }

    public void setLines(List<String> lines) {
        infos.setLines(lines);
    }

    /**
     * A point mark: start and end are the same line and position. Marks are stored with false and
     * comments with true in the last LineData argument.
     */
    public void addMarkLine(int lineIndex, long pos) {
        lineMarks.add(new LineData(lineIndex, pos, lineIndex, pos, false));
    }

    public void addMarkLine(int lineIndex, long pos, int lineIndexEnd, long posEnd) {
        lineMarks.add(new LineData(lineIndex, pos, lineIndexEnd, posEnd, false));
    }

    public void addCommentLine(int lineIndex, long pos, int lineIndexEnd, long posEnd) {
        lineComments.add(new LineData(lineIndex, pos, lineIndexEnd, posEnd, true));
    }

    public void clearMarkLists() {
        lineComments.clear();
        lineMarks.clear();
    }

    /**
     * Any mark or comment counts, so clearMarkLists can turn this false only for entries not
     * flagged with isFavorite.
     */
    public boolean hasFavorite() {
        if (isFavorite) return true;
        return !lineMarks.isEmpty() || !lineComments.isEmpty();
    }
}
