/*
 * Keeps a TabLayout of numbered page tabs in step with a page index and forwards the user's tab
 * picks to a listener. reconstructPageTabs rebuilds the tabs when needed and selects the current
 * one. setLayout must run first, or the rebuild only records the index.
 */
package com.fendalia.allcodexk.ui.structure;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutStructure implements TabLayout.OnTabSelectedListener
{
  private TabLayout webPageTabs;
  private OnTabLayoutStructureListener listener;
  public int pageIndex = 0;
  private boolean flagSelectPage = false;

  public interface OnTabLayoutStructureListener{
    public void tabSelect(int position);
  }

  public TabLayoutStructure(){}

  public void setLayout(TabLayout tabLayout)
  {
    webPageTabs = tabLayout;
    webPageTabs.addOnTabSelectedListener(this);
  }

  public void setListener(OnTabLayoutStructureListener listener) {
    this.listener = listener;
  }


  public void reconstructPageTabs(int nCurrentPage, int pages)
  {
    pageIndex = nCurrentPage;
    if (webPageTabs == null)
      return;
    // The flag stops onTabSelected from reporting the programmatic select below back to the
    // listener.
    flagSelectPage = true;
    if (pages <= 1) {
      pageIndex = 0;
      webPageTabs.setVisibility(View.GONE);
    } else
    {
      // At most 100 tabs are built, so with 250 pages a pageIndex of 150 finds no tab and nothing
      // gets selected.
      int countTabs = Math.min(100, pages);
      // Tabs are rebuilt only when the count changes, so updates of the same size keep the
      // existing tabs.
      if (countTabs != webPageTabs.getTabCount()) {
        webPageTabs.removeAllTabs();
        for (int n = 1; n <= countTabs; n++) {
          TabLayout.Tab tab = webPageTabs.newTab();
          tab.setText(String.valueOf(n));
          webPageTabs.addTab(tab);
        }
      }
      webPageTabs.setVisibility(View.VISIBLE);
    }
    TabLayout.Tab tab = webPageTabs.getTabAt(pageIndex);
    if (tab != null)
      tab.select();
    flagSelectPage = false;
  }

  public void tabSelect(){
    tabSelect(pageIndex);
  }

  public void tabSelect(int position){
    if (listener != null)
      listener.tabSelect(position);
  }



  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    if (!flagSelectPage) {
      int position = tab.getPosition();
      // Picking the tab that is already current does not notify the listener.
      if (position != pageIndex)
        tabSelect(position);
    }
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }

  public int getPageIndex() {
    return pageIndex;
  }

  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }
}
