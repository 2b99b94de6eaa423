/*
 * Shows the lines of the table that tableState currently selects in a vertical RecyclerView, split
 * into pages of pageSize lines that the tab strip switches between. Tab selection, the menu arrows
 * and gestures all end in load, which picks how to build the line list from the prefix of the
 * table's more string and hands it to HtmlAdapter together with the marked range read from the
 * intent. Pinch gestures change a font size that onStop persists, a swipe from the left edge
 * closes the screen, and a two-finger horizontal swipe steps to the previous or next table,
 * updating only the title until the finger lifts. Selected lines drive a popup for favorites,
 * notes, comments, sharing and copying, and FavoriteHelper saves favorite marks when the list is
 * replaced or the activity pauses.
 */
package com.fendalia.allcodexk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendalia.allcodexk.adapters.HtmlAdapter;
import com.fendalia.allcodexk.adapters.holders.HtmlHolder;
import com.fendalia.allcodexk.common.StringAndFlag;
import com.fendalia.allcodexk.common.files.loader.CodesLoader;
import com.fendalia.allcodexk.common.files.loader.HtmlConstructor;
import com.fendalia.allcodexk.gestures.ITouchCommandListener;
import com.fendalia.allcodexk.gestures.TTouchCommand;
import com.fendalia.allcodexk.structure.SelectTableState;
import com.fendalia.allcodexk.structure.SubAddressData;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.ui.activities.AllActivity;
import com.fendalia.allcodexk.ui.structure.TabLayoutStructure;
import com.fendalia.allcodexk.utils.helpers.FavoriteHelper;
import com.fendalia.allcodexk.utils.helpers.IntentHelper;
import com.fendalia.allcodexk.utils.helpers.PopupHelper;
import com.fendalia.wordcounter.CommentData;
import com.fendalia.wordcounter.core.ContentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrowseListActivity extends AllActivity
        implements View.OnTouchListener, ITouchCommandListener, TabLayoutStructure.OnTabLayoutStructureListener,
        HtmlAdapter.OnHtmlAdapterListener, ScaleGestureDetector.OnScaleGestureListener, View.OnClickListener {
    private final HtmlConstructor htmlConstructor;
    private final TabLayoutStructure tabLayoutStructure;
    /**
     * Source of the selected table and of previous/next stepping; it stays None unless
     * getTableState returns a value in onCreate.
     */
    private SelectTableState tableState;
    HtmlAdapter adapter;
    RecyclerView list;
    View moreBtn;
    /**
     * Lines per page: 500, unless the pageSize preference parses to a number from 100 to 5000.
     */
    private int pageSize;
    /**
     * Current font size: it starts at 16, is clamped to 2..72 when read from preferences and to
     * 8..72 while pinching.
     */
    private float tekZoomFont;
    private boolean bInvertScroll;
    private SubAddressData data;
    private boolean canSaveFavorite;
    /**
     * Table last passed to load; together with the tab page index it lets load skip rebuilding
     * what is already shown.
     */
    private TValueTable lastLoadBat;
    /**
     * Set by a pinch so that onStop writes the size back and showCommentActivity passes it on.
     */
    private boolean bChangeZoomFont;
    private MenuItem backItem;
    private MenuItem nextItem;
    /**
     * Distance from the left edge that a closing swipe must pass; onCreate sets it to twice
     * sizeSwipeKletka.
     */
    private float rightkrai;
    private TTouchCommand touchCommand;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Gesture step size in pixels: after onCreate it is 30 times the display density, so 60 at a
     * density of 2.
     */
    private float sizeSwipeKletka;

    /**
     * Sets defaults that onCreate then overrides from preferences and the display density.
     */
    public BrowseListActivity() {
        tableState = SelectTableState.None;
        tabLayoutStructure = new TabLayoutStructure();
        htmlConstructor = new HtmlConstructor();
        pageSize = 500;
        tekZoomFont = 16;
        bInvertScroll = false;
        data = new SubAddressData();
        canSaveFavorite = true;
        lastLoadBat = null;
        bChangeZoomFont = false;
        backItem = null;
        nextItem = null;
        flagLoadBat = true;
        rightkrai = 100;
        sizeSwipeKletka = 100;
    }

    @Override
    @MainThread
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_list);
        String findText = null;
        // The search text and the marked line range come from the launching intent; data is later
        // handed to the adapter on each load.
        final Intent intent = getIntent();
        if(intent != null) {
            findText = intent.getStringExtra("findText");
            loadMarkLine(intent);
        }
        // A missing search text becomes empty before constructFindArray sees it.
        if(findText == null) findText = "";

        moreBtn = findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(this);

        {
            @Nullable
            final SelectTableState temp = getTableState();
            // A null result keeps the None default, so tableState is never null when load calls
            // getSelectValue.
            if (temp != null)
                tableState = temp;
        }

        // The page is restored before the tab strip is set up and tabSelect is called below; it is
        // the PAGER_PAGE value that onSaveInstanceState writes.
        if(savedInstanceState != null)
            tabLayoutStructure.setPageIndex(savedInstanceState.getInt("PAGER_PAGE", 0));

        adapter = new HtmlAdapter(this, this, getDensityParam());
        adapter.setFindArray(HtmlConstructor.constructFindArray(findText));
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
        mScaleGestureDetector = new ScaleGestureDetector(this, this);
        setupHomeBtn();

        // Preference errors are swallowed, so any value not yet read keeps its constructor
        // default: 16 for the font, 500 for the page size, no scroll inversion.
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            bInvertScroll = prefs.getBoolean("invertScrollArticle", bInvertScroll);

            tekZoomFont = prefs.getFloat("browserZoomFont", tekZoomFont);
            if(tekZoomFont < 2)
                tekZoomFont = 2;
            if(tekZoomFont > 72)
                tekZoomFont = 72;

            // The page size is stored as a string; a value such as 50 or 8000, or non-numeric
            // text, keeps the 500 default.
            String s = prefs.getString("pageSize", null);
            if(s != null) {
                try {
                    int psize = Integer.parseInt(s);
                    if(psize >= 100 && psize <= 5000)
                        pageSize = psize;
                } catch (NumberFormatException ignore) {}
            }
        } catch (Exception ignore) {}

        // Both gesture thresholds scale with density: at density 3 a cell is 90 pixels and a
        // closing swipe must reach x 180.
        rightkrai = (sizeSwipeKletka = 30 * getDensity()) * 2;
        touchCommand = new TTouchCommand(this);

        // Every touch on the list passes through onTouch, which feeds both the scale detector and
        // the touch command.
        list.setOnTouchListener(this);

        tabLayoutStructure.setLayout(findViewById(R.id.webPageTabs));
        tabLayoutStructure.setListener(this);

        // The font size reaches the adapter before the first load fills it.
        adapter.setDefaultFontSize(tekZoomFont);
        tabLayoutStructure.tabSelect();


        // A negative top line means the intent carried no mark to scroll to.
        final int topMarkLine = adapter.getTopMarkLine();
        if(topMarkLine >= 0)
            list.scrollToPosition(topMarkLine);
    }

    /**
     * Copies the marked range into data only when HAS_LINE is set; missing line extras become -1
     * and missing hashes become 0.
     */
    private void loadMarkLine(@NonNull Intent intent) {
        data.hasLine = intent.getBooleanExtra("HAS_LINE", false);
        if(data.hasLine) {
            data.top = intent.getIntExtra("LINE_TOP", -1);
            data.topText = intent.getLongExtra("LINE_TOP_HASH", 0);

            data.bottom = intent.getIntExtra("LINE_BOTTOM", -1);
            data.bottomText = intent.getLongExtra("LINE_BOTTOM_HASH", 0);

            data.level = intent.getIntExtra("key_bat_level", -1);
            data.levelGroup = intent.getIntExtra("BAT_GROUP", -1);
        }
    }

    /**
     * Loads one page of the selected table into the list. It returns early when the same table and
     * page are already shown, so repeated tab or swipe callbacks do not rebuild the adapter. On
     * the first call lastLoadBat is null, so any non-null table loads. Any exception is swallowed,
     * which leaves the previous content on screen until the next call loads again.
     */
    private void load(int pageIndex) {
        try {
            final TValueTable bat = tableState.getSelectValue();
            // The skip needs both the same table object and a page index equal to the strip's
            // current one; a different table always loads.
            if(bat == lastLoadBat && tabLayoutStructure.getPageIndex() == pageIndex)
                return;
            // The table state's replacer is handed to the constructor before any lines are
            // generated from the new table.
            htmlConstructor.setReplacer(tableState.getReplacer());

            List<StringAndFlag> list;
            // This is recorded before any branch runs. An empty load of this table is therefore
            // not retried for the same page index; a load that throws clears it again.
            lastLoadBat = bat;

            if(bat != null) {
                // canSaveFavorite belongs to the list on screen: it is set only after a new list
                // has replaced the old one, whose favorites onBeforeChangeList saves under the old
                // value. Only a single-page text or full table, or a subtext table, turns it on.
                // On a page of a multi-page table, favorite marks cannot be saved against line
                // positions that are only partly shown.
                this.list.scrollToPosition(0);
                // changeTitle also refreshes the back and next arrows for the new table.
                htmlConstructor.changeGlobalNewestLine(bat);
                changeTitle(bat);
                // The count stays 1 for uri:, file: and unknown prefixes, and when no group is
                // selected, so the strip then shows a single page.
                int pageCount = 1;
                // Tables whose more string starts with uri: load no lines here.
                if(!bat.more.startsWith("uri:")) {
                    final TInfoGroupCode group = getSelectGroup();
                    if(group != null) {
                        final String name = TInfoGroupObject.extractFileNameFromMore(bat.more);
                        if(bat.more.startsWith("file:")) {
                            //file entries have no text to show here

                        } else if(bat.more.startsWith("text:")) {
                            pageCount = (bat.endLine - bat.line - 1) / pageSize + 1;
                            //items in text, arrange only need items
                            final String fullPath = TInfoGroupObject.ConstructPath(group, name, getDensityParam());
                            // Page pageIndex covers line + pageSize * pageIndex up to the smaller
                            // of endLine and the next page start; in the example page 2 is
                            // 1010..1210. The last argument is true only for page 0.
                            list = htmlConstructor.generatePartStringFlag(bat, fullPath, bat.line + pageSize * pageIndex, Math.min(bat.endLine, bat.line + pageSize * (pageIndex + 1)), group.getEncoding(fullPath), true, pageIndex == 0);
                            if(list != null) {
                                htmlConstructor.preparation(list);
                                // The offset is minus the number of lines on earlier pages, -1000
                                // for page 2 with 500-line pages; a null list leaves the previous
                                // adapter data.
                                adapter.changeData(list, bat, data, -pageIndex * pageSize);
                                canSaveFavorite = pageCount == 1;
                            }

                        } else if(bat.more.startsWith("subtext:")) {
                            pageCount = 1;
                            //items in subtext, arrange only need volume
                            final String fullPath = TInfoGroupObject.ConstructPath(group, name, getDensityParam());
                            // The text after the subtext: prefix is passed as the part spec, and
                            // the whole result is one page.
                            list = htmlConstructor.generateMultiPartStringFlag(bat, fullPath, bat.more.substring("subtext:".length()), group.getEncoding(fullPath), true);
                            if(list != null) {
                                htmlConstructor.preparation(list);
                                adapter.changeData(list, bat, data, -pageIndex * pageSize);
                                canSaveFavorite = true;
                            }
                        } else if(bat.more.startsWith("full:")) {
                            final String fullPath = TInfoGroupObject.ConstructPath(group, name, getDensityParam());
                            // The table's lines are loaded first because getLinesCount, and so the
                            // page count, depends on them.
                            HtmlConstructor.loadDataIfNeed(bat, fullPath, group.getEncoding(fullPath));
                            final int size = bat.getLinesCount();
                            // Rounded-up page count from the line count: 1000 lines give 2 pages,
                            // 1001 give 3, and 0 lines still give 1, because -1 / 500 is 0 in
                            // Java.
                            pageCount = (size - 1) / pageSize + 1;
                            list = htmlConstructor.generatePartStringFlag(bat, fullPath, pageSize * pageIndex, Math.min(size, pageSize * (pageIndex + 1)), group.getEncoding(fullPath), false, pageIndex == 0);
                            if(list != null) {
                                htmlConstructor.preparation(list);
                                adapter.changeData(list, bat, data, -pageIndex * pageSize);
                                canSaveFavorite = pageCount == 1;
                            }
                        }
                    }
                }
                // Tabs are rebuilt for every non-null table, even when no lines were loaded.
                tabLayoutStructure.reconstructPageTabs(pageIndex, pageCount);
            }
        } catch (Exception ignore) {
            lastLoadBat = null;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adapter state and the current page go into the same bundle; onCreate reads PAGER_PAGE,
        // and onRestoreInstanceState hands the bundle back to the adapter.
        adapter.onSaveInstanceState(outState);
        outState.putInt("PAGER_PAGE", tabLayoutStructure.getPageIndex());
    }

    @Override
    @MainThread
    protected void onRestoreInstanceState(@NonNull Bundle state) {
        super.onRestoreInstanceState(state);
        adapter.onRestoreInstanceState(state);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writes the size only when a pinch changed it, then clears the flag so the next stop
        // skips the write until another pinch.
        if(bChangeZoomFont) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor ed = prefs.edit();
            ed.putFloat("browserZoomFont", tekZoomFont);
            ed.apply();
            bChangeZoomFont = false;
        }
    }

    private void changeTitle(@Nullable TValueTable bat) {
        // The title is cleared first, so a null table or an exception below leaves it blank.
        setTitle("");
        try {
            if(bat != null) {
                setTitle(bat.descriptions);
                // The arrows hide at the ends of the table sequence; before the menu exists the
                // items are null and nothing changes.
                SetElementVisible(backItem, !bat.isFirstElement());
                SetElementVisible(nextItem, !bat.isLastElement());
            }
        } catch (Exception ignore) {}
    }

    /**
     * False while a two-finger swipe has changed the table but has not loaded it yet; the
     * constructor also sets it to true.
     */
    private boolean flagLoadBat = true;
    /**
     * Called on finger lift: it loads page 0 only when a deferred step is pending, so ordinary
     * taps and scrolls reload nothing.
     */
    public void startLoad() {
        if(!flagLoadBat) {
            flagLoadBat = true;
            tabSelect(0);
        }
    }

    private void SetElementVisible(@Nullable MenuItem item, boolean flag) {
        if(item != null)
            item.setVisible(flag);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the home button.
        closeForm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.browsemenu, menu);
        // The items are kept so that changeTitle can update their visibility after later table
        // changes.
        backItem = menu.findItem(R.id.backItem);
        nextItem = menu.findItem(R.id.nextItem);

        final TValueTable value = tableState.getSelectValue();
        if(value != null) {
            SetElementVisible(backItem, !value.isFirstElement());
            SetElementVisible(nextItem, !value.isLastElement());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                closeForm();
                break;
            }
            case R.id.backItem: {
                SelectBack(true);
                break;
            }
            case R.id.nextItem: {
                SelectNext(true);
                break;
            }
        }
        return true;
    }

    /**
     * Asks tableState for the previous table; immediate loads page 0 at once, otherwise only the
     * title changes and flagLoadBat defers the load to startLoad.
     */
    private void SelectBack(boolean immediate) {
        final TValueTable value = tableState.getBackValue();
        if(immediate)
            tabSelect(0); //load immediately
        else {
            flagLoadBat = false;
            changeTitle(value);
        }
    }

    /**
     * Same as SelectBack, with the next table from tableState.
     */
    private void SelectNext(boolean immediate) {
        final TValueTable value = tableState.getNextValue();
        if(immediate)
            tabSelect(0); //load immediately
        else {
            flagLoadBat = false;
            changeTitle(value);
        }
    }

    /**
     * The scale detector and the touch command (edge swipe, two-finger previous/next) see every
     * event. The list handles the touch unless the touch command consumes it.
     */
    @Override
    public boolean onTouch(View v, @NonNull MotionEvent event) {
        final boolean retEvent = mScaleGestureDetector.onTouchEvent(event);
        return touchCommand.touchEvent(event) || !retEvent;
    }

    @Override
    public boolean OnMove(float xOld, float yOld, @NonNull MotionEvent me, float prevX, float prevY) {
        // Acts only while the touch command reports a move in progress; falseStartMove is called
        // to drop it.
        if(!touchCommand.isStartMove())
            return false;

        // Vertical drift beyond one cell cancels the swipe, so scrolling the list does not close
        // the screen.
        final float deltaYAbs = Math.abs(yOld - me.getY());
        if(deltaYAbs > sizeSwipeKletka) //not move by Y
            touchCommand.falseStartMove();
        else if(xOld < sizeSwipeKletka) {
            if(me.getX() > rightkrai) { //swipe from the left edge closes the form
                closeForm();
                return true;
            }
        } else {
            // A swipe starting elsewhere is cancelled once it moves left by more than a cell.
            final float deltaX = me.getX() - xOld;
            if(deltaX < -sizeSwipeKletka)
                touchCommand.falseStartMove();
        }
        return false;
    }

    @Override
    public boolean OnTwoMouse(float x0Old, float y0Old, float distanceX0, float distanceY0, float centerX, float centerY) {
        if(!touchCommand.isStartMove())
            return false;

        // Uses the center of the two pointers against the first pointer's start; too much vertical
        // drift cancels.
        final float deltaYAbs = Math.abs(y0Old - centerY);
        if(deltaYAbs > sizeSwipeKletka) { //not move by Y
            touchCommand.falseStartMove();
            return false;
        }

        // With a 60-pixel cell, a center 70 pixels left of the start picks the next table, or the
        // previous one when bInvertScroll is set; 70 pixels to the right does the reverse.
        final float deltaX = centerX - x0Old;
        if(deltaX < -sizeSwipeKletka) { //to left
            if (bInvertScroll)
                SelectBack(false);
            else
                SelectNext(false);
            // Resetting the start to the current center makes each further cell of travel step
            // once more, so one long swipe can pass several tables before the lift loads.
            touchCommand.setStartCenter(centerX, y0Old, true);
            return true;
        } else if(deltaX > sizeSwipeKletka) { //to right
            if (bInvertScroll)
                SelectNext(false);
            else
                SelectBack(false);
            touchCommand.setStartCenter(centerX, y0Old, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean OnUp(MotionEvent me) {
        // Finger lift triggers any load deferred by a two-finger swipe.
        startLoad();
        return false;
    }

    @Override
    public void tabSelect(int pageIndex) {
        // Reached from the tab strip and from the immediate back and next paths, always through
        // load.
        load(pageIndex);
    }

    @Override
    public void onLongClickItem(@NonNull HtmlHolder holder) {
        final int endSelectItem = adapter.getEndSelectItem();
        // A long press on the item at the selection's end calls startSelect there; on any other
        // item selectItemGroup is called.
        if(endSelectItem == holder.position) {
            adapter.startSelect(holder.position);
        } else {
            adapter.selectItemGroup(holder.position);
        }
    }

    @Override
    public void onClickButtonItem(@NonNull HtmlHolder holder, View view) {
        final StringAndFlag sf = adapter.getItem(holder.position);
        final TValueTable bat = adapter.getValueTable();
        if(bat != null && sf != null) {
            // A comment id of 0 means the line has no comment, so the button does nothing;
            // otherwise the viewer opens read-only.
            if(sf.commentId == 0)
                return;
            showCommentActivity(bat, sf, holder.position, false);
        }
    }

    /**
     * Builds the popup for the current selection, opened from moreBtn; nothing happens when the
     * selection is empty or its first line is missing.
     */
    private void selectItemPopup(@NonNull View button) {
        if (adapter.emptySelect())
            return;

        final StringAndFlag sfFirst = adapter.getFirstSelect();
        if (sfFirst == null)
            return;

        final Context context = getDensityParam().getContext();
        final List data = new ArrayList<>();
        // The note entry needs file write permission and names the selected note group on a second
        // line.
        if (hasFileWritePermission())
            PopupHelper.addItem(data, R.id.addToNote,
                    context.getString(R.string.addToDefaultNote) + "\n" + getDensityParam().getSelectNoteGroup().alias(),
                    R.drawable.ic_default_notes_select_white24dp);
        // Adding the whole table to main favorites is offered only when both selection indexes are
        // 0.
        if (adapter.getSelectBottomIndex() == 0 && adapter.getSelectTopIndex() == 0)
            PopupHelper.addItem(data, R.id.addToMainFavorite, context.getString(R.string.addToFavorite),
                    R.drawable.ic_star_24dp);
        // Per-line favorite and comment entries appear only while canSaveFavorite holds; add or
        // remove is chosen by the first selected line's flag.
        if (canSaveFavorite) {
            if (sfFirst.bFavorite)
                PopupHelper.addItem(data, R.id.removeFromFavorite, context.getString(R.string.removeLabel),
                        R.drawable.ic_star_border_white24dp);
            else
                PopupHelper.addItem(data, R.id.addToFavorite, context.getString(R.string.addLabel),
                        R.drawable.ic_star_label_24dp);
            // The plain numbers 5 to 8 are ids for actions without a resource id; the click switch
            // below uses the same numbers.
            PopupHelper.addItem(data, 6, getString(R.string.commentBrowseText),
                    R.drawable.ic_insert_comment_black_24dp);
        }
        PopupHelper.addItem(data, 5, getString(R.string.sendBrowseTextTo), R.drawable.ic_send_black_24dp);
        PopupHelper.addItem(data, 7, getString(R.string.copyBrowseText), R.drawable.ic_content_copy);
        PopupHelper.addItem(data, 8, getString(R.string.menuGotoSelectTop), R.drawable.ic_arrow_up);

        if(data.isEmpty())
            return;

        final ListPopupWindow popupWindow = PopupHelper.createPopupWindow(context, button,
                PopupHelper.CreateSimpleAdapter(context, R.layout.item_menu, data));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < data.size()) {
                    // Reads the id stored under idItem in the clicked row's map.
                    final int itemId = (Integer) ((HashMap) data.get(position)).get("idItem");
                    switch (itemId) {
                        case R.id.addToFavorite: {
                            // Marks every selected line as favorite, then drops the selection.
                            BrowseListActivity.this.adapter.changeFavoriteSelectRange(true);
                            BrowseListActivity.this.adapter.clearSelect();
                            break;
                        }
                        case R.id.addToMainFavorite: {
                            toggleFavorite(BrowseListActivity.this.adapter, true);
                            break;
                        }
                        case R.id.addToNote: {
                            addToNote(BrowseListActivity.this.adapter);
                            BrowseListActivity.this.adapter.clearSelect();
                            break;
                        }
                        case R.id.removeFromFavorite: {
                            BrowseListActivity.this.adapter.changeFavoriteSelectRange(false);
                            BrowseListActivity.this.adapter.clearSelect();
                            break;
                        }
                        case 5: {
                            // Sharing uses the table description as subject and the selected lines
                            // joined by newlines as text.
                            final ContentData bat = BrowseListActivity.this.adapter.getValueTable();
                            if(bat != null) {
                                final List<StringAndFlag> list = BrowseListActivity.this.adapter.getSelectRange();
                                final String sendText = rangeToText(list, "");
                                IntentHelper.shareText(BrowseListActivity.this, bat.descriptions, sendText, getString(R.string.chooserShareText));
                                BrowseListActivity.this.adapter.clearSelect();
                            }
                            break;
                        }
                        case 6: {
                            // Opens the comment editor for the first selected line at the
                            // selection's top index.
                            startEditComment(BrowseListActivity.this.adapter.getValueTable(), BrowseListActivity.this.adapter.getFirstSelect(), BrowseListActivity.this.adapter.getSelectTopIndex());
                            break;
                        }
                        case 7: {
                            final List<StringAndFlag> list = BrowseListActivity.this.adapter.getSelectRange();
                            final String sendText = rangeToText(list, "");
                            final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            final ClipData clip = ClipData.newPlainText("text", sendText);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, R.string.toastCopy, Toast.LENGTH_SHORT).show();
                            BrowseListActivity.this.adapter.clearSelect();
                            break;
                        }
                        case 8: {
                            BrowseListActivity.this.list.scrollToPosition(BrowseListActivity.this.adapter.getSelectTopIndex());
                            break;
                        }
                    }
                }
                // The popup closes after any click, including positions out of range.
                popupWindow.dismiss();
            }
        });

        popupWindow.show();
    }

    private void toggleFavorite(@NonNull HtmlAdapter adapter, boolean showToast) {
        // The snack shows only when toggleFavorite returns a non-null result.
        if (getDensityParam().toggleFavorite(adapter.getValueTable(), showToast) != null)
            showSnack(list, R.string.snackHelpAddToMainFavorite, R.string.snackActionGotoNote, null);
    }

    private void addToNote(@NonNull HtmlAdapter adapter) {
        List<StringAndFlag> list = adapter.getSelectRange();
        TValueTable bat = adapter.getValueTable();
        if (bat == null || list.isEmpty())
            return;

        final TInfoGroupCode grFrom = bat.getInfo();
        final TDensityParam db = getDensityParam();
        final TInfoGroupCode newTable;
        // A single selected line at index 0 adds the table itself to the note group; otherwise the
        // range is stored with its text and bounds.
        if (list.size() == 1 && adapter.getSelectTopIndex() == 0)
            newTable = db.AddItem(db.getSelectNoteGroup(), grFrom, bat);
        else {
            String txt = rangeToText(list, "");
            // Text over 300 characters is cut to 299 plus an ellipsis, 300 in all: a 450-character
            // range keeps its first 299.
            if (txt.length() > 300)
                txt = txt.substring(0, 299) + "\u2026";

            // The first and last line texts are passed along with the top and bottom indexes.
            newTable = db.AddItem(db.getSelectNoteGroup(), grFrom, bat, txt, adapter.getSelectTopIndex(), adapter.getSelectBottomIndex(), list.get(0).text, list.get(list.size() - 1).text);
        }
        if (newTable != null)
            showSnack(this.list, R.string.snackHelpAddToNote, R.string.snackActionGotoNote, null);
    }

    /**
     * Appends each line's text and a newline after addFirst, so lines a and b give "a", newline,
     * "b", newline; an empty list gives addFirst alone.
     */
    @NonNull
    private String rangeToText(@NonNull List<StringAndFlag> list, @NonNull String addFirst) {
        StringBuilder sb = new StringBuilder(addFirst);
        for (StringAndFlag sf : list) {
            sb.append(sf.text);
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public boolean onScale(@NonNull ScaleGestureDetector detector) {
        // The size scales by the gesture factor on every step, so 16 at a factor of 1.25 becomes
        // 20; the result is kept within 8 to 72.
        tekZoomFont *= detector.getScaleFactor();
        if(tekZoomFont < 8)
            tekZoomFont = 8;
        if(tekZoomFont > 72)
            tekZoomFont = 72;
        // Marks the size for saving in onStop and applies it to the adapter at once.
        bChangeZoomFont = true;
        adapter.setDefaultFontSize(tekZoomFont);
        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.moreBtn)
            selectItemPopup(v);
    }

    @Override
    protected void onPause() {
        // Pending favorite changes are saved only for a list where canSaveFavorite holds, and the
        // change flag is then cleared so a later pause does not save again.
        if(adapter.isChangeFavorite() && canSaveFavorite) {
            FavoriteHelper.saveFavorite(tableState, adapter.getList(), adapter.getValueTable(), getDensityParam());
            adapter.setChangeFavorite(false);
        }
        saveDataChanges();
        super.onPause();
    }

    private void startEditComment(@Nullable TValueTable bat, @Nullable StringAndFlag sf, int mainIndex) {
        // Editing needs a table, a line and a non-negative index; otherwise nothing opens.
        if(bat != null && sf != null && mainIndex >= 0) {
            showCommentActivity(bat, sf, mainIndex, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // 2001 matches the request code that showCommentActivity uses.
            case 2001: {
                if (data != null) {
                    String commentText = data.getStringExtra("COMMENT");
                    // A missing comment text is saved as empty.
                    if (commentText == null)
                        commentText = "";

                    // A negative or missing line index skips the save, but the selection is still
                    // cleared.
                    final int mainIndex = data.getIntExtra("key_line_index", -1);
                    if (mainIndex >= 0) {
                        final long commentId = data.getLongExtra("COMMENT_ID", 0);
                        final CommentData comment = new CommentData(commentId, "", commentText);

                        // The adapter's line gets the comment id only when the save reports
                        // success, using comment.id after saveCommentData ran.
                        if(CodesLoader.saveCommentData(adapter.getValueTable(), comment, getDensityParam())) {
                            adapter.setComment(mainIndex, comment.id);
                        }
                    }
                    adapter.clearSelect();
                }
                break;
            }

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean OnZoom(float focusX, float focusY, float deltaZoom, float totalZoom) {
        // Zoom from the touch command is accepted and ignored; font scaling comes from the scale
        // detector.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Loads the line's stored comment and opens the editor with request code 2001; editData is
     * true from the popup and false from the line's comment button.
     */
    public void showCommentActivity(@NonNull TValueTable bat, @NonNull StringAndFlag sf, int mainIndex, boolean editData) {
        final CommentData comment = CodesLoader.loadCommentData(bat, sf.commentId, getDensityParam());

        final Intent intent = new Intent(this, CreateCommentActivity.class);
        intent.putExtra("key_bat_level", bat.level);
        intent.putExtra("BAT_GROUP", bat.levelGroup);
        intent.putExtra("BAT_DESCRIPTION", bat.descriptions);
        intent.putExtra("key_line_index", mainIndex);
        intent.putExtra("LINE_TEXT", sf.text);
        intent.putExtra("key_edit_data", editData);
        // The font size is passed only when a pinch changed it since the last stop.
        if(bChangeZoomFont)
            intent.putExtra("key_text_size", tekZoomFont);
        // Without a stored comment the editor gets no COMMENT or COMMENT_ID extras.
        if(comment != null) {
            intent.putExtra("COMMENT", comment.text);
            intent.putExtra("COMMENT_ID", comment.id);
        }
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onChangeSelectRange(int startIndex, int endIndex) {
        // The more button is visible only while some lines are selected.
        moreBtn.setVisibility(adapter.emptySelect() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBeforeChangeList(List<StringAndFlag> list, @Nullable TValueTable valueTable, boolean bMainLoading) {
        // Receives the list about to be replaced; its favorites are saved only for a main load and
        // when that list allowed saving.
        if(bMainLoading && canSaveFavorite)
            FavoriteHelper.saveFavorite(tableState, list, valueTable, getDensityParam());
    }

    @Override
    public void onAfterChangeList(List<StringAndFlag> list, @Nullable TValueTable valueTable) {
        // Favorite marks are loaded into every new list, whatever canSaveFavorite is.
        FavoriteHelper.loadFavorite(tableState, list, valueTable, getDensityParam());
    }
}
