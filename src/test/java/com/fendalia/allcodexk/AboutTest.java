/*
 * Checks the about screen under Robolectric, opening it as a user does from the main screen's menu
 * and reading the intent that each tap starts. The tests cover the version line, the support mail
 * with its subject and device details, the store, privacy-policy and support pages, and the
 * recommendations list. One test shows that writing to support with no mail app starts nothing and
 * does not throw.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.fendalia.allcodexk.ui.activities.InfoActivity;
import com.fendalia.allcodexk.ui.activities.MainActivity;
import com.fendalia.kosmembers.helpers.DeviceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The about page as a user reaches it from the launcher's menu, with its recommendations. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private InfoActivity openAbout() {
        TestContent.app();
        // The screen is reached through the real menu item rather than built directly, so it
        // receives exactly the intent that the main screen started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuAbout);
        InfoActivity about = Robolectric.buildActivity(InfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the work the screen posted while starting, so its views and list are filled before
        // a test reads them.
        ShadowLooper.idleMainLooper();
        return about;
    }

    /**
     * Returns the next intent started after the click, or null when the click started none; each
     * call consumes that intent, so taps made in turn check one button at a time.
     */
    private static Intent tap(InfoActivity about, int id) {
        about.findViewById(id).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionAndItsButtonsWriteToSupportAndOpenThePages() {
        InfoActivity about = openAbout();
        assertEquals("Версия 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        // The mail body is compared against the same string resource, formatted with the Android
        // version and the device name, so a change to that resource's wording does not break the
        // test.
        Intent mail = tap(about, R.id.btnWriteLater);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Кодексы 1.0 (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(about.getString(R.string.sm_email_text, DeviceHelper.androidVersion(),
                DeviceHelper.deviceName()), mail.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("market://details?id=com.fendalia.allcodexk",
                tap(about, R.id.btnMarkApp).getData().toString());
        assertEquals(about.getString(R.string.dataAddressPrivatePolicy),
                tap(about, R.id.btnPrivatePolicy).getData().toString());
        assertEquals(about.getString(R.string.dataSupportUri),
                tap(about, R.id.btnSupport).getData().toString());
    }

    @Test
    public void writingToSupportWithoutAMailAppDoesNotCrash() {
        InfoActivity about = openAbout();
        // With activity checking on, Robolectric records only intents that some activity resolves;
        // nothing here handles the mail intent, so no activity starts and tap returns null.
        shadowOf(about.getApplication()).checkActivities(true);
        assertNull(tap(about, R.id.btnWriteLater));
    }

    @Test
    public void recommendationsListTheAppsAndATapOpensTheStorePage() {
        InfoActivity about = openAbout();
        ListView list = ((ListFragment) about.getSupportFragmentManager()
                .findFragmentById(R.id.recommendFragment)).getListView();
        assertEquals(7, list.getAdapter().getCount());
        // Row 1 of the seven is checked for its title, description and icon resource, and clicking
        // it at position 1 with id 1 must open that app's store page.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(about.getString(R.string.recommend_symboltablic_title),
                ((TextView) row.findViewById(R.id.recommendName)).getText().toString());
        assertEquals(about.getString(R.string.recommend_symboltablic_desc),
                ((TextView) row.findViewById(R.id.recommendDesc)).getText().toString());
        assertEquals(R.drawable.symboltablic,
                shadowOf(((ImageView) row.findViewById(R.id.recommendIcon)).getDrawable()).getCreatedFromResId());

        list.performItemClick(row, 1, 1);
        assertEquals("market://details?id=com.fendalia.symboltablic",
                shadowOf(about).getNextStartedActivity().getData().toString());
    }
}
