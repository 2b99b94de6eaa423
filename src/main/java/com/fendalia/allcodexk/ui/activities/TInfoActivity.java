/*
 * Shows the value table of the group returned by getSelectGroup as a list, with a header row of
 * list indicators, search filtering and links to detail screens. onCreate loads the table, builds
 * the adapter and the indicator header, and can then jump to an item named by intent extras. The
 * adapter reports list switches and favorite changes back through the listener callbacks, which
 * keep the indicators in step. Indicator taps, search and horizontal moves all switch lists
 * through the adapter's setList. The search view, noClick and the startList captured on touch-down
 * are shared between the click, search, touch and move handlers.
 */
package com.fendalia.allcodexk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TSimleInfoLayout;
import com.fendalia.allcodexk.TValueInfos;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.allcodexk.adapters.TextAndTextAdapter;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.views.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class TInfoActivity extends SwipedActivity implements SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener,
        View.OnTouchListener,
        TextAndTextAdapter.OnListChangeListener {

    public TInfoGroupCode infogroup = null;
    public ListView lv = null;
    public TextAndTextAdapter textAdapter;
    public TValueInfos listTableElement;
    /**
     * When true, closeForm clears the filter instead of closing the screen.
     */
    public boolean isFiltering = false;
    IndicatorView favoriteIndicator;
    List<IndicatorView> indicators = new ArrayList<>();
    LinearLayout indicatorLayout;
    private SearchView mSearchView = null;
    /**
     * List index captured on touch-down; moveHorizontal adds its offset to this value, so a move
     * is relative to the list shown when the gesture began.
     */
    private int startList = 0;
    /**
     * Set by closeForm so that item clicks arriving while the screen closes are ignored; only
     * onCreate resets it.
     */
    private boolean noClick = false;

    public TInfoActivity() {
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Favorites are saved before saveDataChanges and before the superclass pause runs.
        if (textAdapter != null)
            textAdapter.SaveFavorite();
        saveDataChanges();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bShowShortInfo = prefs.getBoolean("loadShortInfo", true);
        boolean bHideLongShortInfo = prefs.getBoolean("hideLongShortInfo", true);
        bBackSwipe = prefs.getBoolean("backSwipe", true);

        setupHomeBtn();
        noClick = false;

        lv = getListView();

        lv.setFastScrollEnabled(true);

        lv.setOnTouchListener(this);

        infogroup = getSelectGroup();
        if (infogroup != null) {

            this.setTitle(infogroup.getTitleAlias());


            listTableElement = app().getTable(infogroup);


            if (listTableElement != null) {
                // Tables that contain images use the row layout with an icon.
                int layout = listTableElement.isContainsImage() ?
                        R.layout.texticonandtext_item : R.layout.textandtext_item;
                textAdapter =
                        new TextAndTextAdapter(this,
                                layout,
                                listTableElement,
                                getDensityParam(), infogroup, bShowShortInfo, bHideLongShortInfo);
                lv.setAdapter(textAdapter);
                lv.setTextFilterEnabled(true);

                lv.setOnItemClickListener(this);
                textAdapter.setListener(this);

                // The indicators must exist before changeSelectList, which walks the indicators
                // list to mark the current one.
                createIndicator(textAdapter);

                changeSelectList(textAdapter.getTekList());

                showIndicator();
            }
            infogroup.getBackgroundId();


            Intent intent = getIntent();
            if (intent != null) {
                // Missing extras fall back to -100, so only an explicit level above -100 scrolls
                // to an item; the block extra uses the same fallback.
                int aLevel = intent.getIntExtra("SELECT_ITEM_LEVEL", -100);
                int aBlock = intent.getIntExtra("SELECT_ITEM_LEVEL_GROUP", -100);
                if (aLevel > -100) {
                    TValueTable item = listTableElement.getElementFromLevel(aLevel, aBlock);
                    filter(item);
                }
            }
        }
    }

    private void hideIndicator() {
        if (indicatorLayout == null)
            return;
        // The visibility check keeps the slide animation from replaying when the header is already
        // hidden.
        if (indicatorLayout.getVisibility() == View.VISIBLE) {
            indicatorLayout.setVisibility(View.GONE);
            indicatorLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
        }
    }

    private void showIndicator() {
        if (indicatorLayout == null)
            return;
        // The header only slides in when it is not already visible.
        if (indicatorLayout.getVisibility() != View.VISIBLE) {
            indicatorLayout.setVisibility(View.VISIBLE);
            indicatorLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
        }
    }

    private void createIndicator(final TextAndTextAdapter textAdapter) {
        final LayoutInflater inflater = LayoutInflater.from(this);

        indicatorLayout = (LinearLayout) inflater.inflate(
                R.layout.header_info_indicator, lv, false);

        // indicator view ids are 10000 + list index
        final View.OnClickListener itemClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, the view with id 10003 switches the adapter to list 3, scrolled to
                // the top.
                int index = view.getId() - 10000;
                textAdapter.setList(index, 0);
            }
        };

        indicators.clear();

        indicatorLayout.removeAllViews();

        int listIndex = 0;
        IndicatorView indicator =
                (IndicatorView) inflater.inflate(
                        R.layout.sample_indicator_view, indicatorLayout, false);
        indicator.setId(10000 + listIndex++);
        indicator.setOnClickListener(itemClicked);
        // Index 0 is the favorites indicator, drawn with form 2 and given no colors.
        indicator.setForm(2);
        indicatorLayout.addView(indicator);
        indicators.add(indicator);
        favoriteIndicator = indicator;

        // The loop starts at 1 because list 0 is favorites, so it adds maxList() - 1 more
        // indicators. Each is grey when unselected and takes its list's color when selected.
        for (int i = 1; i < textAdapter.maxList(); i++) {
            indicator =
                    (IndicatorView) inflater.inflate(
                            R.layout.sample_indicator_view, indicatorLayout, false);
            indicator.setId(10000 + listIndex++);
            indicator.setOnClickListener(itemClicked);
            indicator.setForm(0);
            int color = textAdapter.getListColor(i);
            indicator.setColor(0x7f555555);
            indicator.setSelectColor(color);
            indicatorLayout.addView(indicator);

            indicators.add(indicator);
        }

        // The header is only attached on KitKat and newer; on older versions the indicators are
        // built but not placed in the list. Any exception from addHeaderView is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                lv.addHeaderView(indicatorLayout);
            } catch (Exception e) {
            }
        }


    }

    private ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    private void setupSearchView(SearchView searchView) {
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int curId = item.getItemId();
        if (curId == android.R.id.home) {
            closeForm();

        }

        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

    @Override
    public void onBackPressed() {

        closeForm();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (lv != null && textAdapter != null) {
            // Both branches switch to list 1 before filtering. Empty text clears the filter and
            // shows the indicators; other text is trimmed and hides them.
            if (TextUtils.isEmpty(newText)) {

                textAdapter.setList(1, 0);
                textAdapter.getFilter().filter("");
                showIndicator();
            } else {
                textAdapter.setList(1, 0);
                textAdapter.getFilter().filter(newText.trim());
                hideIndicator();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        if (mSearchView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            showIndicator();
        }

        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position,
                            long id) {
        if (noClick)
            return;

        TValueTable item = (TValueTable) parent.getItemAtPosition(position);
        if (item != null) {
            // In groups where isRazdel is true, items with level above 0 either open the browser
            // or scroll the list to that item. Other items open the browser only when their more
            // field holds browse data, and otherwise open the simple info screen.
            if (infogroup != null && infogroup.isRazdel() && item.level > 0) {
                if (item.isBrowseLevel(listTableElement)) {
                    showBrowser(listTableElement, item, getFindText(), null);
                } else {
                    filter(item);
                }
                return;
            }
            if (TBrowserActivity.isBrowseData(item.more))
                showBrowser(listTableElement, item, getFindText(), null);
            else
                showSimpleInfo(item);
        }

    }

    private String getFindText() {
        if (mSearchView != null) {
            return mSearchView.getQuery().toString();
        } else {
            return "";
        }
    }

    private void filter(TValueTable item) {
        if (lv != null && textAdapter != null && item != null) {
            // With an active query, the query is cleared without submitting and setNeedList is
            // used in place of setList.
            if (mSearchView != null && mSearchView.getQuery().length() > 0) {
                mSearchView.setQuery("", false);
                textAdapter.setNeedList(1, lv.getScrollY());
                showIndicator();
            } else
                textAdapter.setList(1, lv.getScrollY());

            // Header views count as list positions, so they are added to the adapter position.
            final int position = textAdapter.getPosition(item) + lv.getHeaderViewsCount();
            // Targets fewer than 20 rows away are scrolled to smoothly, after posting to the list;
            // farther ones jump. For example, with first visible 5 and target 30 the gap is 25, so
            // setSelection is used.
            if (Math.abs(lv.getFirstVisiblePosition() - position) < 20)
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        lv.smoothScrollToPositionFromTop(position, 0);
                    }
                });
            else
                lv.setSelection(position);
        }
    }

    private void showSimpleInfo(TValueTable item) {

        // The selection is stored in the table state before the detail screen starts; the intent
        // carries no extras.
        getTableState().setSelectValue(listTableElement, item);


        Intent intent = new Intent(this, TSimleInfoLayout.class);

        this.startActivity(intent);
        overridePendingTransition(R.anim.show_page, R.anim.hide_page);
    }



    @Override
    public void closeForm() {
        // Set before either branch, so item clicks stay ignored even when only the filter is
        // cleared.
        noClick = true;

        if (isFiltering) {
            clearFilter();
        } else
            super.closeForm();




    }

    private void clearFilter() {
        isFiltering = false;
        if (mSearchView != null) {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
        }
        if (textAdapter != null)
            textAdapter.getFilter().filter("");
    }

    private void showFavorites() {
        if (textAdapter != null) {
            // The search is cancelled only when setList reports true.
            if (textAdapter.setList(0, 0)) {
                cancelSearch();
            }
        }
    }

    private void cancelSearch() {
        if (mSearchView != null && mSearchView.getQuery().length() > 0) {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Remember the list shown at the start of a gesture for moveHorizontal.
            if (textAdapter != null)
                startList = textAdapter.getTekList();

        }

        // The event is passed on to the activity's own onTouchEvent, and its result decides
        // whether the list treats the touch as consumed.
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.searchview_in_menu, menu);



        final MenuItem searchMenu = menu.findItem(R.id.action_searchss);
        mSearchView = (SearchView) searchMenu.getActionView();

        // The action view may be null; the query listener is only set when it exists.
        if (mSearchView != null) {
            mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            setupSearchView(mSearchView);
        }


        return true;
    }

    @Override
    public void changeSelectList(int selectList) {
        showIndicator();
        for (IndicatorView indicator : indicators) {
            // Id 10000 is the favorites indicator: it is visible only while favorites exist and is
            // selected whenever another list is shown.
            if (indicator.getId() == 10000) {
                indicator.setVisibility(textAdapter.favoriteNotEmpty() ? View.VISIBLE : View.GONE);
                indicator.setSelected(selectList != 0);
                continue;
            }
            // Other indicators are selected when their index is at least selectList. For example,
            // selectList 2 selects indicators 2 and 3 but not 1, and selectList 0 selects none.
            indicator.setSelected(selectList != 0 && (selectList <= indicator.getId() - 10000));
        }
    }

    @Override
    public void onChangeFavoriteState(int id, boolean isAdd) {
        // The snackbar link to favorites is offered only when an item is added while a list other
        // than favorites is shown.
        if (isAdd && textAdapter.getTekList() != 0) {
            showSnack(getListView(), R.string.helpAddFavItem, R.string.snackActionGotoFavorite,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFavorites();
                        }
                    });
        }
        favoriteIndicator.setVisibility(textAdapter.favoriteNotEmpty() ? View.VISIBLE : View.GONE);
        showIndicator();
    }

    @Override
    public void onChangeNote(TInfoGroupCode listGroup, TInfoGroupCode noteGroup) {
        showSnack(getListView(), R.string.snackHelpAddToNote,
                R.string.snackActionGotoNote, null);
    }

    @Override
    public void onChangeFavoriteState(TInfoGroupCode aGroup, boolean bIsAdd) {
        if (bIsAdd)
            showSnack(getListView(), R.string.snackHelpAddToMainFavorite,
                    R.string.snackActionGotoNote, null);
    }

    @Override
    public boolean moveHorizontal(int offset) {
        if (textAdapter != null) {
            // For example, startList 2 with offset -1 asks for list 1; the search is cancelled
            // only if the switch succeeds.
            if (textAdapter.setList(startList + offset, 0)) {
                cancelSearch();
                return true;
            }
        }
        return false;
    }

}
