/*
 * Fragment that shows the entries of the selected group's table in a ListView and decides what a
 * tap on an entry does. onCreateView gets the group from the host activity, loads its table
 * through app(), and builds a TextAndTextAdapter. Two preferences and whether the table has images
 * shape that adapter. onItemClick sends a tap to one of three places: the browser activity, an
 * in-list jump through filter, or a detail screen through showSimpleInfo. All of these share
 * listTableElement.
 */
package com.fendalia.allcodexk.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TSimleInfoLayout;
import com.fendalia.allcodexk.TValueInfos;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.allcodexk.adapters.TextAndTextAdapter;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.activities.TBrowserActivity;
import com.fendalia.allcodexk.ui.views.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class InfoActivityFragment extends TFragment implements AdapterView.OnItemClickListener {
    public TInfoGroupCode infogroup = null;
    public ListView lv = null;
    public boolean isFiltering = false;
    private SearchView mSearchView = null;

    private float sizeSwipeKletka = 10;
    private boolean bstartMove = false;
    private float startX = 0.0f;
    private float startY = 0.0f;
    private int startList = 0;
    private int rightkrai = 100;

    private boolean noClick = false;

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TValueTable t = (TValueTable)parent.getItemAtPosition(position);
        if (t != null) {
            // In a section group, rows with level above 0 act as headings: they either open the
            // browser or scroll the list to that row.
            if (infogroup != null && infogroup.isRazdel() && t.level > 0) {
                if (t.isBrowseLevel(listTableElement)) {
                    act().showBrowser(listTableElement, t, getFindText(), null);
                } else {
                    filter(t);
                }
            } else {
                if (TBrowserActivity.isBrowseData(t.more)) {
                    act().showBrowser(listTableElement, t, getFindText(), null);
                } else {
                    showSimpleInfo(t);
                }
            }

        }
    }


    private String getFindText() {
        return "";
    }

    public TextAndTextAdapter textAdapter;
    public TValueInfos listTableElement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.helptabfragment, container, false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Both flags default to true when the preference has never been saved.
        boolean loadShortInfo = sp.getBoolean("loadShortInfo", true);
        boolean hideLongShortInfo = sp.getBoolean("hideLongShortInfo", true);


        lv = (ListView) rootView.findViewById(android.R.id.list);
        lv.setFastScrollEnabled(true);

        infogroup = act().getSelectGroup();
        // Scales 30 by the screen density, so a density of 2.0 gives 60 pixels for both
        // sizeSwipeKletka and rightkrai.
        sizeSwipeKletka = act().getDensity() * 30;
        rightkrai = (int) sizeSwipeKletka;
        // If there is no group, or no table for it, the list gets no adapter or click listener and
        // shows nothing.
        if (infogroup != null) {
            listTableElement = app().getTable(infogroup);
            if (listTableElement != null) {
                int layout = R.layout.helpnamevalue;
                // Tables that contain images use the row layout with a flag view.
                if (listTableElement.isContainsImage()) {
                    layout = R.layout.helpnamevalueflag;
                }
                textAdapter = new TextAndTextAdapter(act(), layout, listTableElement, act().getDensityParam(), infogroup, loadShortInfo, hideLongShortInfo);

                lv.setAdapter(textAdapter);
                lv.setTextFilterEnabled(true);
                lv.setOnItemClickListener(this);

                showIndicator();
            }
            infogroup.getBackgroundId();
        }

        return rootView;
    }

    List<IndicatorView> indicators = new ArrayList<IndicatorView>();

    private void showIndicator() {
    }

    private void filter(TValueTable t) {
        if (lv == null || textAdapter == null) return;

        // An active search query is cleared first, and setNeedList is used instead of setList, so
        // the jump happens in the unfiltered list.
        if (mSearchView != null && mSearchView.getQuery().length() > 0) {
            mSearchView.setQuery("", false);
            textAdapter.setNeedList(1, lv.getScrollY());
            showIndicator();

        } else {
            textAdapter.setList(1, lv.getScrollY());

        }

        // Adds the header count because adapter positions do not include ListView header rows.
        int i = textAdapter.getPosition(t) + lv.getHeaderViewsCount();
        // Targets within 20 rows of the first visible row get a smooth scroll, posted so it runs
        // after the list refreshes. Farther targets jump at once with setSelection.
        if (Math.abs(lv.getFirstVisiblePosition() - i) < 20) {
            final int gotoPos = i;
            lv.post(new Runnable() {
                @Override
                public void run() {
                    lv.smoothScrollToPositionFromTop(gotoPos, 0);
                }
            });
        } else {

            lv.setSelection(i);
        }
    }

    private void showSimpleInfo(TValueTable bat) {
        // Records the tapped value in the table state before TSimleInfoLayout starts, so the
        // selection is in place when that activity opens.
        act().getTableState().setSelectValue(listTableElement, bat);

        Intent detailIntent = new Intent(getActivity(), TSimleInfoLayout.class);
        startActivity(detailIntent);
    }

}
