/*
 * Builds an HTML page, or an Android Spannable, from the text lines stored in a TValueTable. The
 * lines are read from a path once, and one range or a list of ranges is picked. Each non-empty
 * line gets bit flags: 1 for the scroll position, 2 for a braces line, 4 for a tariff line, 16 for
 * a dashed table separator and 256 for a "<<<<<...>>>>>" line. generatePartFromLines then writes
 * head, paragraphs, table rows and date-based classes. Instance state is shared across calls:
 * replacer, globalNewestName, findArray and currentDate, plus showFind, which each generate call
 * overwrites.
 */
package com.fendalia.allcodexk.common.files.loader;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.fendalia.allcodexk.TReplacer;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.allcodexk.common.CodesStrings;
import com.fendalia.allcodexk.common.StringAndFlag;
import com.fendalia.wordcounter.core.TStringFunctions;
import com.fendalia.wordcounter.core.TextFileReaderJ;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HtmlConstructor {
    /**
     * Used to detect tariff lines and to rewrite the text of braces lines.
     */
    private TReplacer replacer = TReplacer.getInstance();
    /**
     * Set by changeGlobalNewestLine as "(" plus the first lowercased word of the table
     * description; an empty value turns the whole-block date div off.
     */
    private String globalNewestName = "";
    private boolean showFind = true;
    /**
     * Counted in months as month + 12 * year, so the same month one year later is exactly 12
     * greater; ages are month differences from this value.
     */
    private int currentDate = 0;

    /**
     * Lowercase search terms; null turns highlighting off.
     */
    private String[] findArray = null;

    public HtmlConstructor() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        final int curMonth = cal.get(Calendar.MONTH) + 1;
        final int curYear = cal.get(Calendar.YEAR);
        currentDate = curMonth + 12 * curYear;
    }

    public void setShowFind(boolean value) {
        this.showFind = value;
    }

    /**
     * Null restores the shared singleton, so replacer itself never becomes null.
     */
    public void setReplacer(TReplacer value) {
        if (value != null)
            this.replacer = value;
        else
            this.replacer = TReplacer.getInstance();
    }

    private boolean isTariffLine(String line) {
        return replacer.isTariffLine(line);
    }

    /**
     * A table separator is 8 to 199 characters, all dashes: "--------" qualifies, while "-------"
     * (7) does not.
     */
    private boolean isTableLine(String line) {
        int len = line.length();
        if (len < 8 || len >= 200)
            return false;

        for (int i = 0; i < len; i++)
            if (line.charAt(i) != '-')
                return false;

        return true;
    }

    /**
     * Needs at least 3 characters, so "()" is not a braces line.
     */
    private static boolean isBracesLine(String line) {
        return (line.length() >= 3) && ((line.charAt(0) == '(') && (line.charAt(line.length() - 1) == ')'));
    }

    /**
     * Returns null when loading fails, when fewer than two range bounds parse, or on any exception
     * while building.
     */
    public String generateMultiPartFile(TValueTable valueTable, String path, String splitPartsStr, String style, String readPass, boolean isFind) {
        try {
            List<StringAndFlag> lines = generateMultiPartStringFlag(valueTable, path, splitPartsStr, readPass, isFind);
            return generatePartFromLines(lines, style);

        } catch (Exception e) {
            return null;
        }
    }

    public String generatePartFile(TValueTable valueTable, String path, int start, int end, String style, String readPass, boolean isFind, boolean shouldHighlightScrollToPos) {
        try {

            List<StringAndFlag> lines = generatePartStringFlag(valueTable, path, start, end, readPass, isFind, shouldHighlightScrollToPos);
            return generatePartFromLines(lines, style);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * start is inclusive and end exclusive, both clamped to the list. Only the line at index start
     * gets the scroll flag, so a negative start flags nothing. Empty lines are dropped, so the
     * result can be shorter than the range. showFind changes even when loading then fails.
     */
    public List<StringAndFlag> generatePartStringFlag(TValueTable valueTable, String path, int start, int end, String readPass, boolean isFind, boolean shouldHighlightScrollToPos) {
        setShowFind(isFind);

        if (!loadDataIfNeed(valueTable, path, readPass))
            return null;

        List<String> lines = valueTable.getLines();
        if (lines == null)
            return null;

        try {

            ArrayList<StringAndFlag> outList = new ArrayList<>();
            final int to = Math.min(end, lines.size());
            for (int i = Math.max(0, start); i < to; i++) {
                appendStringAndFlag(outList, lines.get(i), shouldHighlightScrollToPos && start == i);
            }
            return outList;

        } catch (Exception e) {
            return null;
        }
    }

    public List<StringAndFlag> generateMultiPartStringFlag(TValueTable valueTable, String path, String splitPartsStr, String readPass, boolean isFind) {
        setShowFind(isFind);

        if (!loadDataIfNeed(valueTable, path, readPass))
            return null;

        List<String> lines = valueTable.getLines();
        if (lines == null)
            return null;

        try {

            // splitPartsStr is a list of "from:to:" pairs
            List<Integer> indexes = new ArrayList<>();

            // Example: "10:20:30:40:" gives indexes [10, 20, 30, 40], meaning ranges [10, 20) and
            // [30, 40). Text after the last colon is ignored, and a colon at position 0 stops
            // parsing at once.
            int oldIndex = 0, index;
            while (true) {
                index = splitPartsStr.indexOf(':', oldIndex);
                if (index <= 0)
                    break;

                // An empty piece such as the one in "::" adds no index.
                if (index > oldIndex) {
                    final String str = splitPartsStr.substring(oldIndex, index);
                    indexes.add(TStringFunctions.TryParse(str, 0));
                }

                oldIndex = index + 1;
            }

            int count = indexes.size();

            if (count < 2)
                return null;

            ArrayList<StringAndFlag> outList = new ArrayList<>();
            // With an odd count the final index has no partner and is ignored.
            for (int j = 0; j < count - 1; j += 2) {
                final int from = Math.max(0, indexes.get(j));
                // A reversed pair (from >= to) yields no lines; the first line of each range gets
                // the scroll flag.
                final int to = Math.min(lines.size(), indexes.get(j + 1));
                for (int i = from; i < to; i++) {
                    appendStringAndFlag(outList, lines.get(i), from == i);
                }
            }

            return outList;

        } catch (Exception e) {
            return null;
        }
    }

    private void appendStringAndFlag(List<StringAndFlag> outList, String line, boolean shouldHighlightScroll) {
        // Truly empty lines never reach the output list.
        if (line.isEmpty())
            return;

        int flag = getLineFlags(shouldHighlightScroll, line);

        // Such a marker line becomes an entry with empty text, keeping its flags plus 256.
        if (line.startsWith("<<<<<") && line.endsWith(">>>>>")) {
            StringAndFlag tag = extractHtmlTag(line, flag | 256);
            outList.add(tag);
            return;
        }

        outList.add(new StringAndFlag(line, flag));
    }

    private StringAndFlag extractHtmlTag(String line, int flag) {
        // The line's content is discarded; only the flags survive.
        return new StringAndFlag("", flag);
    }

    /**
     * Only braces lines (flag 2) are rewritten, in place, through replaceAsText.
     */
    public void replaceLines(List<StringAndFlag> lines) {
        for (StringAndFlag line : lines) {
            if (!isReplacerLine(line.flags))
                continue;

            line.setText(replacer.replaceAsText(line.text));
        }
    }

    private int getLineFlags(boolean isScrollPosLine, String line) {
        int flag = isScrollPosLine ? 1 : 0;

        // Only one of 2, 4 or 16 is set, in that order of precedence: a line that is both braces
        // and dashes counts as braces, and a dashed line the replacer calls tariff gets 4.
        flag |= isBracesLine(line) ? 2 : (isTariffLine(line) ? 4 : (isTableLine(line) ? 16 : 0));

        return flag;
    }

    /**
     * Reads only when the table has no lines yet, so a second call with another path keeps the old
     * lines. IOException gives false; other exceptions are not caught here.
     */
    public static boolean loadDataIfNeed(TValueTable valueTable, String path, String readPass) {
        if (!valueTable.hasLines()) {

            try {
                valueTable.setLines(TextFileReaderJ.readLinesFromPath(path, readPass));
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }

    private void generateHtmlLines(StringBuilder htmlBuilder, List<StringAndFlag> lines) {
        // Also stores per-line dates on the entries that generateHtmlLine reads, so it must run
        // before the loop below.
        final int mainDate = getMainDate(lines, globalNewestName);
        boolean finalNewDiv = (mainDate > 0);

        if (finalNewDiv) {
            // Example: an age of 4 months gives ACNewLine; 12 or more writes no div, and
            // finalNewDiv is cleared so no stray </div> is written.
            final int needed = currentDate - mainDate;

            if (needed < 3)
                htmlBuilder.append("<div class=\"ACNewestLine\">");
            else if (needed < 6)
                htmlBuilder.append("<div class=\"ACNewLine\">");
            else if (needed < 12)
                htmlBuilder.append("<div class=\"ACYearNewLine\">");
            else
                finalNewDiv = false;
        }

        boolean isTableStarted = false;
        for (StringAndFlag sData : lines) {
            // A dashed separator line opens a table, closing one still open; the marker line
            // itself writes no row.
            if ((sData.flags & 16) > 0) //table marker
            {
                if (isTableStarted)
                    htmlBuilder.append("</table>");
                htmlBuilder.append("<table class=\"ACTableLines\">");
                isTableStarted = true;
            }

            // Because appendStringAndFlag drops empty lines, empty text here comes only from
            // "<<<<<...>>>>>" entries. They close an open table and are then written as an empty
            // paragraph.
            if (sData.text.isEmpty()) {
                if (isTableStarted) {
                    htmlBuilder.append("</table>");
                    isTableStarted = false;
                }
            }

            if (isTableStarted)
                generateHtmlTableRow(htmlBuilder, sData);
            else
                generateHtmlLine(htmlBuilder, sData);
        }

        // The table is closed before the date div, keeping the nesting div > table.
        if (isTableStarted)
            htmlBuilder.append("</table>");

        if (finalNewDiv)
            htmlBuilder.append("</div>");
    }

    /**
     * Returns the newest date among dated braces lines that begin with globalNewestName. That name
     * is compared against the lowercased line start, and is at least 5 characters, e.g. "(abcd".
     * Any other dated braces line stores its date on the entry before it, which is the side effect
     * preparation relies on. Returns 0 when nothing matches.
     */
    public static int getMainDate(List<StringAndFlag> lines, String globalNewestName) {
        int maxDate = 0;

        final boolean globalNewestIsEnabled = globalNewestName.length() >= 5;
        int len = globalNewestName.length();

        if (lines.size() > 0) {
            // a date found in a braces line is stored on the line before it
            StringAndFlag prevLine = lines.get(0);
            for (StringAndFlag line : lines) {
                if ((line.flags & 2) > 0) {
                    int date = CodesStrings.getDateFromLine(line.text);

                    if (date > 0) {
                        if (globalNewestIsEnabled && (line.text.length() > 5) && (line.text.length() >= len)
                                && (line.text.substring(0, len).toLowerCase().equals(globalNewestName))) {
                            if (maxDate < date)
                                maxDate = date;
                        } else {
                            prevLine.date = date;
                        }
                    }
                }
                prevLine = line;
            }
        }

        return maxDate;
    }

    /**
     * Example: "a\tb" writes <tr><td>a</td><td>b</td></tr>; each cell gets search highlighting on
     * its own.
     */
    private void generateHtmlTableRow(StringBuilder htmlBuilder, StringAndFlag line) {
        if ((line.flags & 16) > 0)//table marker
            return;

        htmlBuilder.append("<tr>");

        String[] tds = line.text.split("\t");

        for (String td : tds) {
            htmlBuilder.append("<td>");
            insertFindTags(td, htmlBuilder);
            htmlBuilder.append("</td>");
        }

        htmlBuilder.append("</tr>");
    }

    private void generateHtmlLine(StringBuilder htmlBuilder, StringAndFlag line) {
        // The scroll-position class wins over both the braces style and the date classes.
        if ((line.flags & 1) > 0) //current pos in scroller
        {
            htmlBuilder.append("<p class=\"ACFirstLine\">");
        } else if ((line.flags & 2) > 0) {
            // Braces lines go through replacer.replace and get no search highlighting.
            htmlBuilder.append("<p class=\"ACBracesLine\">");
            insertImageText(line.text, htmlBuilder);
            htmlBuilder.append("</p>");
            return;
        } else {
            // line.date comes from getMainDate; e.g. an age of 2 months gives ACNewestLine.
            int needed = currentDate - line.date;
            if (needed < 3)
                htmlBuilder.append("<p class=\"ACNewestLine\">");
            else if (needed < 6)
                htmlBuilder.append("<p class=\"ACNewLine\">");
            else if (needed < 12)
                htmlBuilder.append("<p class=\"ACYearNewLine\">");
            else {
                htmlBuilder.append("<p>");
            }
        }

        if ((line.flags & 4) > 0) {
            // The tariff content sits in a div inside the paragraph.
            htmlBuilder.append("<div class=\"ACTariffLine\">");
            insertFindTags(line.text, htmlBuilder);
            htmlBuilder.append("</div>");
        } else
            insertFindTags(line.text, htmlBuilder);

        htmlBuilder.append("</p>");
    }

    private static void generateEndHtml(StringBuilder htmlBuilder) {
        htmlBuilder.append("</body>");
        htmlBuilder.append("</html>");
    }

    /**
     * A null list gives null; any exception while writing also gives null, never a half-built
     * page.
     */
    private String generatePartFromLines(List<StringAndFlag> allLines, String style) {
        if (allLines == null)
            return null;

        StringBuilder htmlBuilder = new StringBuilder();
        try {
            generateStartHtml(style, htmlBuilder);
            generateHtmlLines(htmlBuilder, allLines);
            generateEndHtml(htmlBuilder);

        } catch (Exception e) {
            return null;
        }

        return htmlBuilder.toString();
    }

    private static void generateStartHtml(String style, StringBuilder htmlBuilder) {
        htmlBuilder.append("<html>");
        htmlBuilder.append("<head>");
        htmlBuilder.append("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">");
        // style is the stylesheet href; an empty value omits the link element.
        if (style.length() > 0) {
            htmlBuilder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
            htmlBuilder.append(style);
            htmlBuilder.append("\">");
        }
        htmlBuilder.append("</head>");
        htmlBuilder.append("<body>");
    }

    // wraps every occurrence of the search words in an ACFind span
    private void insertFindTags(String line, StringBuilder htmlBuilder) {
        // Matching ignores case: the line is lowercased, and constructFindArray lowercases the
        // terms.
        if (showFind && findArray != null) {
            List<Integer> findPosStart = new ArrayList<>();
            List<Integer> findPosEnd = new ArrayList<>();
            String lweLine = line.toLowerCase();

            int lineLen = lweLine.length();

            int lastPos = 0;
            int length = 0;

            for (String lweFind : findArray) {
                length = lweFind.length();

                if (length <= 0)
                    continue;

                // Each search resumes at the end of the last match, so one term's occurrences
                // never overlap; it stops once a match reaches the line end.
                lastPos = lweLine.indexOf(lweFind);
                while (lastPos >= 0) {
                    findPosStart.add(lastPos);
                    lastPos += length;

                    findPosEnd.add(lastPos);

                    if (lastPos >= lineLen)
                        break;

                    lastPos = lweLine.indexOf(lweFind, lastPos);
                }
            }

            if (findPosStart.size() <= 0) {
                htmlBuilder.append(line);
                return;
            }

            Collections.sort(findPosStart);
            Collections.sort(findPosEnd);

            int oldIndex = 0;
            int index = -1;
            int endIndex = 0;

            // Example: line "catalog cat" with terms "cat" and "catalog" gives starts [0, 0, 8]
            // and ends [3, 7, 11]. The first span grows from [0, 3) to [0, 7), then start 8 > 7
            // stops the merge. The result is spans "catalog" and "cat" with the space between them
            // copied as plain text.
            for (int i = 0, s = findPosStart.size(); i < s; i++) {
                // Starts not beyond the last span start were already merged and are skipped.
                if (findPosStart.get(i) > index) {
                    index = findPosStart.get(i);
                    endIndex = findPosEnd.get(i);
                    // merge overlapping matches
                    for (i++; i < s; i++) {
                        // A match starting exactly at the current end is merged too, so adjacent
                        // matches form one span.
                        if (endIndex < findPosStart.get(i))
                        {
                            i--;
                            break;
                        } else {
                            endIndex = findPosEnd.get(i);
                        }
                    }

                    if (oldIndex < index)
                        htmlBuilder.append(line.substring(oldIndex, index));

                    htmlBuilder.append("<span class=ACFind>");
                    htmlBuilder.append(line.substring(index, endIndex));
                    htmlBuilder.append("</span>");
                    oldIndex = endIndex;
                }
            }

            // Copies the text after the last span.
            if (oldIndex < lineLen)
                htmlBuilder.append(line.substring(oldIndex));
            return;
        }

        htmlBuilder.append(line);
    }

    /**
     * Same matching and merging as insertFindTags, but for text views: each merged range gets a
     * BackgroundColorSpan with exclusive bounds instead of HTML tags. Without terms it returns the
     * plain line as a SpannableString.
     */
    public static Spannable insertFindText(String line, boolean showFind, String[] findArray, int backgroundColor) {
        if (showFind && findArray != null) {
            List<Integer> findPosStart = new ArrayList<>();
            List<Integer> findPosEnd = new ArrayList<>();
            String lweLine = line.toLowerCase();

            int lineLen = lweLine.length();

            int lastPos = 0;
            int length = 0;

            for (String lweFind : findArray) {
                length = lweFind.length();

                if (length <= 0)
                    continue;

                lastPos = lweLine.indexOf(lweFind);
                while (lastPos >= 0) {
                    findPosStart.add(lastPos);
                    lastPos += length;

                    findPosEnd.add(lastPos);

                    if (lastPos >= lineLen)
                        break;

                    lastPos = lweLine.indexOf(lweFind, lastPos);
                }
            }

            if (findPosStart.size() <= 0)
                return new SpannableString(line);

            Collections.sort(findPosStart);
            Collections.sort(findPosEnd);

            Spannable spannableStringBuilder = new SpannableString(line);
            int startIndex = -1;

            for (int i = 0, s = findPosStart.size(); i < s; i++) {
                if (findPosStart.get(i) > startIndex) {
                    startIndex = findPosStart.get(i);
                    int curEndIndex = findPosEnd.get(i);
                    // merge overlapping matches
                    for (i++; i < s; i++) {
                        if (curEndIndex < findPosStart.get(i))
                        {
                            i--;
                            break;
                        } else {
                            curEndIndex = findPosEnd.get(i);
                        }
                    }

                    spannableStringBuilder.setSpan(new BackgroundColorSpan(backgroundColor),
                            startIndex, curEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }

            return spannableStringBuilder;
        }

        return new SpannableString(line);
    }

    private void insertImageText(String line, StringBuilder htmlBuilder) {
        line = replacer.replace(line);
        htmlBuilder.append(line);
    }

    /**
     * Example: description "Abcd efg" gives "(abcd", which getMainDate accepts since it has 5
     * characters. A one-word description has no space and clears the name.
     */
    public void changeGlobalNewestLine(TValueTable wtable) {
        String s = wtable.descriptions.toLowerCase().trim();
        int index = s.indexOf(' ');
        if (index >= 0) {
            s = s.substring(0, index);
            s = "(" + s;
            globalNewestName = s;
        } else
            globalNewestName = "";
    }

    public void changeFindArray(String findBox) {
        changeFindArray(HtmlConstructor.constructFindArray(findBox));
    }

    public void changeFindArray(String[] findArr) {
        this.findArray = findArr;
    }

    /**
     * Splits the lowercased text on single spaces, so double spaces yield empty pieces that are
     * skipped. A leading '.' is stripped, and a shorter non-empty removeOkonchanija form is added
     * after the word itself. Returns null when no terms remain, including for empty input.
     */
    public static String[] constructFindArray(String findBox) {
        if (findBox.length() > 0) {
            String sFindArr[] = findBox.toLowerCase().split(" ");

            if (sFindArr.length > 0) {
                List<String> finds = new ArrayList<>();

                String removedEnd;
                int sfLength;

                for (String sf : sFindArr) {
                    sfLength = sf.length();
                    if (sfLength <= 0)
                        continue;

                    if (sf.charAt(0) == '.')
                        sf = sf.substring(1);

                    finds.add(sf);

                    removedEnd = TStringFunctions.removeOkonchanija(sf);

                    if (removedEnd.length() < sf.length() && !removedEnd.isEmpty())
                        finds.add(removedEnd);
                }

                if (!finds.isEmpty()) {
                    return finds.toArray(new String[finds.size()]);
                }
            }
        }

        return null;
    }

    /**
     * Rewrites braces lines, then runs getMainDate only for its per-line date side effect; the
     * returned date is discarded.
     */
    public void preparation(List<StringAndFlag> lines) {
        replaceLines(lines);
        getMainDate(lines, globalNewestName);
    }

    /**
     * Flag 2 marks braces lines.
     */
    private boolean isReplacerLine(int flag) {
        return ((flag & 2) > 0);
    }
}
