/*
 * Tests the content layer without any screen. They cover the restored files and the root code
 * list, how getTable splits a text into headings and articles, and the contents cache it reads on
 * a second load. They also cover the word index and how a hit maps back to its row, re-indexing a
 * changed text, the checksum on info lines, and the string, file-reader and stemming helpers.
 * Every test starts from TestContent.restored().
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendalia.allcodexk.structure.SectionFindResult;
import com.fendalia.allcodexk.structure.SubAddressData;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.wordcounter.FileIndex;
import com.fendalia.wordcounter.Finder;
import com.fendalia.wordcounter.Indexator;
import com.fendalia.wordcounter.Visualizator;
import com.fendalia.wordcounter.core.TStringFunctions;
import com.fendalia.wordcounter.core.TextFileReaderJ;
import com.fendalia.wordcounter.senders.FindResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentLibraryTest {
    private static final String BLAG = "Кодекс о благоустройстве поселений";

    /**
     * Running AsyncTask work inline makes indexing finish before the call that started it returns,
     * so the tests that follow never wait.
     */
    @Before
    public void indexOnTheTestThread() {
        // AsynhIndex runs on TDensityParam's executor; here it runs at once, so the index is built
        // by the time ReadPathList returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void restoreUnpacksTheContentAndTheRootListsTheCodes() {
        AllCodeApplication app = TestContent.restored();
        String start = TInfoGroupObject.getStartPath(app);
        for (String f : new String[] {"Vopros/info.txt", "Vopros/kodeks_blag.txt", "Vopros/drugie/info.txt"}) {
            assertTrue(f, new File(start + f).isFile());
        }
        assertTrue(new File(TInfoGroupObject.getIconPath(app) + "def/ic_code.png").isFile());

        // ReadPathList returns 0 on success. The root then lists the three codes and the "Другие
        // кодексы" folder, in this order.
        assertEquals(0, app.infogroup.ReadPathList(app.densityParam));
        List<String> names = new ArrayList<>();
        for (TInfoGroupCode g : app.infogroup.subDir) {
            names.add(g.alias());
        }
        assertEquals(Arrays.asList(BLAG, "Кодекс о водопользовании", "Таблица штрафов", "Другие кодексы"), names);
    }

    @Test
    public void getTableLoadsTheHeadingsAndArticlesInOrderAndReusesTheContentsCache() throws IOException {
        AllCodeApplication app = TestContent.restored();
        TInfoGroupCode code = TestContent.group(app, BLAG);
        assertEquals(Arrays.asList(
                "0 -1 Весь текст",
                "2 1 2-4 Глава 1. Общие положения",
                "1 1 4-9 Статья 1. Предмет регулирования",
                "1 2 9-14 Статья 2. Основные понятия",
                "2 2 14-16 Глава 2. Ответственность за нарушение правил благоустройства",
                "1 3 16-19 Статья 3. Нарушение правил содержания территории"), rows(app.getTable(code)));

        // The second load reads the contents cache that the first one left, not the text.
        File cache = TInfoGroupObject.generateContentFileName(
                TInfoGroupObject.ConstructPath(code, code.file, app.densityParam), app.densityParam);
        String text = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        // Editing only the cache and then dropping the loaded table shows that the reload takes
        // titles from the cache: the changed title comes back, although the text itself was not
        // changed.
        Files.write(cache.toPath(), text.replace("Основные понятия", "Из кэша").getBytes(StandardCharsets.UTF_8));
        app.RemoveLoadedTable();
        assertEquals("1 2 9-14 Статья 2. Из кэша", rows(app.getTable(code)).get(3));
    }

    @Test
    public void aWordOfAnArticleIsFoundAndMappedToItsRow() throws IOException {
        AllCodeApplication app = TestContent.restored();
        // Draining the main looper lets the indexing started on restore complete, so no index
        // build is left running.
        ShadowLooper.idleMainLooper();
        assertFalse(Indexator.isIndex());

        Finder finder = new Finder(app.densityParam.indexValueFilePath());
        FindResult found = finder.findListWords("скверов");
        FindResult heading = finder.findListWords("предмет регулирования");
        // Two words that do not occur together give resultState 0, while a hit gives 200.
        assertEquals(0, finder.findListWords("скверов прудами").resultState);
        finder.close();
        assertEquals(200, found.resultState);
        assertEquals(1, found.items.length);
        assertEquals(1, heading.headerCount);
        // The heading phrase counts as one header hit and points to the same item as the body
        // word, since both belong to Статья 1.
        assertEquals(found.items[0], heading.items[0]);

        Visualizator visualizator = new Visualizator(app.densityParam.indexFileFilePath());
        // The index lists three files.
        assertEquals(3, visualizator.getFileList().size());
        // The single hit forms one section. Its first item gives the FileIndex and content data
        // from which a group code for that article is built.
        SectionFindResult sections = new SectionFindResult(found, visualizator);
        assertEquals(1, sections.numberOfSections());
        int item = sections.item(0, 0);
        FileIndex file = visualizator.getContentInfo(item);
        TInfoGroupCode hit = TInfoGroupCode.createItem(
                TInfoGroupObject.infoGroupCodeFromFileIndex(file, app.densityParam), visualizator.getContentData(file, item));
        visualizator.close();

        TValueInfos table = app.getTable(hit);
        // SubAddressData taken from the hit leads findItem to the very row object at index 2 of
        // the loaded table.
        assertSame(table.list.get(2), table.findItem(SubAddressData.extract(hit)));
        assertEquals("Статья 1. Предмет регулирования", table.list.get(2).descriptions);
    }

    @Test
    public void indexingAChangedTextAgainDropsItsOldWords() throws IOException {
        AllCodeApplication app = TestContent.restored();
        TInfoGroupCode code = TestContent.group(app, BLAG);
        File text = new File(TInfoGroupObject.ConstructPath(code, code.file, app.densityParam));
        String s = new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8);
        Files.write(text.toPath(), s.replace("скверов", "парков").getBytes(StandardCharsets.UTF_8));
        // Moving the modification time 5 s ahead makes the text count as changed, so startIndex
        // indexes it again.
        assertTrue(text.setLastModified(text.lastModified() + 5000));
        app.densityParam.startIndex(code);

        Finder finder = new Finder(app.densityParam.indexValueFilePath());
        assertEquals(0, finder.findListWords("скверов").resultState);
        int[] items = finder.findListWords("парков").items;
        finder.close();
        Visualizator visualizator = new Visualizator(app.densityParam.indexFileFilePath());
        // Still three files after re-indexing, so the changed text replaced its old entry instead
        // of adding a second one.
        assertEquals(3, visualizator.getFileList().size());
        assertEquals("Статья 1. Предмет регулирования",
                visualizator.getContentData(visualizator.getContentInfo(items[0]), items[0]).descriptions);
    }

    @Test
    public void aChangedInfoLineFailsTheChecksum() throws IOException {
        AllCodeApplication app = TestContent.restored();
        File info = new File(TInfoGroupObject.getStartPath(app) + "Vopros/info.txt");
        String text = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8);
        Files.write(info.toPath(), text.replace("Таблица штрафов", "Таблица штрафов 2").getBytes(StandardCharsets.UTF_8));

        TInfoGroupCode root = TInfoGroupCode.newStartPath(app);
        // A changed line in info.txt makes ReadPathList on a fresh root return 9 and load no
        // subgroups at all.
        assertEquals(9, root.ReadPathList(app.densityParam));
        assertTrue(root.subDir.isEmpty());
    }

    @Test
    public void stringRules() {
        // Holds '|', '\n', '\r' and backslashes. The first three must not appear after encoding,
        // while '/', ':' and tab pass through unchanged; decoding returns the original exactly.
        String s = "a|b\nc\r\\p\\/d:e\tf\\";
        String encoded = TStringFunctions.encodeSlash(s);
        assertFalse(encoded.contains("|") || encoded.contains("\n") || encoded.contains("\r"));
        assertTrue(encoded.contains("/d:e\tf"));
        assertEquals(s, TStringFunctions.decodeSlash(encoded));

        // TryParse trims spaces and falls back to the default for non-numbers and null.
        // TryParseLong accepts values beyond the int range and gives the default for an empty
        // string.
        assertEquals(12, TStringFunctions.TryParse(" 12 ", 7));
        assertEquals(7, TStringFunctions.TryParse("x", 7));
        assertEquals(7, TStringFunctions.TryParse(null, 7));
        assertEquals(9999999999L, TStringFunctions.TryParseLong("9999999999", 0));
        assertEquals(-1L, TStringFunctions.TryParseLong("", -1));

        // The split gives ["1", "2", "Статья 1", " текст"]; dropping two parts and rejoining with
        // ':' gives "Статья 1: текст". With fewer parts than the drop count the result is "".
        assertEquals("Статья 1: текст", TStringFunctions.drop("1:2:Статья 1: текст".split(":"), 2, ':'));
        assertEquals("", TStringFunctions.drop(new String[] {"1"}, 2, ':'));
    }

    @Test
    public void fileReaderRules() throws IOException {
        File f = File.createTempFile("lines", ".txt");
        f.deleteOnExit();
        // The leading byte-order mark is stripped and the empty middle line is kept as "". An
        // unknown charset name fails with IOException.
        Files.write(f.toPath(), "\uFEFFпервая\n\nтретья".getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("первая", "", "третья"), TextFileReaderJ.readLinesFromPath(f.getPath(), "UTF-8"));
        try {
            TextFileReaderJ.readLinesFromPath(f.getPath(), "no-such-charset");
            fail("unknown charset read");
        } catch (IOException expected) {
        }
        assertEquals("txt", TextFileReaderJ.getExtension("dir/a.b/kodeks.txt"));
        // Only the last path part is checked for an extension, so the dot in "a.b" gives nothing.
        assertEquals("", TextFileReaderJ.getExtension("dir/a.b/kodeks"));
    }

    @Test
    public void inflectedFormsShareAStem() {
        String[][] forms = {
                {"кодекс", "кодекса", "кодексу", "кодексом", "кодексах"},
                {"нарушение", "нарушения", "нарушением", "нарушении"},
                {"штраф", "штрафа", "штрафом", "штрафов", "штрафы"},
                {"общего", "общему", "общим", "общие"},
                {"территория", "территории", "территорией", "территорию"},
        };
        for (String[] words : forms) {
            // The stem of the first form must be at least three letters long and a prefix of that
            // form.
            String stem = TStringFunctions.removeOkonchanija(words[0]);
            assertTrue(words[0], stem.length() >= 3 && words[0].startsWith(stem));
            // The array overload replaces each word in place, so afterwards every entry must equal
            // the stem of the first form.
            TStringFunctions.removeOkonchanija(words);
            for (String w : words) {
                assertEquals(stem, w);
            }
        }
    }

    private static List<String> rows(TValueInfos table) {
        List<String> rows = new ArrayList<>();
        for (TValueTable t : table.list) {
            // Rows with level 0, such as "Весь текст", have no line range, which gives "0 -1 Весь
            // текст".
            rows.add(t.level + " " + t.levelGroup + (t.level > 0 ? " " + t.line + "-" + t.endLine : "") + " " + t.descriptions);
        }
        return rows;
    }
}
