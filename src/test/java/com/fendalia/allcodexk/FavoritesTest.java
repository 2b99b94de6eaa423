/*
 * Tests favourites through the notes screen that NotesScreen opens. Page 1 is the start page and
 * page 0 holds the favourites. One test adds a code from the start page, follows the snackbar to
 * the favourites, removes it, and checks that a later addition survives a restart. The other shows
 * that an article name containing '|' and line breaks is written to favorite.dat and read back
 * whole.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.fragment.DummySectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void codeAddedFromStartPageStaysInFavouritesAfterRestart() {
        NotesScreen screen = NotesScreen.open(TestContent.app());
        DummySectionFragment start = screen.show(1);
        String code = NotesScreen.rows(start).get(0);

        screen.choose(start, 0, R.id.addToFavorite);
        TextView action = screen.activity().findViewById(R.id.snackbar_action);
        assertEquals(screen.activity().getString(R.string.snackActionGotoFavorite), action.getText().toString());
        // The snackbar action switches the pager to page 0, the favourites, which then lists the
        // added code.
        action.performClick();
        screen.settle();
        assertEquals(0, screen.pager().getCurrentItem());
        DummySectionFragment favourites = screen.current();
        assertEquals(Collections.singletonList(code), NotesScreen.rows(favourites));

        screen.choose(favourites, 0, R.id.removeFromFavorite);
        assertEquals(Collections.emptyList(), NotesScreen.rows(favourites));
        // With the list empty, the favourites page shows the emptyFavorite text.
        assertEquals(screen.activity().getString(R.string.emptyFavorite), NotesScreen.empty(favourites));

        screen.choose(screen.show(1), 2, R.id.addToFavorite);
        String table = NotesScreen.rows(start).get(2);
        // The restart reloads the favourites from storage. Only row 2 is listed, and the start
        // page marks that row with isFavorite.
        screen = screen.restart();
        assertEquals(Collections.singletonList(table), NotesScreen.rows(screen.show(0)));
        assertTrue(((TInfoGroupCode) NotesScreen.list(screen.show(1)).getItemAtPosition(2)).isFavorite);
        screen.close();
    }

    /** An article whose name has '|' and line breaks is written to favorite.dat and read back whole. */
    @Test
    public void favoriteDatKeepsArticleNamesWithBarsAndLineBreaks() {
        AllCodeApplication app = TestContent.app();
        NotesScreen screen = NotesScreen.open(app);
        TInfoGroupCode code = TestContent.group(app, "Кодекс о водопользовании");
        TValueTable article = app.getTable(code).list.get(2);
        // The '|' and the line break are the characters a line-based favorite.dat must survive.
        article.setDescription("Статья 2 | права\nи обязанности");
        app.densityParam.toggleFavorite(article, true);

        screen = screen.restart();
        TInfoGroupCode loaded = app.favoriteInfogroup.subDir.get(0);
        assertEquals(Arrays.asList(article.descriptions), NotesScreen.rows(screen.show(0)));
        // The loaded entry keeps the article's address as its item name and the code's uni file,
        // so it points back to the same article.
        assertEquals(TValueTable.getAddress(article), loaded.getItemName());
        assertEquals(code.getUniFile(), loaded.getUniFile());
        screen.close();
    }
}
