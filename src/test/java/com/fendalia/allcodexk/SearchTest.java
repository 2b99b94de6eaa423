/*
 * Exercises the background indexer and the screens built on it: the index that reading the codes
 * folder builds, and a user file added from a row menu. It also covers the global search screen
 * with its sections, highlights and row popups, and the indexed files screen with its per-file and
 * full rebuilds. Indexing runs on TDensityParam's private executor, so tests call settle to wait
 * for queued runs and then idle the main looper to deliver the bus events the screens react to.
 * Static helpers lay a view tree out at a fixed 1080×1920 size and read row texts from its child
 * views, so list checks see only rows that fit that size.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendalia.allcodexk.common.CodesStrings;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.common.bus.updaters.IndexerBusUpdater;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.activities.IndexedFilesActivity;
import com.fendalia.allcodexk.ui.activities.MainActivity;
import com.fendalia.allcodexk.ui.activities.SearchActivity;
import com.fendalia.wordcounter.FileIndex;
import com.fendalia.wordcounter.Indexator;
import com.fendalia.wordcounter.Visualizator;
import com.fendalia.wordcounter.core.TextFileReaderJ;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/** The search index, the global search screen and the indexed files screen, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    static final String BLAG = "Кодекс о благоустройстве поселений";
    static final String VODA = "Кодекс о водопользовании";

    /** Waits for the indexing runs queued on TDensityParam's own executor, then delivers their events. */
    static void settle(TDensityParam param) throws Exception {
        // The executor is private and read by reflection; get() on an empty task submitted last
        // blocks until that task has run behind the earlier queued ones.
        ExecutorService indexer = ReflectionHelpers.getField(param, "tpeIndexator");
        indexer.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    /** The indexed files by their code names. */
    static Map<String, FileIndex> indexed(TDensityParam param) throws Exception {
        Visualizator visualizator = new Visualizator(param.indexFileFilePath());
        Map<String, FileIndex> files = new LinkedHashMap<>();
        // Files are keyed by the "name" field of each alias's JSON; the LinkedHashMap keeps the
        // visualizator's order, which the key-list checks compare.
        for (FileIndex f : visualizator.getFileList())
            files.put(new JSONObject(f.alias()).getString("name"), f);
        visualizator.close();
        return files;
    }

    static void layout(View root) {
        // ListView and RecyclerView create row views only on measure and layout, and this fixed
        // size decides how many rows exist.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Depth-first, returns the first TextView or null; texts() assumes every row holds one.
     */
    static TextView firstText(View v) {
        if (v instanceof TextView)
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null)
                return t;
        }
        return null;
    }

    /** Texts of the visible rows (and section headers) of a list. */
    static List<String> texts(ViewGroup list) {
        layout(list.getRootView());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(firstText(list.getChildAt(i)).getText().toString());
        return rows;
    }

    static View row(ViewGroup list, String text) {
        int i = texts(list).indexOf(text);
        assertTrue(text, i >= 0);
        return list.getChildAt(i);
    }

    /** The shown list that holds a row with the text. */
    static ListView findList(View v, String text) {
        // Lists that are not shown, such as those on hidden pages, are skipped; the tree is laid
        // out first so the list has its rows.
        if (v instanceof ListView && v.isShown()) {
            layout(v.getRootView());
            if (texts((ListView) v).contains(text))
                return (ListView) v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i), text);
                if (l != null)
                    return l;
            }
        return null;
    }

    /** Opens the row's ⋮ menu and chooses the item. */
    static void choose(View row, int itemId) {
        // Rows of the indexed files screen open their menu from moreBtn, and rows of other lists
        // from the favourite icon. The item is matched by the "idItem" value in the popup
        // adapter's map. If nothing matches, the popup stays open and the final assertion fails.
        row.findViewById(itemId == R.string.menuUpdateIndex ? R.id.moreBtn : R.id.bitmap_and_text_id_favorite).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListAdapter items = popup.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (Integer.valueOf(itemId).equals(((Map<?, ?>) items.getItem(i)).get("idItem")))
                popup.performItemClick(i);
        assertFalse("menu item chosen", popup.isShowing());
    }

    /** The screen that the main screen's menu item opens. */
    static Intent fromMainMenu(int itemId) {
        // Starts a new main activity and returns the intent its menu item launches, so the screen
        // under test gets the same extras as from the menu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(itemId);
        return shadowOf(main).getNextStartedActivity();
    }

    static String label(SearchActivity a) {
        TextView empty = a.findViewById(R.id.emptyText);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    static void type(SearchActivity a, String query) {
        ((EditText) a.findViewById(R.id.searchEdit)).setText(query);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void readingTheCodesFolderIndexesItsCodesOnce() throws Exception {
        AllCodeApplication app = TestContent.restored();
        TDensityParam param = app.densityParam;
        settle(param);

        Map<String, FileIndex> files = indexed(param);
        // The three bundled codes are indexed in folder order, each with the date that
        // TextFileReaderJ reads from its source file.
        assertEquals(List.of(BLAG, VODA, "Таблица штрафов"), new ArrayList<>(files.keySet()));
        assertEquals(TextFileReaderJ.getFileDate(files.get(VODA).path()), files.get(VODA).fileDate());
        File values = new File(param.indexValueFilePath());
        assertEquals(new File(app.getExternalFilesDir(null), "AllCodes/info/CodRF/index/indexvalues.dat"), values);
        byte[] before = Files.readAllBytes(values.toPath());

        // reading the folder again finds every code indexed with its file date
        param.startIndex(app.infogroup.subDir);
        settle(param);
        assertArrayEquals(before, Files.readAllBytes(values.toPath()));
        assertEquals(files.get(VODA).begin(), indexed(param).get(VODA).begin());
    }

    @Test
    public void rowMenuAddsAUserFileToTheIndex() throws Exception {
        AllCodeApplication app = TestContent.app();
        app.RestoreBook("Кодексы РФ");
        // a folder without info.txt lists its own files
        assertTrue(new File(app.getExternalFilesDir(null), "AllCodes/info/CodRF/Vopros/drugie/info.txt").delete());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ListView codes = findList(main.get().getWindow().getDecorView(), "Другие кодексы");
        int other = texts(codes).indexOf("Другие кодексы");
        codes.performItemClick(codes.getChildAt(other), other, other);
        ShadowLooper.idleMainLooper();
        settle(app.densityParam);
        assertEquals(List.of(BLAG, VODA, "Таблица штрафов"), new ArrayList<>(indexed(app.densityParam).keySet()));

        ListView files = findList(main.get().getWindow().getDecorView(), "kodeks_tishina.txt");
        choose(row(files, "kodeks_tishina.txt"), R.id.menuUpdateSearch);
        settle(app.densityParam);
        assertEquals(List.of(BLAG, VODA, "Таблица штрафов", "kodeks_tishina.txt"), new ArrayList<>(indexed(app.densityParam).keySet()));
    }

    @Test
    public void searchListsTheArticleUnderItsCodeAndOpensItHighlighted() throws Exception {
        AllCodeApplication app = TestContent.app();
        // The preference is off before the screens start; the query typed next finds no index yet
        // and shows indexatorResultGlobalSearchText until the explicit startIndex below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("indexInfoFile", false).commit();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, fromMainMenu(R.id.menuSearch)).setup();
        SearchActivity a = search.get();
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals(a.getString(R.string.startGlobalSearchText), label(a));
        type(a, "колодцами");
        assertEquals(a.getString(R.string.indexatorResultGlobalSearchText), label(a));

        // the index built meanwhile resets the list
        app.densityParam.startIndex(app.infogroup.subDir);
        settle(app.densityParam);
        assertNull(label(a));
        // Results are grouped with the code name as a section header, followed by its matching
        // articles.
        assertEquals(List.of(VODA, "Статья 1. Цели настоящего Кодекса", "Статья 3. Запрет загрязнения"), texts(list));

        // a header match comes first, in its own section
        type(a, "кодекса");
        assertEquals(List.of(VODA, "Статья 1. Цели настоящего Кодекса", BLAG, "Статья 1. Предмет регулирования",
                "Статья 2. Основные понятия", "Статья 3. Нарушение правил содержания территории"), texts(list));
        // The header-match row has a coloured background, not colour 0.
        assertNotEquals(0, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        // the ⋮ popup of a result adds it to the favourites or the default note
        choose(row(list, "Статья 2. Основные понятия"), R.id.addToFavorite);
        assertEquals("Статья 2. Основные понятия", app.densityParam.getFavoriteGroup().subDir.get(0).alias());
        choose(row(list, "Статья 1. Предмет регулирования"), R.id.addToNote);
        TInfoGroupCode note = app.densityParam.getSelectNoteGroup();
        // addToNote appends to the default note, so its last item is the one checked.
        assertEquals("Статья 1. Предмет регулирования", note.subDir.get(note.subDir.size() - 1).alias());

        row(list, "Статья 3. Нарушение правил содержания территории").performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // The result's intent carries the query as findText, and the opened article marks each
        // visible match with a BackgroundColorSpan, keeping the text's own case.
        assertEquals("кодекса", open.getStringExtra("findText"));
        BrowseListActivity article = Robolectric.buildActivity(BrowseListActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> marked = new ArrayList<>();
        RecyclerView lines = article.findViewById(R.id.list);
        // Called only to lay the article's list out so its rows exist.
        texts(lines);
        for (int i = 0; i < lines.getChildCount(); i++) {
            Spanned line = (Spanned) firstText(lines.getChildAt(i)).getText();
            for (BackgroundColorSpan span : line.getSpans(0, line.length(), BackgroundColorSpan.class))
                marked.add(line.toString().substring(line.getSpanStart(span), line.getSpanEnd(span)));
        }
        assertEquals(List.of("Кодекса"), marked);

        // A query with no match shows the empty-result label, and clearing the field brings back
        // the start label.
        type(a, "пылесос");
        assertEquals(a.getString(R.string.emptyResultGlobalSearchText), label(a));
        type(a, "");
        assertEquals(a.getString(R.string.startGlobalSearchText), label(a));
        search.pause().stop().destroy();
    }

    static String snack(IndexedFilesActivity a) {
        // Laying the window out first makes isShown() reflect the snackbar; null means no snackbar
        // text is shown.
        layout(a.getWindow().getDecorView());
        TextView text = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
    }

    @Test
    public void indexedFilesScreenListsAndRebuildsTheIndex() throws Exception {
        AllCodeApplication app = TestContent.restored();
        TDensityParam param = app.densityParam;
        settle(param);
        Map<String, FileIndex> before = indexed(param);
        ActivityController<IndexedFilesActivity> screen = Robolectric.buildActivity(IndexedFilesActivity.class, fromMainMenu(R.id.menuIndexedFiles)).setup();
        IndexedFilesActivity a = screen.get();
        ListView list = a.findViewById(R.id.list);
        View voda = row(list, VODA);
        // The row's date is the file's indexed date formatted by CodesStrings.dateTime.
        assertEquals(CodesStrings.dateTime(before.get(VODA).fileDate()), ((TextView) voda.findViewById(R.id.updateDate)).getText().toString());

        // ⋮ rebuilds that file's index
        choose(voda, R.string.menuUpdateIndex);
        settle(param);
        Map<String, FileIndex> after = indexed(param);
        assertEquals(before.get(BLAG).begin(), after.get(BLAG).begin());
        assertTrue(after.get(VODA).begin() > before.get("Таблица штрафов").end());

        // reindex all deletes the index and builds it again
        shadowOf(a).clickMenuItem(R.id.menuReindexAllFiles);
        settle(param);
        assertEquals(0, indexed(param).get(BLAG).begin());
        assertEquals(before.get(VODA).begin(), indexed(param).get(VODA).begin());
        assertEquals(List.of(BLAG, VODA, "Таблица штрафов"), texts(list));
        // the snack shows while a run is under way, as its start event finds it
        ReflectionHelpers.setStaticField(Indexator.class, "running", true);
        try {
            BusProvider.post(new IndexerBusUpdater(true));
            ShadowLooper.idleMainLooper();
            assertEquals(a.getString(R.string.snackRunningIndex), snack(a));
        } finally {
            ReflectionHelpers.setStaticField(Indexator.class, "running", false);
        }
        BusProvider.post(new IndexerBusUpdater(true));
        ShadowLooper.idleMainLooper();
        assertNull(snack(a));
    }
}
