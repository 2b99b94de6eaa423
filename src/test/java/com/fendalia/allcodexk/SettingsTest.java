/*
 * Drives the launcher's settings screen end to end and checks what the other screens do
 * afterwards. Each test starts from a freshly set-up MainActivity. The helpers open the settings
 * or the code's article list by firing the launcher's own action, build the next started activity
 * from the intent it recorded, and idle the main looper so posted work has run before anything is
 * asserted. Preference rows are tapped through the fragment's laid-out RecyclerView. Restore
 * results are read back from the latest dialog and from files on disk.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.ui.activities.MainActivity;
import com.fendalia.allcodexk.ui.activities.TBrowserActivity;
import com.fendalia.allcodexk.ui.activities.TInfoActivity;
import com.fendalia.allcodexk.ui.activities.TSettingsActivity;
import com.fendalia.kosmembers.helpers.DeviceHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings screen as a user reaches it from the launcher's menu: the preferences and their
 * readers, restoring the content, and the screen's own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Alias of the root-list group that every test opens; TestContent.group throws when no group
     * carries it.
     */
    private static final String BLAG = "Кодекс о благоустройстве поселений";

    private AllCodeApplication app;
    /**
     * Kept as a controller so a test can pause and resume the launcher, not just read the
     * activity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startApp() {
        // Grants storage and clears bus registrations left by earlier tests before the launcher is
        // built.
        app = TestContent.app();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what setup posted to the main looper, so the launcher's start work is done before
        // any test step.
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private TSettingsActivity openSettings() {
        // Clicking the menu item only records the started intent; building TSettingsActivity from
        // that intent is what creates the screen.
        shadowOf(main.get()).clickMenuItem(R.id.menuSettings);
        TSettingsActivity settings = Robolectric.buildActivity(TSettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Taps the row of the preference whose title is the given string on the settings screen. */
    private static void tapPreference(TSettingsActivity settings, int titleId) {
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.preferencesFragment)).getListView();
        // RecyclerView creates its child rows only on layout, so the list is measured and laid out
        // at 1080x1920 first. Only rows that fit in that area can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String title = settings.getString(titleId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(android.R.id.title);
            // The first laid-out row whose title matches is clicked. The looper is then idled so
            // the preference change, and any dialog it opens, has run before the caller checks it.
            if (row != null && title.equals(row.getText().toString())) {
                list.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference row " + title);
    }

    /** Opens the code's article list as the launcher does (AllActivity.showInfo). */
    private TInfoActivity openInfo() {
        // showInfo only records the started intent; the list exists once TInfoActivity is built
        // from it.
        main.get().showInfo(TestContent.group(app, BLAG));
        TInfoActivity info = Robolectric.buildActivity(TInfoActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return info;
    }

    /** The short-info line of the row "Статья 3" (the one article whose text has fines). */
    private static int shortInfoOfArticle3(TInfoActivity info) {
        ListView list = info.findViewById(android.R.id.list);
        // ListView also creates rows only on layout, hence the same fixed-size measure and layout
        // before searching.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_and_text_id_text);
            // Matching by prefix returns the first row whose text starts with that label. The
            // caller inspects the visibility of that row's shortInfo view.
            if (text != null && text.getText().toString().startsWith("Статья 3"))
                return list.getChildAt(i).findViewById(R.id.shortInfo).getVisibility();
        }
        throw new AssertionError("no row Статья 3");
    }

    /** A finger drawn from the screen's left edge to its middle. */
    private static void swipeFromEdge(TInfoActivity info) {
        // Down at x=5, a few pixels from the left edge, moved to x=600 50 ms later and lifted
        // after another 10 ms, all at y=500: a fast horizontal drag starting at the edge.
        long t = SystemClock.uptimeMillis();
        info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 500, 0));
        info.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, 500, 0));
        info.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 600, 500, 0));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void confirmRestore(TSettingsActivity settings) {
        tapPreference(settings, R.string.prefResetFiles);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the content set in quotes after the fixed question; its positive
        // button starts the restore.
        assertEquals(settings.getString(R.string.textrestorebookalert) + " \"Кодексы РФ\"?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void preferencesKeepTheCodeDefaultsAndChangeTheScreensThatReadThem() {
        // With the defaults, article 3's short-info line is shown and an edge swipe finishes the
        // article list.
        TInfoActivity before = openInfo();
        assertEquals(View.VISIBLE, shortInfoOfArticle3(before));
        swipeFromEdge(before);
        assertTrue(before.isFinishing());

        TSettingsActivity settings = openSettings();
        // getAll must equal exactly these seven entries. An extra stored key, or a value saved
        // with another type, fails the assertion; pageSize is stored as a string.
        Map<String, Object> defaults = new HashMap<>();
        for (String key : new String[]{"indexInfoFile", "loadSubLinesProp", "loadShortInfo",
                "hideLongShortInfo", "backSwipe"})
            defaults.put(key, true);
        defaults.put("invertScrollArticle", false);
        defaults.put("pageSize", "500");
        assertEquals(defaults, prefs().getAll());

        // Each tap flips one switch. Afterwards loadShortInfo reads false, and a newly opened list
        // hides the short-info line and ignores the edge swipe.
        tapPreference(settings, R.string.prefLoadShortInfo);
        tapPreference(settings, R.string.prefBackSwipe);
        assertFalse(prefs().getBoolean("loadShortInfo", true));
        TInfoActivity after = openInfo();
        assertEquals(View.GONE, shortInfoOfArticle3(after));
        swipeFromEdge(after);
        assertFalse(after.isFinishing());
    }

    @Test
    public void changedLoadSubLinesDropsTheLoadedTablesOnReturn() {
        // Opening the list leaves exactly one loaded table in app.values.
        openInfo();
        assertEquals(1, app.values.size());
        tapPreference(openSettings(), R.string.prefLoadSubLines);
        // Pausing and resuming the launcher is the point at which the test expects the changed
        // preference to have emptied app.values.
        main.pause().resume();
        assertEquals(0, app.values.size());
        assertEquals(View.GONE, shortInfoOfArticle3(openInfo()));
    }

    @Test
    public void pageSizeOutOfRangeFallsBackTo500() throws Exception {
        // Appending 600 short lines makes the full text long enough for the page count to depend
        // on pageSize.
        File text = new File(TestContent.group(app, BLAG).getFullPath(app.densityParam), "kodeks_blag.txt");
        try (FileWriter w = new FileWriter(text, true)) {
            for (int i = 0; i < 600; i++)
                w.write("строка " + i + "\n");
        }
        // Each pair is a stored pageSize and the expected tab count. If each tab is one page, 100
        // giving 7 means the text has 601 to 700 lines. The out-of-range values 50 and 6000 expect
        // the 2 tabs that 500 gives for that length.
        String[][] cases = {{"100", "7"}, {"50", "2"}, {"6000", "2"}};
        for (String[] c : cases) {
            // commit writes synchronously, so the new value is stored before the list is opened.
            prefs().edit().putString("pageSize", c[0]).commit();
            TInfoActivity info = openInfo();
            ListView list = info.findViewById(android.R.id.list);
            list.performItemClick(null, 1, 0); // "Весь текст"
            // The item click records an intent for BrowseListActivity; building it lays the text
            // out into tabs.
            BrowseListActivity browser = Robolectric.buildActivity(BrowseListActivity.class,
                    shadowOf(info).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            TabLayout tabs = browser.findViewById(R.id.webPageTabs);
            // The stored pageSize is the failure message, so a failing case names itself.
            assertEquals(c[0], Integer.parseInt(c[1]), tabs.getTabCount());
        }
    }

    @Test
    public void restoreFromSettingsUnpacksTheContentAgainAndAsksToRestart() throws Exception {
        File text = new File(TestContent.group(app, BLAG).getFullPath(app.densityParam), "kodeks_blag.txt");
        // Deleting the unpacked text shows whether the restore writes the content back.
        assertTrue(text.delete());
        // A file in a nested folder under the content list is expected to be gone after the
        // restore.
        File stale = new File(TInfoGroupObject.getContentListPath(app), "ab/cd/stale.txt");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        // The index file is expected not to survive the restore either.
        File index = new File(TInfoGroupObject.getIndexPath(app), "indexfiles.dat");
        index.getParentFile().mkdirs();
        index.createNewFile(); // the start's indexing may have written it already
        assertTrue(index.isFile());

        confirmRestore(openSettings());

        assertTrue(text.isFile());
        assertFalse(stale.exists());
        assertFalse(index.exists());
        // With nothing in the log no e-mail offer lies above the restart question.
        assertEquals(app.getString(R.string.completerestorebookalert), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void restoreWithErrorsOffersTheLogByMailAboveTheRestartQuestion() throws Exception {
        // A plain file where the icons' folder goes makes the icon restore fail.
        File icons = new File(TInfoGroupObject.getIconPath(app), "def");
        // File.delete fails on a non-empty directory, so the folder's files are removed first. A
        // plain file then takes the folder's name.
        for (File f : icons.listFiles())
            f.delete();
        assertTrue(icons.delete() && icons.createNewFile());

        confirmRestore(openSettings());

        // The error offer is the latest dialog. Accepting it starts a mail intent, after which the
        // restart question is the latest dialog.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alertMessageRestoreBookError), message(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must contain both the device name and the text Restore books.
        assertTrue(body, body.contains(DeviceHelper.deviceName()) && body.contains("Restore books"));
        assertEquals(app.getString(R.string.completerestorebookalert), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void settingsButtonsFillTheLanguageOpenTheBrowserAndCloseWithAnimation() {
        TSettingsActivity settings = openSettings();
        // The default-language button fills editText1 with RU.
        settings.findViewById(R.id.defaultLangBtn).performClick();
        assertEquals("RU", ((EditText) settings.findViewById(R.id.editText1)).getText().toString());
        // Both buttons must start TBrowserActivity; building the browser from each intent checks
        // that it can be set up from it.
        for (int button : new int[]{R.id.btnConstruct, R.id.btnAbout}) {
            settings.findViewById(button).performClick();
            Intent browser = shadowOf(settings).getNextStartedActivity();
            assertEquals(TBrowserActivity.class.getName(), browser.getComponent().getClassName());
            Robolectric.buildActivity(TBrowserActivity.class, browser).setup();
        }

        // The toolbar's home item and the back key both finish the screen. For home, both the
        // enter and exit animations are checked; for back, only the exit one.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertEquals(R.anim.hide_page_enter, shadowOf(settings).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.hide_page_exit, shadowOf(settings).getPendingTransitionExitAnimationResourceId());
        TSettingsActivity again = openSettings();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(R.anim.hide_page_exit, shadowOf(again).getPendingTransitionExitAnimationResourceId());
    }
}
