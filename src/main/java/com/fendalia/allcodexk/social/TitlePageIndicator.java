package com.fendalia.allcodexk.social;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Row of page titles over a ViewPager. The titles come from the pager's adapter and follow its
 * changes; a tap on a title selects its page.
 */
public class TitlePageIndicator extends TabLayout implements PageIndicator {

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewPager(ViewPager view) {
        setupWithViewPager(view);
    }

    // The tabs already follow the pager through setupWithViewPager.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
