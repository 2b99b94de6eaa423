/*
 * Hosts a swipeable pager of code and note sections, with a title indicator and an options menu
 * that follows the current page. onCreateView builds the adapter and pager, then applies the
 * requested start page. While resumed, the fragment listens on the event bus for sub-directory
 * selection, note creation and renaming, page removal and list resets; on pause it unregisters and
 * saves page changes. Adapter pages are offset by one from pager positions, so getGroup reads the
 * page at position minus one, and getNote falls back to the default note group when the current
 * page is not a note.
 */
package com.fendalia.allcodexk.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.adapters.SectionsPagerAdapter;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.common.bus.updaters.DeleteNoteUpdater;
import com.fendalia.allcodexk.common.bus.updaters.ResetListPagerUpdater;
import com.fendalia.allcodexk.social.TitlePageIndicator;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupStructure;
import com.fendalia.allcodexk.structure.TSelectDirInfo;
import com.fendalia.allcodexk.ui.fragment.dialogs.CreateItemUpdater;
import com.squareup.otto.Subscribe;

public class AllCodesFragment extends TFragment implements ViewPager.OnPageChangeListener {


    /**
     * The page number travels in the arguments under "select_page_num" and is read back in
     * onCreateView; it uses the codes accepted by setPage.
     */
    public static AllCodesFragment newInstance(int pageNum) {
        AllCodesFragment fragment = new AllCodesFragment();
        Bundle args = new Bundle();
        args.putInt("select_page_num", pageNum);
        fragment.setArguments(args);
        return fragment;
    }

