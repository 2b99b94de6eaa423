/*
 * Checks how article marks, comments and pages are kept and shown. Marks are written to a .fav
 * file of head and line records and read back through a listener. Marked runs of lines become
 * ranges that follow their text when lines shift. Comments get ids that are reused, updated or
 * deleted. Long texts are split into pages of the configured size. An article's text is turned
 * into HTML with classes for headings, recent edits, fines, tables and search hits. Most tests
 * start from TestContent.restored, and the paging tests start from an intent built by
 * ArticleTextTest.browse.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.fendalia.allcodexk.adapters.HtmlAdapter;
import com.fendalia.allcodexk.common.StringAndFlag;
import com.fendalia.allcodexk.common.files.loader.CodesLoader;
import com.fendalia.allcodexk.common.files.loader.HtmlConstructor;
import com.fendalia.allcodexk.structure.SubAddressData;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.activities.TBrowserActivity;
import com.fendalia.allcodexk.utils.helpers.FavoriteHelper;
import com.fendalia.wordcounter.CommentData;
import com.fendalia.wordcounter.filesystem.IMarkFileListener;
import com.fendalia.wordcounter.filesystem.ItemData;
import com.fendalia.wordcounter.filesystem.LineData;
import com.fendalia.wordcounter.filesystem.MarkFileData;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleRulesTest {

    /** Writes every callback of a .fav read as one line. */
    private static String readMarks(File file) {
        // Each listener callback appends its name and arguments, each followed by a space, on its
        // own line, and onComplete appends "end", so a whole read compares as one string.
        final StringBuilder sb = new StringBuilder();
        new MarkFileData(file.getPath(), false).readAll(new IMarkFileListener() {
            void log(Object... values) {
                for (Object v : values)
                    sb.append(v).append(' ');
                sb.append('\n');
            }
            public void onReadHead(int index, int group, long time, int flags) { log("head", index, group, time, flags); }
            public void onReadLine(int index, long time) { log("line", index, time); }
            public void onReadCommentLine(int index, long time) { log("comment", index, time); }
            public void onReadRangeLine(int index, long time, int end, long endTime) { log("range", index, time, end, endTime); }
            public void onReadCommentIdLine(int index, long time, int id, long idTime) { log("commentId", index, time, id, idTime); }
            public void onComplete() { sb.append("end"); }
        });
        return sb.toString();
    }

    private static ItemData item(int group, int flags, LineData... lines) {
        ItemData item = new ItemData();
        item.level = 1;
        item.levelGroup = group;
        // The item hash is 1000 plus the group, and it is the value that onReadHead reports in its
        // time argument, as the expected "head 1 0 1000 1" shows.
        item.itemHash = 1000 + group;
        item.flags = flags;
        for (LineData l : lines)
            item.lines.add(l);
        return item;
    }

    @Test
    public void markFileKeepsLinesRangesAndCommentsPast2KB() throws Exception {
        // 112 bytes, then 48-byte items: the head of the 41st short item starts at byte 2032 and
        // crosses the 2048-byte read buffer.
        List<ItemData> items = new ArrayList<>();
        // The expected text shows how each LineData is stored: equal start and end read back as
        // one line record, a different end adds a range record, and the true flag gives a comment
        // record plus a commentId record whose id and time are the end pair.
        items.add(item(0, 1, new LineData(3, 33, 3, 33, false), new LineData(5, 55, 7, 77, false),
                new LineData(9, 99, 1, 4, true)));
        StringBuilder expected = new StringBuilder("head 1 0 1000 1 \nline 3 33 \nline 5 55 \nrange 5 55 7 77 \ncomment 9 99 \ncommentId 9 99 1 4 \n");
        for (int g = 1; g <= 42; g++) {
            items.add(item(g, 0, new LineData(g, g * 10, g, g * 10, false)));
            expected.append("head 1 " + g + " " + (1000 + g) + " 0 \nline " + g + " " + g * 10 + " \n");
        }
        File file = File.createTempFile("marks", ".fav");
        assertTrue(new MarkFileData(file.getPath(), false).saveAll(items));
        assertEquals(expected.append("end").toString(), readMarks(file));

        // A record of another kind ('0' ends an item) is skipped whole: the next item still reads.
        ByteBuffer b = ByteBuffer.allocate(96);
        // Built by hand: the two head records take 32 bytes each and the '0' and '>' records 16
        // each, filling the 96-byte buffer. In a head, the int after '#' is read back as the flags
        // and the long that follows as the time.
        b.putInt('*').putInt(1).putInt(1).putInt(0).putInt('#').putInt(0).putLong(11);
        b.putInt('0').putInt(0).putLong(0);
        b.putInt('*').putInt(1).putInt(2).putInt(0).putInt('#').putInt(1).putLong(22);
        b.putInt('>').putInt(4).putLong(44);
        Files.write(file.toPath(), b.array());
        // Only the heads and the '>' line are reported; the '0' record between them yields no
        // callback.
        assertEquals("head 1 1 11 0 \nhead 1 2 22 1 \nline 4 44 \nend", readMarks(file));
    }

    static List<StringAndFlag> lines(String... texts) {
        List<StringAndFlag> list = new ArrayList<>();
        for (String t : texts)
            list.add(new StringAndFlag(t, 0));
        return list;
    }

    @Test
    public void markedRunsAreSavedAsRangesAndFoundByTheirTextAgain() {
        AllCodeApplication app = TestContent.restored();
        TInfoGroupCode group = TestContent.group(app, ArticleTextTest.CODE);
        List<StringAndFlag> shown = lines("a", "b", "c", "d", "e");
        shown.get(0).bFavorite = shown.get(1).bFavorite = shown.get(3).bFavorite = true;
        shown.get(4).commentId = 7;
        FavoriteHelper.saveFavorite(null, shown, app.getTable(group).list.get(2), app.densityParam);

        app.RemoveLoadedTable();
        TValueTable article = app.getTable(group).list.get(2);
        assertEquals(2, article.lineMarks.size());
        assertEquals(1, article.lineMarks.get(0).endLineIndex);
        assertEquals(3, article.lineMarks.get(1).lineIndex);
        // A line put in front of the text: the marks and the comment follow their lines.
        HtmlAdapter adapter = new HtmlAdapter(app, null, app.densityParam);
        List<StringAndFlag> moved = lines("new", "a", "b", "c", "d", "e");
        adapter.changeData(moved, article, null, 0);
        StringBuilder marks = new StringBuilder();
        for (StringAndFlag sf : moved)
            marks.append(sf.bFavorite ? 'F' : '-');
        assertEquals("-FF-F-", marks.toString());
        assertEquals(7, moved.get(5).commentId);
        // The bookmark range of one list is not shown on the next list, which has none.
        SubAddressData bookmark = new SubAddressData();
        bookmark.hasLine = true;
        bookmark.level = article.level;
        bookmark.levelGroup = article.levelGroup;
        bookmark.top = bookmark.bottom = 1;
        bookmark.topText = bookmark.bottomText = moved.get(1).hashValue;
        adapter.changeData(lines("x", "a"), article, bookmark, 0);
        assertEquals(1, adapter.getTopMarkLine());
        adapter.changeData(lines("y", "a"), article, null, 0);
        // Passing no bookmark clears the range from the previous call, so the top mark line goes
        // back to -1.
        assertEquals(-1, adapter.getTopMarkLine());
    }

    @Test
    public void commentStoreAddsUpdatesAndDeletes() {
        AllCodeApplication app = TestContent.restored();
        TValueTable article = app.getTable(TestContent.group(app, ArticleTextTest.CODE)).list.get(2);
        TDensityParam param = app.densityParam;
        CommentData first = new CommentData(0, "", "первый");
        CommentData second = new CommentData(0, "", "второй");
        assertTrue(CodesLoader.saveCommentData(article, first, param));
        assertTrue(CodesLoader.saveCommentData(article, second, param));
        // A new comment arrives with id 0 and receives the next free id, 1 and then 2, when it is
        // saved.
        assertEquals(1, first.id);
        assertEquals(2, second.id);
        // A new comment with empty text is not stored and the save returns false.
        assertFalse(CodesLoader.saveCommentData(article, new CommentData(0, "", ""), param));

        // The edited text is longer than the stored one; both comments must still load intact
        // afterwards.
        first.text = "первый, исправленный и заметно длиннее прежнего";
        assertTrue(CodesLoader.saveCommentData(article, first, param));
        assertEquals(first.text, CodesLoader.loadCommentData(article, 1, param).text);
        assertEquals("второй", CodesLoader.loadCommentData(article, 2, param).text);

        // Saving a stored comment with empty text deletes it: its id is reset to 0 and loading id
        // 1 gives null, while comment 2 is unchanged.
        first.text = "";
        assertTrue(CodesLoader.saveCommentData(article, first, param));
        assertEquals(0, first.id);
        assertNull(CodesLoader.loadCommentData(article, 1, param));
        assertEquals("второй", CodesLoader.loadCommentData(article, 2, param).text);
    }

    @Test
    public void pagesFollowThePageSizeSetting() {
        Intent intent = ArticleTextTest.browse("Весь текст", "");
        AllCodeApplication app = (AllCodeApplication) RuntimeEnvironment.getApplication();
        List<String> text = new ArrayList<>();
        for (int i = 0; i < 250; i++)
            text.add("Строка " + i);
        app.selectTableState.getSelectValue().setLines(text);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pageSize", "100").commit();

        BrowseListActivity b = Robolectric.buildActivity(BrowseListActivity.class, intent).setup().get();
        TabLayout tabs = b.findViewById(R.id.webPageTabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(100, b.adapter.getItemCount());
        tabs.getTabAt(2).select();
        assertEquals(50, b.adapter.getItemCount());
        assertEquals("Строка 200", b.adapter.getItem(0).text);

        // A "text:" row pages the lines between its own line and endLine.
        TValueInfos infos = app.getTable(app.selectGroup);
        TValueTable article = new TValueTable(1, 9, infos);
        article.setDescription("Статья 9");
        article.more = "text:kodeks_blag.txt";
        article.line = 10;
        article.endLine = 240;
        app.selectTableState.setSelectValue(infos, article);
        TBrowserActivity t = Robolectric.buildActivity(TBrowserActivity.class).setup().get();
        tabs = t.findViewById(R.id.webPageTabs);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        String html = shadowOf((WebView) t.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(">Строка 210<") && html.contains(">Строка 239<") && !html.contains("Строка 240"));

        // A size out of 100..5000 keeps 500 lines a page.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pageSize", "99").commit();
        b = Robolectric.buildActivity(BrowseListActivity.class, intent).setup().get();
        // At 500 lines a page all 250 lines fit one page, so the tab row is hidden.
        assertEquals(View.GONE, b.findViewById(R.id.webPageTabs).getVisibility());
    }

    @Test
    public void lineMarksAreSavedBeforeThePagedWholeTextReplacesTheArticle() {
        Intent intent = ArticleTextTest.browse("Статья 1", "");
        AllCodeApplication app = (AllCodeApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pageSize", "100").commit();
        BrowseListActivity b = Robolectric.buildActivity(BrowseListActivity.class, intent).setup().get();
        TValueTable article = app.selectTableState.getSelectValue();
        ArticleTextTest.popup(b, b.getString(R.string.addLabel), 1);
        List<String> text = new ArrayList<>();
        for (int i = 0; i < 250; i++)
            text.add("Строка " + i);
        article.setLines(text);
        shadowOf(b).clickMenuItem(R.id.backItem); // "Весь текст", three pages
        assertEquals(3, ((TabLayout) b.findViewById(R.id.webPageTabs)).getTabCount());
        // Switching to the whole text pages it into three tabs, yet the mark made on the article
        // is kept, so marks are saved before the article is replaced.
        assertEquals(1, article.lineMarks.size());
    }

    static String monthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        // Calendar months count from 0, so 1 is added; the result is the first day of the month,
        // as in "01.MM.YYYY".
        return String.format("01.%02d.%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    @Test
    public void htmlMarksHeadingsDatesTariffsAndTables() throws Exception {
        AllCodeApplication app = TestContent.restored();
        TValueInfos infos = app.getTable(TestContent.group(app, ArticleTextTest.CODE));
        File file = File.createTempFile("article", ".txt");
        // The edit notes are dated this month, four months ago and two years ago, so that each
        // falls into a different age class; "--------" opens a table whose cells are split by
        // tabs, and "<<<<<end>>>>>" closes it.
        Files.write(file.toPath(), Arrays.asList("Статья 5. Порядок", "(Статья изменена от " + monthsAgo(4) + ")",
                "Первое правило.", "(в ред. закона от " + monthsAgo(0) + ")",
                "Второе правило.", "(в ред. закона от " + monthsAgo(4) + ")",
                "Третье правило.", "(в ред. закона от " + monthsAgo(24) + ")",
                "", "влечет штраф", "--------", "Нарушение\tШтраф", "<<<<<end>>>>>", "После таблицы"), StandardCharsets.UTF_8);
        TValueTable table = new TValueTable(1, 5, new TValueInfos(infos.getInfo()));
        table.setDescription("Статья 5. Порядок");
        HtmlConstructor html = new HtmlConstructor();
        html.setReplacer(infos.getReplacer());
        html.changeFindArray("штраф");
        // Edit dates are measured against the table's time here; the expected output puts the
        // current month in ACNewestLine, four months ago in ACNewLine and two years ago in no
        // class, while the heading note four months old makes the whole block ACNewLine.
        html.changeGlobalNewestLine(table);
        // The expected HTML shows the replacer expanding "в ред." to "в редакции", the "влечет"
        // line as a tariff line, and the search word wrapped in ACFind in either case. Only the
        // text after the body tag is compared, so the page head and styles can change without
        // breaking the test.
        assertEquals("<div class=\"ACNewLine\"><p class=\"ACFirstLine\">Статья 5. Порядок</p>"
                        + "<p class=\"ACBracesLine\">(Статья изменена от " + monthsAgo(4) + ")</p>"
                        + "<p class=\"ACNewestLine\">Первое правило.</p><p class=\"ACBracesLine\">(в редакции закона от " + monthsAgo(0) + ")</p>"
                        + "<p class=\"ACNewLine\">Второе правило.</p><p class=\"ACBracesLine\">(в редакции закона от " + monthsAgo(4) + ")</p>"
                        + "<p>Третье правило.</p><p class=\"ACBracesLine\">(в редакции закона от " + monthsAgo(24) + ")</p>"
                        + "<p><div class=\"ACTariffLine\">влечет <span class=ACFind>штраф</span></div></p>"
                        + "<table class=\"ACTableLines\"><tr><td>Нарушение</td><td><span class=ACFind>Штраф</span></td></tr></table>"
                        + "<p></p><p>После таблицы</p></div></body></html>",
                html.generatePartFile(table, file.getPath(), 0, 100, "", "UTF-8", true, true).split("<body>")[1]);
    }
}

