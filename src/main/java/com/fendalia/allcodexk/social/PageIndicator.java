/*
 * Marks a ViewPager page-change listener and adds no members of its own.
 */
package com.fendalia.allcodexk.social;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
