package com.fendalia.allcodexk.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendalia.allcodexk.AllCodeApplication;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.fragment.DummySectionFragment;
import com.fendalia.allcodexk.ui.fragment.TFragment;

import java.util.List;

/**
 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private List<TInfoGroupCode> listPages = null;
    public int additingPageCount = 1;
    private TDensityParam densityParam;
    private ViewPager mViewPager;

    public SectionsPagerAdapter(AllCodeApplication app, FragmentManager fm) {
        super(fm);
        densityParam = app.densityParam;
        listPages = app.listPages;
    }

    public void updateList(AllCodeApplication app) {
        listPages = app.listPages;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment dsf = new DummySectionFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", position - additingPageCount);
        dsf.setArguments(args);
        return dsf;
    }

    @Override
    public int getItemPosition(Object object) {
        DummySectionFragment page = (DummySectionFragment) object;
        return page.infoGroup == getPage(page.getArguments().getInt("section_number")) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return listPages.size() + additingPageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < additingPageCount)
            if (position == 0)
                return densityParam.getFavoriteGroup().alias();
        return listPages.get(position - additingPageCount).alias();
    }

    /**
     * Opens newGroup as a page and returns its pager position. An already open group returns its
     * existing position, and the favorite group returns 0. Otherwise every page after the source
     * page is saved and removed before newGroup is appended, so a new page replaces the forward
     * history. From the favorite page, the start page (listPages index 0) stays: it is the main
     * page, below which setPrevPage never steps.
     */
    public int addList(TInfoGroupCode fromGroup, TInfoGroupCode newGroup) {
        TInfoGroupCode favoriteList = densityParam.getFavoriteGroup();
        if (newGroup == favoriteList)
            return 0;

        int pos = listPages.indexOf(newGroup);
        if (pos >= 0)
            return pos + additingPageCount;

        int oldPos;
        if (densityParam.getFavoriteGroup() != fromGroup)
            oldPos = listPages.indexOf(fromGroup);
        else
            oldPos = 0;

        // drop and save every page after the source page
        if (oldPos >= 0) {
            while (listPages.size() > (oldPos + 1)) {
                TInfoGroupCode group = listPages.remove(oldPos + 1);
                group.saveJsonInfo(densityParam);
            }
        }
        listPages.add(newGroup);
        notifyDataSetChanged();
        // setViewPager must have been called first; the fragment at the new last position is
        // created here so it can be told it is selected.
        Object fragment = instantiateItem(mViewPager, getCount() - 1);
        ((TFragment) fragment).OnSelectFragment();
        return getCount() - 1;
    }

    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    /**
     * Indices are listPages indices; negative ones mean the favorite page, and values past the end
     * give TInfoGroupCode.NONE.
     */
    public TInfoGroupCode getPage(int pageNum) {
        if (pageNum >= 0 && pageNum < listPages.size())
            return listPages.get(pageNum);
        else if (pageNum < 0)
            return densityParam.getFavoriteGroup();
        else
            return TInfoGroupCode.NONE;
    }

    public void removePage(TInfoGroupCode group) {
        if (listPages.remove(group)) {
            notifyDataSetChanged();
        }
    }

    public void saveChangeOnPages() {
        for (TInfoGroupCode group: listPages) {
            group.saveJsonInfo(densityParam);
        }
    }
}
