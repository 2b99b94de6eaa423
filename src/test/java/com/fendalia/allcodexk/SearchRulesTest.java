/*
 * Checks the word search over the index that TestContent.restored() starts building. Each query
 * runs through Finder on the values file, and each hit is mapped back through Visualizator on the
 * files index to its code's alias and the article's description. SearchTest.settle waits for the
 * indexer before the index files are opened. The tests cover how two words narrow the hits, how a
 * stem matches inflected forms, how a hit leads to the right line of the source file, and how
 * reindexing one changed file replaces only that file's items.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.allcodexk.structure.SubAddressData;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.wordcounter.FileIndex;
import com.fendalia.wordcounter.Finder;
import com.fendalia.wordcounter.Visualizator;
import com.fendalia.wordcounter.core.ContentData;
import com.fendalia.wordcounter.core.TStringFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules the search rests on, over the index that reading the bundled codes builds. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    /**
     * JUnit makes a new instance for each test, so every test gets freshly restored content and
     * its own index.
     */
    private final AllCodeApplication app = TestContent.restored();
    private final TDensityParam param = app.densityParam;

    /** "code: article" of every hit, in the finder's order. */
    private List<String> find(String query) throws Exception {
        // The finder and visualizator are opened anew on each call, after the indexer has
        // finished, so a query made after a reindex reads the updated files.
        SearchTest.settle(param);
        Finder finder = new Finder(param.indexValueFilePath());
        Visualizator visualizator = new Visualizator(param.indexFileFilePath());
        List<String> hits = new ArrayList<>();
        // Hits stay in the finder's item order, and the tests compare whole lists, so that order
        // matters.
        for (int item : finder.findListWords(query).items) {
            FileIndex file = visualizator.getContentInfo(item);
            hits.add(TInfoGroupObject.infoGroupCodeFromFileIndex(file, param).alias() + ": " + visualizator.getContentData(file, item).descriptions);
        }
        finder.close();
        visualizator.close();
        return hits;
    }

    private static final String VODA1 = SearchTest.VODA + ": Статья 1. Цели настоящего Кодекса";
    private static final String VODA2 = SearchTest.VODA + ": Статья 2. Виды водных объектов";
    private static final String VODA3 = SearchTest.VODA + ": Статья 3. Запрет загрязнения";

    @Test
    public void aQueryOfTwoWordsFindsOnlyArticlesHoldingBoth() throws Exception {
        assertEquals(List.of(SearchTest.BLAG + ": Статья 2. Основные понятия", VODA1, VODA2), find("пользования"));
        // "пользования" alone hits three articles, and adding "порядок" keeps only the two that
        // hold both words. A second word that occurs nowhere leaves no hit.
        assertEquals(List.of(VODA1, VODA2), find("порядок пользования"));
        assertEquals(List.of(), find("порядок пылесос"));
    }

    @Test
    public void aStemFindsItsInflectedForms() throws Exception {
        // removeOkonchanija cuts both forms to the same stem, which is why queries in different
        // forms return the same hits.
        assertEquals(TStringFunctions.removeOkonchanija("родники"), TStringFunctions.removeOkonchanija("родниками"));
        // "родниками" (article 1), "Родник" in the table of article 2, "родники" (article 3)
        assertEquals(List.of(VODA1, VODA2, VODA3), find("родниками"));
        assertEquals(find("родниками"), find("Родник"));
    }

    @Test
    public void hitsMapBackToTheArticleOfTheLoadedCode() throws Exception {
        SearchTest.settle(param);
        Finder finder = new Finder(param.indexValueFilePath());
        Visualizator visualizator = new Visualizator(param.indexFileFilePath());
        int[] items = finder.findListWords("загрязнения").items;
        finder.close();
        assertEquals(1, items.length);
        FileIndex file = visualizator.getContentInfo(items[0]);
        ContentData hit = visualizator.getContentData(file, items[0]);
        // createItem builds the article item from its code and the hit, and findItem locates the
        // table row through the sub-address that the item carries.
        TInfoGroupCode article = TInfoGroupCode.createItem(TInfoGroupObject.infoGroupCodeFromFileIndex(file, param), hit);
        TValueInfos table = app.getTable(article);
        TValueTable row = table.findItem(SubAddressData.extract(article));
        assertEquals("Статья 3. Запрет загрязнения", row.descriptions);
        List<String> lines = Files.readAllLines(new File(TInfoGroupObject.ConstructPath(article, article.file, param)).toPath());
        // The source line right after row.line holds the article's text, so row.line indexes the
        // heading within the file's lines.
        assertEquals("Запрещается сбрасывать мусор и сточные воды в колодцы, родники и пруды.", lines.get(row.line + 1));
        visualizator.close();
    }

    @Test
    public void reindexingOneFileReplacesItsItemsAndLeavesTheOthers() throws Exception {
        List<String> blag = find("кодекса");
        TInfoGroupCode voda = TestContent.group(app, SearchTest.VODA);
        File text = new File(TInfoGroupObject.ConstructPath(voda, voda.file, param));
        String source = new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8);
        Files.write(text.toPath(), source.replace("прудами", "озёрами").replace("пруды", "озёра").getBytes(StandardCharsets.UTF_8));
        // Moving the modification time a minute ahead makes the file's date differ from the
        // indexed one, so startIndex rebuilds this file.
        assertTrue(text.setLastModified(text.lastModified() + 60000));

        param.startIndex(voda);
        // After the rebuild, the query written without ё finds the words written with ё in
        // articles 1 and 3, and "пруды" now finds only article 2.
        assertEquals(List.of(VODA1, VODA3), find("озера"));
        assertEquals(List.of(VODA2), find("пруды"));
        // the old items of the file are gone, the other file's stay
        assertEquals(blag, find("кодекса"));
    }
}