    public AllCodesFragment() {
    }

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_allcodes, container,
                false);
        // -4 means no page was requested
        int selectPage = getArguments().getInt("select_page_num",
                -4);
        // Create the adapter that will return a fragment for each of the
        // primary sections
        // of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(app(),
                fragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mSectionsPagerAdapter.setViewPager(mViewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // startPage holds 1 unless setPage ran before the view existed, so an earlier request is
        // applied here. The argument from newInstance is applied afterwards by setPage.
        mViewPager.setCurrentItem(startPage);
        mViewPager.addOnPageChangeListener(this);
        TitlePageIndicator indicator = (TitlePageIndicator) rootView
                .findViewById(R.id.titles);
        indicator.setViewPager(mViewPager);
        LoadProperty();
        busSelectSubDir(null);
        setPage(selectPage);
        createNoteSubscribe(null);
        removePage(null);
        return rootView;
    }

    public void onDetach() {
        super.onDetach();
    }

    public void LoadProperty() {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        boolean bLoadSubLines = prefs.getBoolean("loadSubLinesProp", true);
        // Only a change in the stored value clears the loaded table, so the data is reloaded with
        // the new setting. With no stored value, the setting counts as true.
        if (bLoadSubLines != app().bLoadSubLines) {
            app().bLoadSubLines = bLoadSubLines;
            app().RemoveLoadedTable();
        }

    }

    protected void selectSubDir(TInfoGroupCode parent, TInfoGroupCode info) {
        // The group's list is reloaded before it is added so the new page shows current content;
        // addList returns the pager position of that page.
        info.reloadList(app().densityParam);
        final int pos = mSectionsPagerAdapter.addList(parent, info);
        // The switch is posted rather than done at once, so it runs after the pager has taken in
        // the page just added.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(pos);
            }
        });
    }

    /**
     * Pager position used when the view is built; 1 is the main page.
     */
    private int startPage = 1;

    // -4: nothing to select, -2: main page, -3: notes
    public void setPage(int valuePage) {
        // For example, setPage(-2) stores 1 and selects position 1, while setPage(-4) leaves
        // startPage and the pager untouched.
        if (valuePage == -4) {
            return;
        } else if (valuePage == -2) {
            valuePage = 1;
        }
        startPage = valuePage;
        if (mSectionsPagerAdapter != null) {
            // A value inside the adapter's range selects that page directly. -3 is out of range,
            // so it selects position 0 and opens the notes group as a sub-page of the favorite
            // group.
            if (valuePage >= 0 && valuePage < mSectionsPagerAdapter.getCount()) {
                mViewPager.setCurrentItem(valuePage);
            } else if (app() != null) {
                if (-3 == valuePage) {
                    mViewPager.setCurrentItem(0);
                    selectSubDir(app().densityParam.getFavoriteGroup(), app().densityParam.getNotesGroup());
                }
            }
        }
    }

    public boolean setPrevPage() {
        if (mViewPager == null || mSectionsPagerAdapter == null)
            return false;
        int pos = mViewPager.getCurrentItem() - 1;
        // Going back stops at position 1, so position 0 is never reached through this method;
        // false tells the caller nothing was done.
        if (pos >= 1	&& pos < mSectionsPagerAdapter.getCount()) {
            mViewPager.setCurrentItem(pos);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a change made on the settings screen.
        LoadProperty();
        // Registered only while resumed, so bus events posted while paused are not delivered here.
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.unregister(this);
        if (mSectionsPagerAdapter != null) {
            // Changes on the pages are saved each time the fragment leaves the foreground.
            mSectionsPagerAdapter.saveChangeOnPages();
        }
    }

    @Subscribe
    public void busSelectSubDir(TSelectDirInfo selectDir) {
        if (selectDir != null) {
            selectSubDir(selectDir.parent, selectDir.info);
        }
    }

    @Subscribe
    public void	removePage(DeleteNoteUpdater deleteInfo) {
        if (deleteInfo != null && mSectionsPagerAdapter != null) {
            mSectionsPagerAdapter.removePage(deleteInfo.info);
        }
    }

    @Subscribe
    public void createNoteSubscribe(CreateItemUpdater em) {
        if (em == null) {
            return;
        }
        // Types 1 and 2 add a note to the current or default note group, as a plain note or as a
        // note directory. Types 3 and 4 both rename the item recorded by getSelectItemGroup, which
        // DummySectionFragment sets before opening the edit dialog, but only when that item is a
        // note. Each path posts noteUpdater so the list pages refresh.
        switch (em.getTypeDialog()) {
            case 1: {//Add simple note update
                getNote().AddNote(app().densityParam, em.getAlias(), false);
                BusProvider.post(BusProvider.noteUpdater);
            }
            break;
            case 2: {//Add note dir update
                getNote().AddNote(app().densityParam, em.getAlias(), true);
                BusProvider.post(BusProvider.noteUpdater);
            }
            break;
            case 3: {
                if (app() != null) {
                    TInfoGroupCode selItem = app().densityParam.getSelectItemGroup();
                    if (selItem != null && selItem.isNote()) {
                        selItem.setAlias(em.getAlias());
                        selItem.isChange = true;
                        selItem.saveJsonInfo(app().densityParam);
                        BusProvider.post(BusProvider.noteUpdater);
                    }
                }
            }
            break;
            case 4: {//Edit name update
                if (app() != null) {
                    TInfoGroupCode selItem = app().densityParam.getSelectItemGroup();
                    if (selItem != null && selItem.isNote()) {
                        selItem.setAlias(em.getAlias());
                        selItem.isChange = true;
                        selItem.saveJsonInfo(app().densityParam);
                        BusProvider.post(BusProvider.noteUpdater);
                    }
                }
            }
            break;
        }
    }

    @Subscribe
    public void changeListPager(ResetListPagerUpdater em) {
        if (mSectionsPagerAdapter != null) {
            // Any ResetListPagerUpdater rebuilds the adapter's list from the application state;
            // the event's content is not read.
            mSectionsPagerAdapter.updateList(app());
        }
    }

    @Override
    public void onPageScrollStateChanged(int status) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // The menu depends on the current page, so it is rebuilt whenever a page is selected.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.all_menu, menu);
        TInfoGroupStructure gr = getGroup();
        if (gr != null) {
            // Note actions appear only on note pages, and the default-note icon is filled when
            // this page is the default note group. Search is hidden on real directories and on
            // note pages.
            menu.setGroupVisible(R.id.groupNote, gr.isNote());
            MenuItem menuNoteAsDefault = menu.findItem(R.id.menuNoteAsDefault);
            if (menuNoteAsDefault != null) {
                if (gr == app().densityParam.getSelectNoteGroup()) {
                    menuNoteAsDefault.setIcon(R.drawable.ic_default_notes_select_24dp);
                } else {
                    menuNoteAsDefault.setIcon(R.drawable.ic_default_notes_24dp);
                }
            }
            menu.setGroupVisible(R.id.groupSearch,
                    !(gr.isRealDir() || gr.isNote()));
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        switch (i) {
            case R.id.menuAddNote: {
                // Creating a note needs file write permission. Without it the permission dialog is
                // shown, and the item still counts as handled.
                if (hasFileWritePermission()) {
                    createNote(getNote(), getString(R.string.newNoteAlias), true);
                } else {
                    showPermissionDialog();
                }
            }
            return true;
            case R.id.menuAddTextNote: {
                if (hasFileWritePermission()) {
                    createNote(getNote(), getString(R.string.newTextNoteAlias), false);
                } else {
                    showPermissionDialog();
                }
            }
            return true;
            case R.id.menuSearch:
                act().showSearch();
                return true;
            case R.id.menuNoteAsDefault: {
                app().densityParam.setSelectNoteGroup(getGroup());
                // The icon is set directly here; the next menu rebuild recomputes it from the
                // default note group.
                item.setIcon(R.drawable.ic_default_notes_select_24dp);
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    public TInfoGroupCode getGroup() {
        if (mSectionsPagerAdapter != null && mViewPager != null)
            return mSectionsPagerAdapter.getPage(mViewPager.getCurrentItem() - 1);
        return TInfoGroupCode.NONE;
    }

    //current selected NoteDir or default notedir
    public TInfoGroupCode getNote() {
        TInfoGroupCode current = getGroup();
        if (current != null && current.isNote()) {
            return current;
        }
        return app().densityParam.getSelectNoteGroup();
    }
}
