/*
 * Drives the code screens under Robolectric as a user would: open taps a code, or a child of a
 * code, on the main screen and builds the screen that the resulting intent names. The tests cover
 * the article list with its level indicator, search filter and favourite stars, the image screen,
 * the edge swipe that closes screens, and opening a plain row's info. They also check the filter's
 * ":level:id:words" form and that saved favourite marks survive a table reload. Worker-thread
 * results are waited for through settle, which polls while draining the main looper; touch, drag
 * and toggleStar feed in raw touches and popup clicks.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fendalia.allcodexk.adapters.TextAndTextAdapter;
import com.fendalia.allcodexk.common.files.loader.CodesLoader;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.activities.ImageInfoActivity;
import com.fendalia.allcodexk.ui.activities.MainActivity;
import com.fendalia.allcodexk.ui.activities.TInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

    /** Taps the code on the main screen as a user does and returns the screen that opens. */
    static <T extends Activity> T open(Class<T> screen, String... path) {
        AllCodeApplication app = TestContent.app();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With one path element the parent is the application's top group. With two, the code's
        // child list is read first and the child whose alias equals the second element becomes the
        // code, with the first as its parent.
        TInfoGroupCode parent = app.infogroup, code = TestContent.group(app, path[0]);
        if (path.length > 1) {
            code.ReadPathList(app.densityParam);
            parent = code;
            for (TInfoGroupCode child : parent.subDir) {
                if (path[1].equals(child.alias())) {
                    code = child;
                }
            }
            // If no child matched, code is still the parent group and this check fails with the
            // missing alias.
            assertEquals(path[1], code.alias());
        }
        main.showInfo(parent, code);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent must name the expected screen class before that screen is built from it, so a
        // code that opens another kind of screen fails here rather than in a cast.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets a worker thread (the adapter's filter, Glide) finish and its result reach the screen. */
    static void settle(BooleanSupplier done) {
        // Waits at most 500 rounds of 10 ms, about five seconds, and returns as soon as the
        // condition holds. It does not fail by itself; the caller's next assertion reports a
        // timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after each sleep delivers results that worker threads posted to the main
            // looper, which is what makes the condition become true.
            ShadowLooper.idleMainLooper();
        }
    }

    static void touch(Activity a, int action, float x, float y) {
        // Each event is its own gesture record with down time 0 and meta state 0; recycle returns
        // it to the pool once the activity has handled it.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the last item of the popup that the row's star opened: add or remove the mark. */
    static void toggleStar(TInfoActivity a, int position) {
        // A fresh row view is built for the position, so its star button is wired to that row's
        // item.
        View row = a.textAdapter.getView(position, null, a.lv);
        row.findViewById(R.id.text_and_text_id_favorite).performClick();
        ListPopupWindow p = shadowOf(a.getApplication()).getLatestListPopupWindow();
        // The last entry of the star's popup toggles the mark, adding it or removing it, whatever
        // the row's current state.
        p.performItemClick(p.getListView().getCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void codeOpensItsArticleListWithLevelsSearchStarsAndArticles() {
        TInfoActivity a = open(TInfoActivity.class, "Кодекс о благоустройстве поселений");
        TextAndTextAdapter rows = a.textAdapter;
        // The code has six rows; row 5 is the third article, whose short info line must be shown
        // and carry the 3,000 amount.
        assertEquals(6, rows.getCount());
        TValueTable art3 = rows.getItem(5);
        TextView shortInfo = rows.getView(5, null, a.lv).findViewById(R.id.shortInfo);
        assertEquals(View.VISIBLE, shortInfo.getVisibility());
        assertTrue(shortInfo.getText().toString().contains("3,000"));

        // level indicator: favourites (hidden while empty), all rows, the chapters
        View favourites = a.findViewById(10000);
        // Indicator views use fixed ids from 10000, the favourites level first; while no row is
        // starred the favourites entry stays hidden.
        assertEquals(View.GONE, favourites.getVisibility());
        // Choosing the chapters level narrows the list to the two chapter rows.
        a.findViewById(10002).performClick();
        assertEquals(2, rows.getCount());
        int[] at = new int[2];
        a.lv.getLocationInWindow(at);
        // The swipe starts 150 px into the list and moves left by one 48 dp cell plus 5 px; just
        // passing a cell steps the list one level towards favourites.
        float y = at[1] + 150, cell = 48 * a.getDensity();
        touch(a, MotionEvent.ACTION_DOWN, 200, y);
        touch(a, MotionEvent.ACTION_MOVE, 200 - cell - 5, y);
        touch(a, MotionEvent.ACTION_UP, 200 - cell - 5, y);
        // After the swipe the list is at level 1 (all rows) and the screen stays open, because the
        // swipe did not start at the screen edge.
        assertEquals(1, rows.getTekList());
        assertFalse(a.isFinishing());

        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_searchss).getActionView();
        search.setQuery("понятия", false);
        // The search runs on the adapter's filter thread, so the count is polled until the single
        // matching article arrives.
        settle(() -> rows.getCount() == 1);
        assertEquals(1, rows.getCount());
        assertEquals("Статья 2. Основные понятия", rows.getItem(0).descriptions);
        search.setQuery("", false);
        settle(() -> rows.getCount() == 6);
        assertEquals(6, rows.getCount());

        // Starring the third article makes the favourites level visible; the next left swipe then
        // moves from level 1 to level 0, where that article is the first row.
        toggleStar(a, 5);
        assertTrue(art3.isFavorite);
        assertEquals(View.VISIBLE, favourites.getVisibility());
        touch(a, MotionEvent.ACTION_DOWN, 200, y);
        touch(a, MotionEvent.ACTION_MOVE, 200 - cell - 5, y);
        assertEquals(0, rows.getTekList());
        assertSame(art3, rows.getItem(0));
        // Removing the only star while on favourites empties that level, so the list falls back to
        // level 1.
        toggleStar(a, 0);
        assertFalse(art3.isFavorite);
        assertEquals(1, rows.getTekList());

        // The list position counts header views, but the item id stays 5; opening the article
        // makes it the selected value and starts the browse screen.
        a.lv.performItemClick(null, 5 + a.lv.getHeaderViewsCount(), 5);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowseListActivity.class.getName(), next.getComponent().getClassName());
        assertSame(art3, a.app().selectTableState.getSelectValue());
    }

    @Test
    public void imageGroupShowsItsPicture() {
        ImageInfoActivity a = open(ImageInfoActivity.class, "Другие кодексы", "Схема зон тишины");
        assertEquals("Схема зон тишины", a.getTitle().toString());
        ImageView image = a.findViewById(R.id.image);
        settle(() -> image.getDrawable() != null);
        Drawable picture = image.getDrawable();
        assertNotNull(picture);
        // The picture must keep the 96 by 64 source aspect, 1.5, within 0.02 after Glide has
        // decoded it.
        assertEquals(96f / 64, (float) picture.getIntrinsicWidth() / picture.getIntrinsicHeight(), 0.02f);
    }

    /** Drags from x0 to x1 across the middle of the screen. */
    static void drag(Activity a, float x0, float x1) {
        touch(a, MotionEvent.ACTION_DOWN, x0, 200);
        touch(a, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 200);
        touch(a, MotionEvent.ACTION_MOVE, x1, 200);
        touch(a, MotionEvent.ACTION_UP, x1, 200);
    }

    @Test
    public void edgeSwipeClosesScreensOnlyWhenBackSwipeIsOn() {
        // One cell is 48 dp converted to pixels with the display density; the edge zone and the
        // swipe lengths below are measured in cells.
        float cell = 48 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        for (boolean on : new boolean[] {true, false}) {
            // commit writes the preference synchronously, so screens built next read the new
            // backSwipe value.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putBoolean("backSwipe", on).commit();
            Activity[] screens = {
                    open(TInfoActivity.class, "Таблица штрафов"),
                    Robolectric.buildActivity(ImageInfoActivity.class).setup().get(),
                    Robolectric.buildActivity(CreateCommentActivity.class).setup().get()};
            for (Activity a : screens) {
                // A drag from two cells to four does not start at the edge, so it never closes a
                // screen whatever the setting.
                drag(a, cell * 2, cell * 4);
                assertFalse(a.isFinishing());
                // A drag from half a cell to two cells starts at the edge and must close each
                // screen exactly when backSwipe is on; the class name in the message shows which
                // screen failed.
                drag(a, cell / 2, cell * 2);
                assertEquals(a.getClass().getSimpleName(), on, a.isFinishing());
            }
        }
    }

    @Test
    public void plainRowOpensItsInfoWithBitmapAndUpOrBackClosesIt() {
        TInfoActivity list = open(TInfoActivity.class, "Таблица штрафов");
        TValueTable row = list.textAdapter.getItem(0);
        // Row 0 of the fine table opens the simple info screen rather than the browse screen.
        list.lv.performItemClick(null, list.lv.getHeaderViewsCount(), 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(TSimleInfoLayout.class.getName(), intent.getComponent().getClassName());
        // The same intent is used twice, so each way of closing is tried on a fresh screen: the
        // toolbar's up button first, then back.
        for (int close = 0; close < 2; close++) {
            TSimleInfoLayout info = Robolectric.buildActivity(TSimleInfoLayout.class, intent).setup().get();
            String text = ((TextView) info.findViewById(R.id.textView1)).getText().toString();
            assertTrue(text.startsWith("1\nНарушение правил содержания территории\n"));
            assertTrue(text.contains("=======\nКодекс о благоустройстве поселений, статья 3"));
            ImageView bitmap = info.findViewById(R.id.imageValue);
            assertNotNull(row.getBitmap());
            // The screen must show the row's own bitmap object, not a copy decoded again.
            assertSame(row.getBitmap(), ((BitmapDrawable) bitmap.getDrawable()).getBitmap());
            if (close == 0) {
                Toolbar bar = info.findViewById(R.id.toolbar);
                // The up button is the toolbar's ImageButton child, so clicking each ImageButton
                // taps up without looking up its id.
                for (int i = 0; i < bar.getChildCount(); i++)
                    if (bar.getChildAt(i) instanceof ImageButton)
                        bar.getChildAt(i).performClick();
            } else
                info.onBackPressed();
            assertTrue(info.isFinishing());
        }
    }

    /** Runs a query through the list's filter as the SearchView does and gives the rows shown. */
    static List<String> filtered(TextAndTextAdapter rows, String query) {
        // The filter calls back on the main looper when its result is published, so the
        // one-element array records completion and settle waits on it.
        int[] done = {0};
        rows.getFilter().filter(query, count -> done[0] = 1);
        settle(() -> done[0] == 1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++)
            shown.add(rows.getItem(i).descriptions.replaceAll("\\..*", ""));
        return shown;
    }

    @Test
    public void filterTakesPlainWordsOrTheLevelIdWordsForm() {
        TextAndTextAdapter rows = open(TInfoActivity.class, "Кодекс о благоустройстве поселений").textAdapter;
        // heading matches first, then rows whose text matches
        assertEquals(List.of("Статья 3", "Статья 1"), filtered(rows, "правил содержания"));
        // the section of chapter 1 (level 2, id 1) only, up to the next chapter
        assertEquals(List.of("Глава 1", "Статья 1", "Статья 2"), filtered(rows, ":2:1:"));
        // Inside chapter 1's section, only the rows that hold the word remain.
        assertEquals(List.of("Статья 2"), filtered(rows, ":2:1:понятия"));
        // an id that is no number searches the rows of that level only
        assertEquals(List.of("Статья 1"), filtered(rows, ":1:x:предмет"));
        // fewer than three parts: searched as plain words
        assertEquals(List.of(), filtered(rows, ":2"));
        // An empty query restores all six rows.
        assertEquals(6, filtered(rows, "").size());
    }

    @Test
    public void firstRowOfAPlainTableIsFoundAgainAndKeepsItsFavouriteMark() {
        AllCodeApplication app = TestContent.restored();
        TInfoGroupCode table = TestContent.group(app, "Таблица штрафов");
        TValueInfos rows = app.getTable(table);
        // Every row is marked, but only the first is written to the favourites store before the
        // cached table is dropped.
        for (TValueTable row : rows.list)
            row.isFavorite = true;
        CodesLoader.SaveFavorite(rows.list.get(0), app.densityParam);
        app.RemoveLoadedTable();
        // getTable reads the table afresh after RemoveLoadedTable, so the marks checked below come
        // from the stored data, not from the old objects.
        rows = app.getTable(table);
        assertEquals(2, rows.list.size());
        assertTrue(rows.list.get(1).isFavorite);
        assertTrue(rows.list.get(0).isFavorite);
        // After the reload, the first row must still be the element that the level 0, group 0
        // lookup returns.
        assertSame(rows.list.get(0), rows.getElementFromLevel(0, 0));
    }
}
