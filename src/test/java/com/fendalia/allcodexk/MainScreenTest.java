/*
 * Starts the main activity under Robolectric on the content that TestContent.app() prepares, then
 * checks what a fresh install shows and how taps and Back move between pages. Two private helpers
 * read the current page's fragment back from the pager adapter and turn a list's adapter items
 * into alias strings, so each assertion compares plain name lists. Each test idles the main looper
 * after a start or a click, so posted work (the page change, the copied content, the snackbar) has
 * run before anything is asserted.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Reads alias() of every adapter item rather than the row views, so rows that are not laid out
     * still count. Each item is cast to TInfoGroupCode, so a list holding any other item type
     * fails with a ClassCastException.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TInfoGroupCode) list.getAdapter().getItem(i)).alias());
        }
        return names;
    }

    private static ListView pageList(ViewPager pager) {
        // The fragment of the page shown now; instantiateItem hands back the one that exists.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // getView() is null until the fragment has built its view, which is why callers idle the
        // looper before calling this.
        return page.getView().findViewById(R.id.listCharacters);
    }

    @Test
    public void freshInstallShowsBundledCodesAndOpensSubFolderPages() {
        AllCodeApplication app = TestContent.app();
        // Before the first start the bundled info file is absent from the start path; the check
        // after setup shows that starting the activity puts the content there.
        assertFalse(new File(TInfoGroupObject.getStartPath(app), "Vopros/info.txt").exists());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(new File(TInfoGroupObject.getStartPath(app), "Vopros/info.txt").exists());
        ViewPager pager = activity.findViewById(R.id.pager);
        // A fresh start has two pages, with favourites at position 0 and the start page at
        // position 1 as the current one.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.titleFavorite), pager.getAdapter().getPageTitle(0));
        ListView list = pageList(pager);
        assertEquals(List.of("Кодекс о благоустройстве поселений", "Кодекс о водопользовании",
                "Таблица штрафов", "Другие кодексы"), rows(list));

        // A group with a sub-folder opens as a new page; Back returns to the page before.
        list.performItemClick(list.getChildAt(3), 3, 3);
        // The item click posts its page change, so the looper must run before the pager has the
        // new page.
        ShadowLooper.idleMainLooper();
        // Opening the sub-folder adds a page instead of replacing one: the count goes from 2 to 3
        // and the current position from 1 to 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of("Кодекс о тишине и покое граждан", "Схема зон тишины", "Пояснительная записка"),
                rows(pageList(pager)));

        // The first Back returns to position 1 and leaves the activity open; a second Back from
        // the start page finishes it.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popularFileOpensInAnotherAppOrSaysThatNoneTakesIt() {
        TestContent.app();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = pageList(activity.findViewById(R.id.pager));
        list.performItemClick(list.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        ListView other = pageList(activity.findViewById(R.id.pager));

        other.performItemClick(other.getChildAt(2), 2, 2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/html", view.getType());
        // The data URI names the app's content provider and carries the read-grant flag, so the
        // receiving app reads the file through the provider.
        assertEquals("com.fendalia.allcodexk.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With checkActivities(true), Robolectric's startActivity throws when no activity matches
        // the intent; the app then shows errorFileNotAssociate in a snackbar.
        shadowOf(activity.getApplication()).checkActivities(true);
        other.performItemClick(other.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.errorFileNotAssociate),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
