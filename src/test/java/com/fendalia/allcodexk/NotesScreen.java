package com.fendalia.allcodexk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.activities.MainActivity;
import com.fendalia.allcodexk.ui.fragment.AllCodesFragment;
import com.fendalia.allcodexk.ui.fragment.DummySectionFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Test helper: drives the main screen's pages, row menus and name dialog as a user does. */
final class NotesScreen {
    final ActivityController<MainActivity> controller;
    final AllCodeApplication app;

    private NotesScreen(AllCodeApplication app) {
        this.app = app;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    /** Starts the main screen as the launcher does. */
    static NotesScreen open(AllCodeApplication app) {
        return new NotesScreen(app);
    }

    /**
     * Closes the screen (pause saves) and starts it again in a new process: the app object gets
     * the state that its constructor and onCreate give a fresh process.
     */
    NotesScreen restart() {
        controller.pause().stop().destroy();
        AllCodeApplication fresh = new AllCodeApplication();
        app.infogroup = fresh.infogroup;
        app.listPages = fresh.listPages;
        app.densityParam = fresh.densityParam;
        app.favoriteInfogroup = fresh.favoriteInfogroup;
        app.isLoadedInfo = false;
        app.RemoveLoadedTable();
        app.onCreate();
        return new NotesScreen(app);
    }

    void close() {
        controller.pause().stop().destroy();
    }

    MainActivity activity() {
        return controller.get();
    }

    AllCodesFragment codes() {
        return (AllCodesFragment) activity().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    ViewPager pager() {
        return activity().findViewById(R.id.pager);
    }

    /** Shows the pager page and returns its fragment. */
    DummySectionFragment show(int position) {
        pager().setCurrentItem(position);
        settle();
        // the adapter hands back the fragment that the pager holds at that position
        return (DummySectionFragment) pager().getAdapter().instantiateItem(pager(), position);
    }

    DummySectionFragment current() {
        return show(pager().getCurrentItem());
    }

    static ListView list(DummySectionFragment page) {
        return page.rootView.findViewById(R.id.listCharacters);
    }

    static List<String> rows(DummySectionFragment page) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list(page).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((TInfoGroupCode) adapter.getItem(i)).alias());
        return names;
    }

    static List<String> rowsOf(TInfoGroupCode group) {
        List<String> names = new ArrayList<>();
        for (TInfoGroupCode item : group.subDir)
            names.add(item.alias());
        return names;
    }

    static String empty(DummySectionFragment page) {
        TextView label = page.rootView.findViewById(R.id.empty);
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
    }

    /** Opens the row's ⋮ menu and returns its popup. */
    ListPopupWindow rowMenu(DummySectionFragment page, int row) {
        ListView list = list(page);
        View item = list.getChildAt(row - list.getFirstVisiblePosition());
        item.findViewById(R.id.bitmap_and_text_id_favorite).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    static List<Integer> items(ListPopupWindow popup) {
        List<Integer> ids = new ArrayList<>();
        ListAdapter adapter = popup.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            ids.add((Integer) ((Map<?, ?>) adapter.getItem(i)).get("idItem"));
        return ids;
    }

    /** Chooses the item of the row's ⋮ menu. */
    void choose(DummySectionFragment page, int row, int itemId) {
        ListPopupWindow popup = rowMenu(page, row);
        int index = items(popup).indexOf(itemId);
        if (index < 0)
            fail("row " + row + " offers no " + activity().getResources().getResourceEntryName(itemId));
        popup.performItemClick(index);
        settle();
    }

    /** Taps a row as a user does. */
    void tap(DummySectionFragment page, int row) {
        ListView list = list(page);
        list.performItemClick(list.getChildAt(row), row, row);
        settle();
    }

    /** Types the name into the open name dialog; OK is enabled only with a name, then pressed. */
    void answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.nameEdit);
        edit.setText("");
        assertTrue(!dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        edit.setText(name);
        nextMillisecond();
        assertTrue(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Waits for the clock's next millisecond: a new note's file is named by its creation time. */
    static void nextMillisecond() {
        for (long now = System.currentTimeMillis(); now == System.currentTimeMillis(); ) {
            Thread.yield();
        }
    }

    /** Chooses an item of the screen's options menu. */
    void menu(int itemId) {
        org.robolectric.Shadows.shadowOf(activity()).clickMenuItem(itemId);
        settle();
    }

    /**
     * Runs pending work and the frames that end page scrolls and lay the screen out; a page view
     * that the pager adds while it lays out is laid out on a later pass, here asked for at once.
     */
    void settle() {
        if (pager() != null)
            pager().requestLayout();
        for (int frames = 0; frames < 10; frames++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            if (!activity().getWindow().getDecorView().isLayoutRequested())
                break;
        }
    }
}
