/*
 * Drives the main screen through NotesScreen to check notes: text notes and note folders made from
 * the options menu, and notes renamed and reordered from row menus. Further tests cover the
 * default note that receives codes from the start page, deleting a note together with its page,
 * and the labels of empty pages. Most tests also check that the result survives
 * NotesScreen.restart(), which rebuilds the application state as a new process would. Some tests
 * call TInfoGroupCode and TDensityParam directly (AddNote, AddItem, saveJsonInfo, ReadPathList) to
 * check the JSON round trip and item keys without the UI. nextMillisecond separates quick note
 * creations because each note file is named by its creation time.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.Toolbar;

import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.ui.fragment.DummySectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private static String text(NotesScreen screen, int id) {
        return screen.activity().getString(id);
    }

    /**
     * Opening the notes from the options menu must make the current page hold the same group
     * object that densityParam returns, so later checks can compare pages by identity.
     */
    private static NotesScreen openNotes(NotesScreen screen) {
        screen.menu(R.id.menuNotes);
        assertSame(screen.app.densityParam.getNotesGroup(), screen.current().infoGroup);
        return screen;
    }

    @Test
    public void notesMadeOnTheNotesPageAreThereAfterRestart() {
        NotesScreen screen = openNotes(NotesScreen.open(TestContent.app()));
        // The notes page is pushed as a third page, at position 2, after favourites and the start
        // page.
        assertEquals(2, screen.pager().getCurrentItem());
        Toolbar toolbar = screen.activity().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menuAddTextNote).isVisible());

        // Both menu items open the name dialog that answer() fills, and the list keeps the
        // creation order: "Купить воды", then "Дела".
        screen.menu(R.id.menuAddTextNote);
        screen.answer("Купить воды");
        screen.menu(R.id.menuAddNote);
        screen.answer("Дела");
        DummySectionFragment notes = screen.current();
        assertEquals(Arrays.asList("Купить воды", "Дела"), NotesScreen.rows(notes));

        // Trace: [Купить воды, Дела], then moving row 1 up gives [Дела, Купить воды], so the edit
        // on row 1 renames "Купить воды".
        screen.choose(notes, 1, R.id.moveUp);
        screen.choose(notes, 1, R.id.editNote);
        screen.answer("Купить воды и хлеба");
        assertEquals(Arrays.asList("Дела", "Купить воды и хлеба"), NotesScreen.rows(notes));

        // restart() replaces the app's in-memory groups, so the order and the new name seen here
        // come from storage.
        screen = openNotes(screen.restart());
        assertEquals(Arrays.asList("Дела", "Купить воды и хлеба"), NotesScreen.rows(screen.current()));
        screen.close();
    }

    @Test
    public void defaultNoteTakesCodesFromTheStartPageAndIsKeptAfterRestart() {
        AllCodeApplication app = TestContent.app();
        NotesScreen screen = openNotes(NotesScreen.open(app));
        screen.menu(R.id.menuAddNote);
        screen.answer("Дела");
        // Tapping the new folder note opens it as its own page; while it is not the default note,
        // the empty folder shows emptyNote.
        screen.tap(screen.current(), 0);
        DummySectionFragment folder = screen.current();
        assertEquals(text(screen, R.string.emptyNote), NotesScreen.empty(folder));
        // After menuNoteAsDefault, the same empty page shows emptyDefaultNote, so the label tells
        // whether the note is the default one.
        screen.menu(R.id.menuNoteAsDefault);
        assertEquals(text(screen, R.string.emptyDefaultNote), NotesScreen.empty(folder));

        DummySectionFragment start = screen.show(1);
        String code = NotesScreen.rows(start).get(0);
        // Adds the first start-page code to the default note; the snackbar's action then switches
        // to that note's page, which is the same fragment object as before.
        screen.choose(start, 0, R.id.addToNote);
        screen.activity().findViewById(R.id.snackbar_action).performClick();
        screen.settle();
        assertSame(folder, screen.current());
        assertEquals(Collections.singletonList(code), NotesScreen.rows(folder));

        screen = openNotes(screen.restart());
        // The default note is stored under key_default_note in the default shared preferences, so
        // after the restart getSelectNoteGroup again finds "Дела".
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("key_default_note", "").isEmpty());
        TInfoGroupCode note = app.densityParam.getSelectNoteGroup();
        assertEquals("Дела", note.alias());
        screen.tap(screen.current(), 0);
        assertSame(note, screen.current().infoGroup);
        assertEquals(Collections.singletonList(code), NotesScreen.rows(screen.current()));
        screen.close();
    }

    /** A deleted note's page goes, and the page after it then shows its own group. */
    @Test
    public void deletingANoteDropsItsPage() {
        AllCodeApplication app = TestContent.app();
        NotesScreen screen = NotesScreen.open(app);
        TInfoGroupCode notes = app.densityParam.getNotesGroup();
        // With true, AddNote makes a folder note, one that can hold sub-items, as
        // noteJsonRoundTrip also checks.
        notes.AddNote(app.densityParam, "Дела", true);
        TInfoGroupCode folder = notes.subDir.get(0);
        TInfoGroupCode other = TestContent.group(app, "Другие кодексы");
        // Puts "Другие кодексы" into the folder, so the two taps push the notes, folder and other
        // pages after the start page.
        folder.AddSubGroup(other);
        openNotes(screen).tap(screen.current(), 0);
        screen.tap(screen.current(), 0);
        assertEquals(Arrays.asList(app.infogroup, notes, folder, other), app.listPages);
        // The folder note's backing file exists before the delete, and the delete must remove it.
        File file = new File(TInfoGroupObject.ConstructPath(folder, folder.file, app.densityParam));
        assertTrue(file.isFile());

        DummySectionFragment notesPage = screen.show(2);
        // Deleting the folder empties the notes group and removes the folder from listPages but
        // keeps the page after it. Pages go from 5 to 4 (favourites plus three listed groups), and
        // position 3 then shows the other group with its own rows.
        screen.choose(notesPage, 0, R.id.deleteFromNote);
        assertEquals(text(screen, R.string.emptyDefaultNote), NotesScreen.empty(notesPage));
        assertFalse(file.exists());
        assertEquals(Arrays.asList(app.infogroup, notes, other), app.listPages);
        assertEquals(4, screen.pager().getAdapter().getCount());
        assertSame(other, screen.show(3).infoGroup);
        assertEquals(NotesScreen.rowsOf(other), NotesScreen.rows(screen.show(3)));
        screen.close();
    }

    @Test
    public void emptyPagesShowTheirWords() throws IOException {
        AllCodeApplication app = TestContent.app();
        NotesScreen screen = NotesScreen.open(app);
        assertEquals(text(screen, R.string.emptyFavorite), NotesScreen.empty(screen.show(0)));
        assertEquals(text(screen, R.string.emptyDefaultNote), NotesScreen.empty(openNotes(screen).current()));

        // a folder whose info.txt fails its check lists nothing
        try (FileWriter w = new FileWriter(app.infogroup.getFullPath(app.densityParam) + "drugie/info.txt", true)) {
            // After this line is appended to the existing info.txt of drugie, the folder lists
            // nothing and its page shows emptyFolder.
            w.write("name\tbroken\n");
        }
        DummySectionFragment start = screen.show(1);
        screen.tap(start, NotesScreen.rows(start).indexOf("Другие кодексы"));
        assertEquals(text(screen, R.string.emptyFolder), NotesScreen.empty(screen.current()));

        // notes that cannot be read without the write permission offer the permission button
        new File(TInfoGroupObject.getNotePath(app)).mkdirs();
        try (FileWriter w = new FileWriter(TInfoGroupObject.getNotePath(app) + "index.note")) {
            // An index.note holding only "{" is not valid JSON. With the write permission denied
            // and the app restarted, the notes page shows filePermissionForZametki and a visible
            // permission button in place of emptyDefaultNote.
            w.write("{");
        }
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = openNotes(screen.restart());
        DummySectionFragment notes = screen.current();
        assertEquals(text(screen, R.string.filePermissionForZametki), NotesScreen.empty(notes));
        View button = notes.rootView.findViewById(R.id.permissionBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Tapping the button must ask the activity for WRITE_EXTERNAL_STORAGE, which the activity
        // shadow records.
        button.performClick();
        assertTrue(Arrays.asList(shadowOf(screen.activity()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        screen.close();
    }

    /** Text notes, note folders, codes, articles and article ranges are written and read back. */
    @Test
    public void noteJsonRoundTrip() {
        AllCodeApplication app = TestContent.app();
        NotesScreen screen = NotesScreen.open(app);
        TDensityParam dp = app.densityParam;
        TInfoGroupCode notes = dp.getNotesGroup();
        notes.AddNote(dp, "Заметка", false);
        // Two AddNote calls within one millisecond would get the same time-based file name.
        NotesScreen.nextMillisecond();
        notes.AddNote(dp, "Папка", true);
        TInfoGroupCode folder = notes.subDir.get(1);
        TInfoGroupCode code = TestContent.group(app, "Кодекс о водопользовании");
        // The table row at index 2 is the article. The short AddItem adds the whole article, and
        // the long one adds a range of it (text, bounds 1 and 2, first and last markers) whose
        // item name is kept for comparison.
        TValueTable article = app.getTable(code).list.get(2);
        dp.AddItem(folder, code, article);
        String range = dp.AddItem(folder, code, article, "часть 1 | часть 2", 1, 2, "first", "last").getItemName();
        // The code itself is added to the folder as well, and saveJsonInfo writes the folder so
        // that the restarted app can read every item back.
        folder.AddSubGroup(code);
        folder.saveJsonInfo(dp);
        List<String> saved = NotesScreen.rowsOf(folder);

        screen = screen.restart();
        notes = app.densityParam.getNotesGroup();
        // After restart the groups are fresh objects, so ReadPathList must run on the notes group
        // and again on the folder before their subDir lists hold items.
        notes.ReadPathList(app.densityParam);
        assertEquals(Arrays.asList("Заметка", "Папка"), NotesScreen.rowsOf(notes));
        assertTrue(notes.subDir.get(0).isNote() && !notes.subDir.get(0).hasSubDir());
        folder = notes.subDir.get(1);
        assertTrue(folder.isNote() && folder.hasSubDir());
        folder.ReadPathList(app.densityParam);
        assertEquals(saved, NotesScreen.rowsOf(folder));
        assertEquals(range, folder.subDir.get(1).getItemName());
        screen.close();
    }

    /** Only moves that stay in the list are offered; the order is the one the moves give. */
    @Test
    public void moveUpAndDownOrder() {
        AllCodeApplication app = TestContent.app();
        NotesScreen screen = NotesScreen.open(app);
        for (String name : new String[]{"a", "b", "c"}) {
            app.densityParam.getNotesGroup().AddNote(app.densityParam, name, false);
            NotesScreen.nextMillisecond();
        }
        DummySectionFragment notes = openNotes(screen).current();
        // The first row must offer only moveDown and the last row only moveUp; dismissing each
        // popup lets the next rowMenu find a new one.
        ListPopupWindow first = screen.rowMenu(notes, 0);
        assertTrue(NotesScreen.items(first).contains(R.id.moveDown) && !NotesScreen.items(first).contains(R.id.moveUp));
        first.dismiss();
        ListPopupWindow last = screen.rowMenu(notes, 2);
        assertTrue(NotesScreen.items(last).contains(R.id.moveUp) && !NotesScreen.items(last).contains(R.id.moveDown));
        last.dismiss();

        // Trace: [a, b, c], then moving row 0 down gives [b, a, c], then moving row 2 up gives [b,
        // c, a].
        screen.choose(notes, 0, R.id.moveDown);
        screen.choose(notes, 2, R.id.moveUp);
        assertEquals(Arrays.asList("b", "c", "a"), NotesScreen.rows(notes));
        screen.close();
    }

    /** A range of an article is its own item in a note, apart from the whole article. */
    @Test
    public void articleRangeIsFoundUnderItsOwnKey() {
        AllCodeApplication app = TestContent.restored();
        TDensityParam dp = app.densityParam;
        TInfoGroupCode note = dp.getSelectNoteGroup();
        TInfoGroupCode code = TestContent.group(app, "Кодекс о водопользовании");
        TValueTable article = app.getTable(code).list.get(2);
        TInfoGroupCode whole = dp.AddItem(note, code, article);
        TInfoGroupCode range = dp.AddItem(note, code, article, "часть", 1, 2, "first", "last");
        // The whole article and the range are separate items. Adding the same range again returns
        // the existing item, so items are keyed by the range as well as the article. A range's
        // alias is the article description, a newline, then the range text.
        assertNotSame(whole, range);
        assertSame(range, dp.AddItem(note, code, article, "часть", 1, 2, "first", "last"));
        assertEquals(article.descriptions + "\nчасть", range.alias());
    }
}
