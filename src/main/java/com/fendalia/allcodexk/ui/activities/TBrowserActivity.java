/*
 * Shows the entry currently selected in a SelectTableState inside a WebView, choosing how to load
 * it from the prefix of the entry's more string and splitting long text into pages that appear as
 * tabs. onCreate reads preferences and wires the tab layout, whose tabSelect(int) callback runs
 * Load for the chosen page. Gestures reported through ITouchCommandListener drive the rest: a
 * swipe from the left edge closes, a horizontal two-finger swipe steps back or forward but only
 * updates the title, and lifting the finger then loads page 0 of the new entry. Pinch zoom changes
 * the default font size, which onStop saves. Any back or forward step makes the activity return
 * RESULT_OK instead of RESULT_CANCELED.
 */
package com.fendalia.allcodexk.ui.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.tabs.TabLayout;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.allcodexk.common.files.loader.HtmlConstructor;
import com.fendalia.allcodexk.gestures.ITouchCommandListener;
import com.fendalia.allcodexk.gestures.TTouchCommand;
import com.fendalia.allcodexk.structure.SelectTableState;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.ui.structure.TabLayoutStructure;

public class TBrowserActivity extends AllActivity
        implements View.OnTouchListener, ITouchCommandListener, TabLayoutStructure.OnTabLayoutStructureListener
{

    /**
     * Stays None unless getTableState() returns a non-null state in onCreate; every load and
     * navigation step reads or moves its selection.
     */
    private SelectTableState tableState = SelectTableState.None;
    /**
     * The entry last read from tableState; Load, setTitleForm and the navigation methods overwrite
     * it, and onCreateOptionsMenu uses it for the back and next item visibility.
     */
    private TValueTable bat;
    /**
     * Reset to RESULT_CANCELED in onCreate, so an activity closed without stepping to another
     * entry reports a cancel.
     */
    private int result;
    /**
     * The defaults of 100 apply only when no WebView is found; otherwise onCreate sets
     * sizeSwipeKletka to 30 density-scaled pixels and rightkrai to twice that.
     */
    private float rightkrai = 100, sizeSwipeKletka = 100;
    private TTouchCommand touchCommand;
    /**
     * Applied to the WebView truncated to int; clamped to 2..72 when read from preferences but to
     * 8..72 while zooming.
     */
    private float tekZoomFont = 16;

    private boolean bInvertScroll = false;

    /**
     * Set by OnZoom so that onStop writes the font size to preferences only after it actually
     * changed.
     */
    private boolean bChangeZoomFont = false;

    private WebView myBrowser;

    /**
     * False after setTitleForm shows an entry that has not been loaded yet; startLoad loads only
     * in that case, so a finger lift without a swipe does not reload.
     */
    private boolean flagLoadBat = true;

    /**
     * Load skips its work when the selected entry is this same object and the page index is
     * unchanged; the comparison is by reference.
     */
    private TValueTable lastLoadBat = null;

    private TabLayoutStructure tabLayoutStructure = new TabLayoutStructure();

    private MenuItem backItem = null, nextItem = null;

    private HtmlConstructor htmlConstructor = new HtmlConstructor();

    /**
     * Set only when the saved scroll fraction is above zero; onPageFinished clears it.
     */
    private boolean mHasToRestoreState = false;

    private float mProgressToRestore;

    /**
     * Number of lines per tab; replaced by the "pageSize" preference only when that parses as an
     * integer from 100 to 5000.
     */
    private int pageSize = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browserlayout);

        // The search text comes from the "findText" intent extra, with an empty string when
        // absent, and is handed to htmlConstructor before any page is built.
        String findText = null;
        if (getIntent() != null)
        {
            findText = getIntent().getStringExtra("findText");
        }
        if (findText == null)
        {
            findText = "";
        }

        SelectTableState selTable = getTableState();
        if (selTable != null)
        {
            tableState = selTable;
        }


        // Scroll fraction and page index come back under the same keys onSaveInstanceState writes;
        // the page index is set before the tab layout is attached and selected below.
        if(savedInstanceState!=null) {
            mProgressToRestore = savedInstanceState.getFloat("key_scroll_position", 0.0f);
            if (mProgressToRestore > 0.0f)
            {
                mHasToRestoreState = true;
            }
            tabLayoutStructure.setPageIndex(savedInstanceState.getInt("PAGER_PAGE", 0));
        }

        htmlConstructor.changeFindArray(findText);
        result = RESULT_CANCELED;

        setupHomeBtn();
        // An exception while reading preferences keeps whatever values were already read and the
        // defaults for the rest.
        try
        {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);

            bInvertScroll = prefs.getBoolean("invertScrollArticle"
                    , bInvertScroll);
            tekZoomFont = prefs.getFloat("browserZoomFont", tekZoomFont
            );

            // A stored size of 100 becomes 72 and a stored 1 becomes 2.
            if (tekZoomFont < 2)
            {
                tekZoomFont = 2;
            } else if (tekZoomFont > 72)
            {
                tekZoomFont = 72;
            }

            // The page size is stored as a string; "abc" or "50" both leave the default 500.
            String sz = prefs.getString("pageSize", null);
            if (sz != null)
            {
                try
                {
                    int newSize = Integer.parseInt(sz);
                    if (newSize >= 100 && newSize <= 5000)
                    {
                        pageSize = newSize;
                    }
                } catch (NumberFormatException ignore)
                {
                }
            }
        }
        catch (Exception ex)
        {
        }

        // TTouchCommand receives this activity, which implements ITouchCommandListener through
        // OnMove, OnZoom, OnTwoMouse and OnUp.
        touchCommand = new TTouchCommand(this);

        tabLayoutStructure.setLayout((TabLayout) findViewById(R.id.webPageTabs));
        tabLayoutStructure.setListener(this);

        myBrowser = findViewById(R.id.webView1);

        // Without the WebView nothing else is wired, and Load and setTitleForm return early.
        if (myBrowser != null)
        {
            // Load sets utf-8 again for each entry because a file: entry can replace the default
            // encoding.
            myBrowser.getSettings().setDefaultTextEncodingName("utf-8");
            myBrowser.getSettings().setDefaultFontSize((int) tekZoomFont);

            myBrowser.setWebViewClient(new myWebViewClient());
            myBrowser.setOnTouchListener(this);

            // With density 2 this gives a swipe cell of 60 pixels and a right edge of 120.
            sizeSwipeKletka = 30 * getDensity();
            rightkrai = 2 * sizeSwipeKletka;

            // onCreate never calls Load itself; content appears once tabLayoutStructure reports a
            // page to tabSelect(int).
            tabLayoutStructure.tabSelect();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // calculateProgression yields the scrolled fraction of the content, restored in onCreate
        // as mProgressToRestore.
        outState.putFloat("key_scroll_position", calculateProgression(myBrowser));
        outState.putInt("PAGER_PAGE", tabLayoutStructure.getPageIndex());
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // apply writes the preference asynchronously; the flag is cleared so a second stop without
        // zooming writes nothing.
        if (bChangeZoomFont)
        {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = prefs.edit();

            edit.putFloat("browserZoomFont", tekZoomFont);
            edit.apply();
            bChangeZoomFont = false;
        }
    }

    /**
     * Shows the selected entry's title and back/next items without loading it, and clears
     * flagLoadBat so the next finger lift loads it; the title is blanked first, so a null entry or
     * an exception leaves it empty.
     */
    public void setTitleForm()
    {
        setTitle("");

        flagLoadBat = false;
        if (myBrowser == null)
        {
            return;
        }
        try
        {
            bat = tableState.getSelectValue();

            if (bat != null)
            {
                setTitle(bat.descriptions);

                SetElementVisible(backItem, !bat.isFirstElement());
                SetElementVisible(nextItem, !bat.isLastElement());
            }

        } catch (Exception ignored)
        {

        }

    }

    /**
     * Called from OnUp; loads page 0 only after setTitleForm has shown an entry that was not
     * loaded.
     */
    public void startLoad()
    {
        if (!flagLoadBat)
        {
            flagLoadBat = true;
            tabLayoutStructure.tabSelect(0);
        }
    }

    /**
     * Chooses the loader by prefix: "uri:" loads the rest as a URL, "file:" loads a constructed
     * file path, "text:" pages the lines from line to endLine, "subtext:" hands the rest to
     * generateMultiPartFile, and "full:" pages all loaded lines; only the two paged forms give
     * more than one tab.
     */
    public void Load(int pageIndex)
    {
        if (myBrowser == null)
        {
            return;
        }
        try
        {
            bat = tableState.getSelectValue();
            if (bat == lastLoadBat && tabLayoutStructure.getPageIndex() == pageIndex)
            {
                return;
            }

            // The replacer must be set before any HTML is generated for this entry.
            htmlConstructor.setReplacer(tableState.getReplacer());

            // Recorded before loading so the catch below can clear it if loading throws.
            lastLoadBat = bat;
            if (bat != null)
            {
                htmlConstructor.changeGlobalNewestLine(bat);

                myBrowser.getSettings().setDefaultTextEncodingName("utf-8");
                setTitle(bat.descriptions);

                SetElementVisible(backItem, !bat.isFirstElement());
                SetElementVisible(nextItem, !bat.isLastElement());

                int tabsCount = 1;
                // substring(4) drops the "uri:" prefix.
                if (bat.more.startsWith("uri:"))
                {
                    myBrowser.loadUrl(bat.more.substring(4));
                } else
                {
                    // With no selected group nothing is loaded, but the tabs are still rebuilt
                    // with a count of 1.
                    TInfoGroupCode selectGroup = getSelectGroup();

                    if (selectGroup != null)
                    {
                        String fileCss = selectGroup.getCss(getDensityParam());
                        String fileName = TInfoGroupObject.extractFileNameFromMore(bat.more);

                        if (bat.more.startsWith("file:"))
                        {
                            String encoding = TInfoGroupObject.extractEncodingFromMore(bat.more);
                            // When the entry names an encoding it becomes the WebView default
                            // before the file loads; otherwise the utf-8 set above stays.
                            if (!encoding.isEmpty())
                            {
                                myBrowser.getSettings().setDefaultTextEncodingName(encoding);

                                myBrowser.loadUrl("file:///" + TInfoGroupObject.ConstructPath(selectGroup, fileName, getDensityParam()));
                            } else
                            {
                                myBrowser.loadUrl("file:///" + TInfoGroupObject.ConstructPath(selectGroup, fileName, getDensityParam()));
                            }
                        } else
                        {
                            String fullPath = null;

                            if (bat.more.startsWith("text:"))
                            {
                                int n = bat.endLine - bat.line - 1;
                                tabsCount = (n / pageSize) + 1;

                                fullPath = TInfoGroupObject.ConstructPath(selectGroup, fileName, getDensityParam());

                                String html = htmlConstructor.generatePartFile(bat, fullPath, bat.line + (pageIndex * pageSize)
                                        , Math.min(bat.endLine, bat.line + (pageIndex + 1) * pageSize), fileCss
                                        , selectGroup.getEncoding(fullPath), true, pageIndex == 0);
                                if (html != null)
                                    myBrowser.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);

                            } else if (bat.more.startsWith("subtext:"))
                            {
                                fullPath = TInfoGroupObject.ConstructPath(selectGroup, fileName, getDensityParam());

                                // substring(8) drops the "subtext:" prefix; the generated page is
                                // not split into tabs.
                                String html = htmlConstructor.generateMultiPartFile(bat,fullPath,bat.more.substring(8)
                                        ,fileCss,selectGroup.getEncoding(fullPath),true);
                                if (html != null)
                                    myBrowser.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
                            } else if (bat.more.startsWith("full:"))
                            {
                                fullPath = TInfoGroupObject.ConstructPath(selectGroup, fileName, getDensityParam());

                                // The entry's lines are loaded here if needed, so getLinesCount
                                // below counts them.
                                HtmlConstructor.loadDataIfNeed(bat, fullPath, selectGroup.getEncoding(fullPath));

                                int n = bat.getLinesCount();
                                // 1000 lines give (999 / 500) + 1 = 2 tabs, 1001 lines give 3, and
                                // 0 lines give 1 because -1 / 500 truncates to 0.
                                tabsCount = (n - 1) / pageSize + 1;

                                // Page 1 of 1000 lines covers 500 up to min(1000, 1000); unlike
                                // the text: case, line indices here start at 0.
                                String html = htmlConstructor.generatePartFile(bat, fullPath,  pageSize * pageIndex
                                        , Math.min(n, (pageIndex + 1) * pageSize), fileCss
                                        , selectGroup.getEncoding(fullPath), false, pageIndex == 0);
                                if (html != null)
                                    myBrowser.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
                            }
                        }
                    }
                }
                // Runs for every non-null entry, so URL and file entries reset the tabs to a
                // single page.
                tabLayoutStructure.reconstructPageTabs(pageIndex, tabsCount);
            }
        }
        catch (Exception ignored) {
            // a load that throws is tried again on the next call
            lastLoadBat = null;
        }
    }

    /**
     * Scrolling 1500 pixels with the view at top 0 and content height 3000 gives 0.5.
     */
    private float calculateProgression(WebView content){
        float positionTopView = content.getTop();
        float contentHeight = content.getContentHeight();
        float currentScrollPosition = content.getScrollY()-positionTopView;
        return currentScrollPosition/contentHeight;
    }

    private void SetElementVisible(MenuItem item, boolean flag)
    {
        if (item != null)
        {
            item.setVisible(flag);
        }
    }

    /**
     * A static test for the prefixes Load recognises plus any string starting with "http", which
     * also matches "https".
     */
    public static boolean isBrowseData(String s)
    {
        return s.startsWith("uri:") || s.startsWith("full:") ||
                s.startsWith("subtext:") || s.startsWith("text:") ||
                s.startsWith("file:") || s.startsWith("http");
    }

    @Override
    public void tabSelect(int page)
    {
        // Callback from tabLayoutStructure; Load returns early when this entry and page are
        // already shown.
        Load(page);
    }

    @Override
    public void onBackPressed()
    {
        // Goes through closeForm so the result code is set before the activity finishes.
        closeForm();
    }

    @Override
    public void closeForm()
    {
        setResult(result);
        super.closeForm();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Menu navigation passes true so the new entry loads at once through tab 0; every item,
        // including unknown ones, is reported as handled.
        switch (item.getItemId())
        {
            case R.id.backItem:
                SelectBack(true);

                return true;
            case R.id.nextItem:
                SelectNext(true);

                return true;
            case android.R.id.home:
                closeForm();
                return true;
        }

        return true;
    }

    private void SelectBack(boolean immediate)
    {
        bat = tableState.getBackValue();
        // Any navigation sets the activity result to RESULT_OK, which closeForm passes to setResult.
        result = RESULT_OK;
        // Swipe navigation passes false so only the title changes and the load waits for the
        // finger lift in OnUp.
        if (immediate)
        {
            tabLayoutStructure.tabSelect(0);
        } else
        {
            setTitleForm();
        }
    }

    private void SelectNext(boolean immediate)
    {
        bat = tableState.getNextValue();
        result = RESULT_OK;
        if (immediate)
        {
            tabLayoutStructure.tabSelect(0);
        } else
        {
            setTitleForm();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.browsemenu, menu);

        // The items are kept so Load and setTitleForm can toggle them later; they are updated here
        // too because an entry may already be loaded when the menu is created.
        backItem = menu.findItem(R.id.backItem);
        nextItem = menu.findItem(R.id.nextItem);

        if (bat != null)
        {
            SetElementVisible(backItem, !bat.isFirstElement());
            SetElementVisible(nextItem, !bat.isLastElement());
        }

        return true;
    }

    @Override

    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true consumes the event so the WebView does not scroll; otherwise the WebView
        // handles it.
        if (touchCommand.touchEvent(event))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean OnMove(float startX, float startY, MotionEvent e, float prevX, float prevY)
    {
        // Once a vertical drift beyond sizeSwipeKletka cancels the move, later moves of the same
        // gesture are ignored.
        if (!touchCommand.isStartMove())
        {
            return false;
        }
        if (Math.abs(startY - e.getY()) > sizeSwipeKletka)
        {
            touchCommand.falseStartMove();
            return false;
        }

        // With density 2, a move starting left of x 60 closes the activity once it passes x 120;
        // starting elsewhere, a leftward drift beyond 60 pixels cancels the gesture.
        if (startX < sizeSwipeKletka)
        {
            if (e.getX() > rightkrai)
            {
                closeForm();
                return true;
            }
        } else
        {
            if (e.getX() - startX < -sizeSwipeKletka)
            {
                touchCommand.falseStartMove();
            }
        }

        return false;
    }


    @Override
    public boolean OnZoom(float centerX, float centerY, float diffPix, float totalZoom)
    {
        // Growth is proportional to the current size: size 16, diffPix 60 and sizeSwipeKletka 60
        // give 16 + 960 / 600 = 17.6, applied as 17.
        tekZoomFont = tekZoomFont + (diffPix * tekZoomFont / (sizeSwipeKletka * 10));
        if (tekZoomFont < 8)
        {
            tekZoomFont = 8;
        } else if (tekZoomFont > 72)
        {
            tekZoomFont = 72;
        }
        bChangeZoomFont = true;
        myBrowser.getSettings().setDefaultFontSize((int) tekZoomFont);
        return true;
    }


    @Override
    public boolean OnTwoMouse(float oldCenterX, float oldCenterY, float diffX, float diffY, float centerX, float centerY)
    {
        if (!touchCommand.isStartMove())
        {
            return false;
        }

        // Two fingers moving vertically more than one swipe cell abandon the gesture.
        if (Math.abs(oldCenterY - centerY) > sizeSwipeKletka)
        {
            touchCommand.falseStartMove();
            return false;
        }

        // A leftward move beyond one cell steps forward, or back when bInvertScroll is set;
        // resetting the start center to the current x lets one long swipe step several entries.
        if (centerX - oldCenterX < -sizeSwipeKletka)
        {
            if (bInvertScroll)
            {
                SelectBack(false);
            } else
            {
                SelectNext(false);
            }
            touchCommand.setStartCenter(centerX, oldCenterY, true);
            return true;
        } else if (centerX - oldCenterX > sizeSwipeKletka)
        {
            if (bInvertScroll)
            {
                SelectNext(false);
            } else
            {
                SelectBack(false);
            }
            touchCommand.setStartCenter(centerX, oldCenterY, true);
            return true;
        }

        return false;
    }


    @Override
    public boolean OnUp(MotionEvent e)
    {
        // Loads the entry that a two-finger swipe selected; returning false leaves the event to
        // further handling.
        startLoad();
        return false;
    }

    private class myWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return handleUri(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Used from API level 24, where the URL comes from the request; both overloads share
            // handleUri.
            return handleUri(view, request.getUrl());
        }

        private boolean handleUri(final WebView webView, final Uri uri)
        {
            final String full_url = uri.toString();
            // Links with the "caption:" scheme only set the title to their decoded text. All other
            // URLs load in this same WebView, and returning true keeps them from leaving it.
            if (full_url.startsWith("caption:"))
            {
                setTitle(uri.getSchemeSpecificPart());
            } else
            {
                webView.loadUrl(full_url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
                // The flag is cleared on the first finished page after a restore, so later page
                // loads do not see it.
                if (mHasToRestoreState)
                {
                    mHasToRestoreState = false;
                }
            super.onPageFinished(view, url);
        }
    }
}
