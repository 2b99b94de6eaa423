/*
 * Robolectric tests drive the article list screen (BrowseListActivity) and the web view screen
 * (TBrowserActivity) over the restored test content. The static helpers do the setup for every
 * test. browse builds the intent the main screen would start for a row. popup selects rows by long
 * press and picks an item from the ⋮ menu. event and touch build multi-pointer MotionEvents and
 * dispatch them. row and layout force the RecyclerView through a 320x414 layout so view holders
 * exist. Both screens keep their zoom in default preferences under "browserZoomFont".
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.activities.MainActivity;
import com.fendalia.allcodexk.ui.activities.TBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArticleTextTest {
    /**
     * Title of the code group that every test opens through TestContent.group.
     */
    static final String CODE = "Кодекс о благоустройстве поселений";

    /** The intent that the main screen's showBrowser starts for the row with this title. */
    static Intent browse(String row, String findText) {
        // Starts from restored content and a fully set-up MainActivity, then selects the group
        // before showBrowser is called, so the browser opens inside that group.
        AllCodeApplication app = TestContent.restored();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TInfoGroupCode group = TestContent.group(app, CODE);
        TValueInfos infos = app.getTable(group);
        main.setSelectGroup(group);
        // showBrowser runs for every row whose description starts with the prefix, so each prefix
        // used here is meant to match a single row.
        for (TValueTable t : infos.list)
            if (t.descriptions.startsWith(row))
                main.showBrowser(infos, t, findText, null);
        // The browser is not opened here; the test gets the intent MainActivity tried to start and
        // builds BrowseListActivity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads the flat x,y list as pairs; coords(40, 400, 340, 400) gives two pointers at (40,400)
     * and (340,400), and an odd trailing value is dropped by the integer division.
     */
    static MotionEvent.PointerCoords[] coords(float... xy) {
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < pc.length; i++) {
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        return pc;
    }

    /**
     * Pointer ids equal their index (0, 1, …), so a second finger is id 1. Down time and event
     * time are both now.
     */
    static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
        }
        long t = SystemClock.uptimeMillis();
        // After the coordinates the arguments are meta state 0, button state 0, x and y precision
        // 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(t, t, action, n, pp, coords(xy), 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void touch(View v, int action, float... xy) {
        // dispatchTouchEvent sends the event through the view's normal touch path, so listeners
        // and gesture detectors see it as a real touch.
        v.dispatchTouchEvent(event(action, xy));
    }

    static View row(BrowseListActivity b, int position) {
        // scrollToPosition only records the target. Without the layout that follows,
        // findViewHolderForAdapterPosition finds no holder and the dereference throws.
        b.list.scrollToPosition(position);
        layout(b);
        return b.list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void layout(BrowseListActivity b) {
        // The exact 320x414 size decides which rows get bound and leaves empty list space below
        // short articles, which the gesture test touches at y=400.
        b.list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(414, View.MeasureSpec.EXACTLY));
        b.list.layout(0, 0, 320, 414);
    }

    /** Long-presses the rows, opens the ⋮ popup and picks the item with this title. */
    static void popup(BrowseListActivity b, String item, int... rows) {
        // Each long press adds its row to the selection before the ⋮ button is pressed.
        for (int r : rows)
            row(b, r).performLongClick();
        b.moreBtn.performClick();
        ListPopupWindow p = ShadowListPopupWindow.getLatestListPopupWindow();
        // Idling the main looper lets the popup fill its list before the items are searched.
        ShadowLooper.idleMainLooper();
        int i = 0;
        // Matches the item's toString against "title=" plus the wanted title. The loop has no
        // upper bound, so a title that is not in the menu ends in an out-of-range error rather
        // than a failed assert.
        while (!p.getListView().getAdapter().getItem(i).toString().contains("title=" + item))
            i++;
        p.performItemClick(i);
    }

    @Test
    public void articleShowsFoundWordsStepsByMenuAndZooms() {
        // Opening Статья 3 with the find text "штраф" makes the matching word in row 2 carry a
        // BackgroundColorSpan, and the span covers exactly that word.
        ActivityController<BrowseListActivity> c = Robolectric.buildActivity(BrowseListActivity.class, browse("Статья 3", "штраф")).setup();
        BrowseListActivity b = c.get();
        assertEquals("Статья 3. Нарушение правил содержания территории", b.getTitle().toString());
        assertEquals(3, b.adapter.getItemCount());
        CharSequence text = ((TextView) row(b, 2).findViewById(R.id.text)).getText();
        BackgroundColorSpan[] found = ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals("штраф", text.subSequence(((Spanned) text).getSpanStart(found[0]), ((Spanned) text).getSpanEnd(found[0])).toString());

        shadowOf(b).clickMenuItem(R.id.backItem); // Глава 2 is no article: back lands on Статья 2
        assertEquals("Статья 2. Основные понятия", b.getTitle().toString());
        // Статья 2 has four rows against the three of Статья 3, so the count confirms the adapter
        // was reloaded.
        assertEquals(4, b.adapter.getItemCount());

        // The activity is its own scale listener, so onScale is called directly with a scale
        // factor of 1.5; the expected 24 is 16 × 1.5.
        ScaleGestureDetector pinch = new ScaleGestureDetector(b, b);
        shadowOf(pinch).setScaleFactor(1.5f);
        b.onScale(pinch);
        assertEquals(24f, ((TextView) row(b, 1).findViewById(R.id.text)).getTextSize(), 0.01f);
        // Pausing and stopping is what writes the zoom to default preferences; the stored value
        // matches the text size on screen.
        c.pause().stop();
        assertEquals(24f, PreferenceManager.getDefaultSharedPreferences(b).getFloat("browserZoomFont", 0), 0.01f);
    }

    @Test
    public void selectedLinesGoToNoteFavouritesShareAndCopy() {
        BrowseListActivity b = Robolectric.buildActivity(BrowseListActivity.class, browse("Весь текст", "")).setup().get();
        AllCodeApplication app = (AllCodeApplication) b.getApplication();
        // The ⋮ button stays hidden while no line is selected.
        assertEquals(View.GONE, b.moreBtn.getVisibility());
        // Copying rows 2 and 3 puts both lines on the clipboard, each ending in '\n', shows the
        // copy toast and clears the selection.
        popup(b, "Копировать", 2, 3);
        assertEquals("Статья 1. Предмет регулирования\n1. Настоящий Кодекс устанавливает общие правила содержания дворов, улиц и скверов.\n",
                ((ClipboardManager) b.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(b.getString(R.string.toastCopy), ShadowToast.getTextOfLatestToast());
        assertTrue(b.adapter.emptySelect());

        popup(b, "Отправить", 2);
        // Sending wraps an ACTION_SEND intent in a chooser; the text is the selected line followed
        // by '\n'.
        Intent chooser = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Статья 1. Предмет регулирования\n", send.getStringExtra(Intent.EXTRA_TEXT));

        popup(b, b.getString(R.string.addToDefaultNote), 2, 3);
        // The note is added under the selected note group; its alias starts with the article name,
        // a newline, and then the selected lines.
        TInfoGroupCode note = app.densityParam.getSelectNoteGroup().subDir.get(0);
        assertTrue(note.alias().startsWith("Весь текст\nСтатья 1. Предмет регулирования\n1. Настоящий"));

        // With rows 3 and 13 selected, "go to top of selection" scrolls so that row 3 is the first
        // one visible; layout must run again before the position is read.
        popup(b, b.getString(R.string.menuGotoSelectTop), 3, 13);
        layout(b);
        assertEquals(3, ((LinearLayoutManager) b.list.getLayoutManager()).findFirstVisibleItemPosition());

        row(b, 3).performLongClick(); // a long press on the first selected line clears the selection
        // The long press on row 0 selects it again; adding to favourites then stores an entry
        // whose alias is the article name, "Весь текст".
        popup(b, b.getString(R.string.addToFavorite), 0);
        assertEquals("Весь текст", app.densityParam.getFavoriteGroup().subDir.get(0).alias());
    }

    @Test
    public void lineMarksComeBackOnReopenAndAfterRestart() {
        // Reusing the same intent for the second activity reopens the same article, so the marks
        // added to rows 1 and 2 must come back from storage.
        Intent intent = browse("Статья 1", "");
        ActivityController<BrowseListActivity> c = Robolectric.buildActivity(BrowseListActivity.class, intent).setup();
        popup(c.get(), c.get().getString(R.string.addLabel), 1, 2);
        c.pause().stop().destroy();
        c = Robolectric.buildActivity(BrowseListActivity.class, intent).setup();
        BrowseListActivity b = c.get();
        assertEquals("false true true false", marks(b));
        // A marked row shows the htmlFavoriteLine colour as the background of its line view.
        assertEquals(ContextCompat.getColor(b, R.color.htmlFavoriteLine),
                ((ColorDrawable) row(b, 1).findViewById(R.id.line).getBackground()).getColor());
        popup(b, b.getString(R.string.removeLabel), 2);
        c.pause().stop().destroy();

        ((AllCodeApplication) b.getApplication()).RemoveLoadedTable();
        b = Robolectric.buildActivity(BrowseListActivity.class, browse("Статья 1", "")).setup().get();
        assertEquals("false true false false", marks(b));
    }

    static String marks(BrowseListActivity b) {
        // Joins each row's bFavorite with single spaces, e.g. "false true true false" for a
        // four-row article with rows 1 and 2 marked.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.adapter.getItemCount(); i++)
            sb.append(i == 0 ? "" : " ").append(b.adapter.getItem(i).bFavorite);
        return sb.toString();
    }

    @Test
    public void commentIsStoredAndShownAgain() {
        BrowseListActivity b = Robolectric.buildActivity(BrowseListActivity.class, browse("Статья 3", "")).setup().get();
        // Picking the comment item starts CreateCommentActivity for a result. A back press in the
        // editor produces the result, which is fed back to the browser by hand.
        popup(b, b.getString(R.string.commentBrowseText), 2);
        Intent edit = shadowOf(b).getNextStartedActivityForResult().intent;
        CreateCommentActivity write = Robolectric.buildActivity(CreateCommentActivity.class, edit).setup().get();
        ((TextView) write.findViewById(R.id.edit)).setText("Штраф для граждан");
        write.onBackPressed();
        shadowOf(b).receiveResult(edit, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());

        // Only the commented row shows the comment image; clicking the left area of that row opens
        // the comment read-only, with the edit field hidden.
        View left = row(b, 2).findViewById(R.id.left);
        assertEquals(View.VISIBLE, left.findViewById(R.id.commentImage).getVisibility());
        assertEquals(View.GONE, row(b, 1).findViewById(R.id.commentImage).getVisibility());
        left.performClick();
        Intent show = shadowOf(b).getNextStartedActivityForResult().intent;
        CreateCommentActivity read = Robolectric.buildActivity(CreateCommentActivity.class, show).setup().get();
        assertEquals("Штраф для граждан", ((TextView) read.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, read.findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void webViewShowsEachKindOfRowAndKeepsItsZoom() {
        AllCodeApplication app = TestContent.restored();
        TInfoGroupCode group = TestContent.group(app, CODE);
        TValueInfos infos = app.getTable(group);
        // The selected group and row are set on the application directly instead of through
        // MainActivity; TBrowserActivity reads them during setup.
        app.selectGroup = group;
        app.selectTableState.setSelectValue(infos, infos.list.get(2)); // Статья 1
        ActivityController<TBrowserActivity> c = Robolectric.buildActivity(TBrowserActivity.class).setup();
        TBrowserActivity t = c.get();
        WebView web = t.findViewById(R.id.webView1);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p class=\"ACFirstLine\">Статья 1. Предмет регулирования</p>"));
        // The next item moves to the following row, changes the title and loads new HTML.
        shadowOf(t).clickMenuItem(R.id.nextItem);
        assertEquals("Статья 2. Основные понятия", t.getTitle().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Статья 2. Основные понятия</p>"));

        // Each string goes into a row's more field. The first two kinds make the web view load a
        // URL, the last two load HTML data, which is why the loop checks different shadow fields
        // by index.
        String[] kinds = {"uri:https://example.org/a", "file:encoding:cp1251:kodeks_voda.txt", "subtext:11:13:6:8:kodeks_blag.txt", "full:kodeks_blag.txt"};
        String[] shown = {"https://example.org/a", "file:///" + infos.getInfo().getFullPath(app.densityParam) + "kodeks_voda.txt",
                "</p><p class=\"ACBracesLine\">(в редакции Федерального закона от 14.03.2024 № 27-ФЗ)</p>", "КОДЕКС О БЛАГОУСТРОЙСТВЕ ПОСЕЛЕНИЙ"};
        for (int i = 0; i < kinds.length; i++) {
            TValueTable row = new TValueTable(1, 10 + i, infos);
            row.setDescription("Строка " + i);
            row.more = kinds[i];
            app.selectTableState.setSelectValue(infos, row);
            // A new activity is built for each row because the row is read when the activity is
            // set up.
            t = Robolectric.buildActivity(TBrowserActivity.class).setup().get();
            ShadowWebView w = shadowOf((WebView) t.findViewById(R.id.webView1));
            String loaded = i < 2 ? w.getLastLoadedUrl() : w.getLastLoadDataWithBaseURL().data;
            assertTrue(loaded, loaded.contains(shown[i]));
        }

        // web and c still belong to the first activity, not to the ones built in the loop.
        touch(web, MotionEvent.ACTION_DOWN, 100, 200);
        // POINTER_DOWN with index 1 in the action's pointer-index bits puts a second finger down
        // next to the first.
        touch(web, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        touch(web, MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
        touch(web, MotionEvent.ACTION_MOVE, 50, 200, 250, 200); // the fingers part by 100 px
        assertEquals(21, web.getSettings().getDefaultFontSize());
        c.pause().stop();
        // The saved zoom is 16 + 100 × 16 / 300 ≈ 21.33 for fingers that part by 100 px, while the
        // web view's integer default font size holds 21.
        assertEquals(16 + 100 * 16 / 300f, PreferenceManager.getDefaultSharedPreferences(t).getFloat("browserZoomFont", 0), 0.01f);
    }

    @Test
    public void edgeSwipeClosesAndTwoFingersStepArticles() {
        // Статья 2 has four rows, which leaves empty list space at y=400 for the touches.
        ActivityController<BrowseListActivity> c = Robolectric.buildActivity(BrowseListActivity.class, browse("Статья 2", "")).setup();
        BrowseListActivity b = c.get();
        View list = b.list; // touches below the four text lines reach the list itself
        touch(list, MotionEvent.ACTION_DOWN, 250, 400);
        touch(list, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 400, 300, 400);
        // Two fingers moving left together by 100 px step forward to Статья 3, whose three rows
        // the adapter holds after the up event.
        touch(list, MotionEvent.ACTION_MOVE, 150, 400, 200, 400);
        assertTrue(b.getTitle().toString().startsWith("Статья 3."));
        touch(list, MotionEvent.ACTION_UP, 150, 400);
        assertEquals(3, b.adapter.getItemCount());

        // A move that carries its earlier sample as history: fingers 300 px apart that go right
        // together by 100 px are a drag, not a pinch, and step back.
        touch(list, MotionEvent.ACTION_DOWN, 40, 400);
        touch(list, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 400, 340, 400);
        MotionEvent move = event(MotionEvent.ACTION_MOVE, 40, 400, 340, 400);
        // The batch makes the first sample history and the second the current position, so the
        // gesture is read from the change between them.
        move.addBatch(SystemClock.uptimeMillis(), coords(140, 400, 440, 400), 0);
        list.dispatchTouchEvent(move);
        assertTrue(b.getTitle().toString().startsWith("Статья 2."));
        touch(list, MotionEvent.ACTION_UP, 140, 400);

        // One finger starting at the left edge (x=10): a move to x=40 leaves the activity open, a
        // move to x=100 finishes it.
        touch(list, MotionEvent.ACTION_DOWN, 10, 400);
        touch(list, MotionEvent.ACTION_MOVE, 40, 405);
        assertFalse(b.isFinishing());
        touch(list, MotionEvent.ACTION_MOVE, 100, 405);
        assertTrue(b.isFinishing());
    }
}
