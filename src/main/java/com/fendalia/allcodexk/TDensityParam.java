/*
 * Holds display and language settings plus a shared registry of TInfoGroupCode objects, the
 * favorites group with its key set, the selected note group and a background indexer. createItem
 * and both AddItem methods look a path up in infos before creating, so a path already registered
 * is not built again and favorites and pages work on the same object. Favorite changes keep
 * favoriteKeys and favoriteInfoGroup's sub-list in step and are broadcast through the bus.
 * setContext must run before any method that reads preferences, resources or index paths.
 */
package com.fendalia.allcodexk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.collection.ArrayMap;

import com.fendalia.allcodexk.adapters.SimpleSearchData;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.structure.TFavoriteInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.threads.AsynhIndex;
import com.fendalia.codes.reader.FileHelper;
import com.fendalia.wordcounter.IndexedData;
import com.fendalia.wordcounter.core.ContentData;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TDensityParam {
    /**
     * Scale factor and density folder name, both filled in by the application from the display
     * metrics.
     */
    public float density = 1;
    public String densityName = "def";
    public String langName = "RU";
    public boolean indexUserFile = false;

    private Context context;

    /**
     * Uni paths of the favorite entries, checked before scanning the favorites list.
     */
    private HashSet<String> favoriteKeys = new HashSet<>();

    private final TInfoGroupCode favoriteInfoGroup = new TFavoriteInfoGroupCode(true, true, false);
    private final TInfoGroupCode notesInfoGroup = TInfoGroupCode.newNote();
    /**
     * Starts at the notes root and may be replaced by loadDefaultNote or setSelectNoteGroup.
     */
    private TInfoGroupCode selectNoteGroup = notesInfoGroup;

    /**
     * Registry of loaded groups keyed by uni path, used to reuse one object per path.
     */
    private Map<String, TInfoGroupCode> infos = new ArrayMap<>();
    private TInfoGroupCode selectItemGroup = null;

    /**
     * One worker thread, so index jobs run one after another in the order submitted.
     */
    private ExecutorService tpeIndexator = Executors.newSingleThreadExecutor();

    public Context getContext() {
        return context;
    }

    /**
     * The indexInfoFile preference defaults to true when unset; if reading preferences throws,
     * false is returned.
     */
    public boolean isIndexInfoFile() {
        try {
            SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(context);
            return ps.getBoolean("indexInfoFile", true);
        } catch (Exception ignore) {
        }
        return false;
    }

    public void setContext(Context cont) {
        // Keeps the application context, which lives as long as the process, instead of the
        // caller's context.
        context = cont.getApplicationContext();
    }

    public String getDefaultAllFileText() {
        return context.getResources().getString(R.string.strDensityParamAllFileText);
    }

    public String getDefaultContentHeadersText() {
        return context.getResources().getString(R.string.strDensityParamDefaultContent);
    }

    public String getDefaultColorsText() {
        return context.getResources().getString(R.string.strDensityParamDefaultColors);
    }

    public TInfoGroupCode getFavoriteGroup() {
        return favoriteInfoGroup;
    }

    /**
     * Acts only when an entry with the item's uni path already exists: if that entry is the item
     * itself it is just flagged, otherwise the item takes the old entry's place at the same index
     * so the order is kept. Unknown paths are left alone and no change is flagged.
     */
    public void updateFavorite(TInfoGroupCode item) {
        String sKey = item.getUniPath(true);
        if (favoriteKeys.contains(sKey)) {//Здесь есть символ
            int sz = favoriteInfoGroup.subDir.size();
            for (int i = 0; i < sz; ++i) {
                TInfoGroupCode group = favoriteInfoGroup.subDir.get(i);
                if (group == item) {
                    item.isFavorite = true;
                    return;
                }
                if (group.getUniPath(true).equals(sKey)) { //замену сделали
                    favoriteInfoGroup.removeSubGroup(group);
                    favoriteInfoGroup.AddSubGroup(item, i);
                    item.isFavorite = true;
                    return;
                }
            }
        }
    }

    public TInfoGroupCode toggleFavorite(TValueTable book, boolean bVisible) {
        if (book == null) {
            return null;
        }

        // createItem returns the registered object for the book's path, so toggling the same book
        // twice works on one object.
        TInfoGroupCode group = createItem(book.getInfo(), book);
        return toggleFavorite(group, bVisible);
    }

    public TInfoGroupCode toggleFavorite(SimpleSearchData book, boolean bVisible) {
        TInfoGroupCode group = createItem(book.info, book.data);

        return toggleFavorite(group, bVisible);
    }

    /**
     * Adds or removes the group, then marks favorites as changed and broadcasts, even when the add
     * or remove had nothing to do; a null group returns null with no broadcast.
     */
    public TInfoGroupCode toggleFavorite(TInfoGroupCode group, boolean bVisible) {
        if (group == null) {
            return null;
        }
        if (bVisible) {
            addFavorite(group);
        } else {
            removeFavorite(group);
        }

        favoriteInfoGroup.isChange = true;
        BusProvider.updateFavorite();// Выслать всем сигнал об изменении избраного

        return group;
    }

    /**
     * Sets the flag first, then either appends an item with a new key at the end, or for a known
     * key replaces the entry with the same uni path at its index; if the item already is the
     * entry, nothing changes.
     */
    public void addFavorite(TInfoGroupCode item) {
        String key = item.getUniPath(true);
        item.isFavorite = true;
        if (favoriteKeys.contains(key)) { //крайне плохо но здесь есть символ
            int sz = favoriteInfoGroup.subDir.size();
            for (int i = 0; i < sz; ++i) {
                TInfoGroupCode group = favoriteInfoGroup.subDir.get(i);
                if (group == item) {
                    return; // точно такой есть и мы ничего делать не можем
                }
                if (group.getUniPath(true).equals(key)) { //замену сделали
                    favoriteInfoGroup.removeSubGroup(group);
                    favoriteInfoGroup.AddSubGroup(item, i);
                    return;
                }
            }
        } else {
            favoriteInfoGroup.AddSubGroup(item);
            favoriteKeys.add(key);
        }
    }

    /**
     * Clears the flag and the key, then removes the first entry that is the item or has its uni
     * path; for an unknown key only the flag changes.
     */
    public void removeFavorite(TInfoGroupCode item) {
        item.isFavorite = false;
        String key = item.getUniPath(true);
        if (favoriteKeys.contains(key)) {//Если вообще есть такой символ
            favoriteKeys.remove(key);
            int sz = favoriteInfoGroup.subDir.size();
            for (int i = 0; i < sz; ++i) {
                TInfoGroupCode group = favoriteInfoGroup.subDir.get(i);
                if (group == item) {//если этот объект в избранном.
                    favoriteInfoGroup.removeSubGroup(group);
                    return; //Удаляем его и выходим
                } else {
                    if (group.getUniPath(true).equals(key)) {//Возможно это просто заменяющий объект
                        favoriteInfoGroup.removeSubGroup(group);
                        return;
                    }
                }
            }
        }
    }

    public TInfoGroupCode getNotesGroup() {
        return notesInfoGroup;
    }

    public TInfoGroupCode getSelectNoteGroup() {
        if (selectNoteGroup == null) {
            selectNoteGroup = notesInfoGroup;
        }
        return selectNoteGroup;
    }

    public void setSelectNoteGroup(TInfoGroupCode selectNoteGroup) {
        // Saves the JSON of the group being left before switching.
        this.selectNoteGroup.saveJsonInfo(this);
        this.selectNoteGroup = selectNoteGroup;


        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // The notes root is stored as an empty path, which loadDefaultNote reads as no saved
        // choice; otherwise path and name are stored so the group can be loaded later.
        if (this.selectNoteGroup == notesInfoGroup) {
            ed.putString("key_default_note", "");
        } else {
            ed.putString("key_default_note", this.selectNoteGroup.getUniPath(true));
            ed.putString("key_default_note_name", this.selectNoteGroup.getName());
        }
        ed.apply();

        BusProvider.post(BusProvider.selectNoteUpdater);
    }

    /**
     * Restores the saved note group only when the path is non-empty and the loaded group exists
     * and is a note; otherwise the current selection stays.
     */
    public void loadDefaultNote() {
        SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(context);
        String upath = ps.getString("key_default_note", "");
        String name = ps.getString("key_default_note_name", "");

        if (!upath.isEmpty()) {
            TInfoGroupCode infoGroup = TInfoGroupObject.Load(upath, name, this);
            if (infoGroup != null && infoGroup.isNote()) {
                selectNoteGroup = infoGroup;
            }
        }

    }

    public void putInfo(TInfoGroupCode item) {
        if (item != null) {
            infos.put(item.getUniPath(true), item);
        }
    }

    public void putInfo(String key, TInfoGroupCode item) {
        if (item != null) {
            infos.put(key, item);
        }
    }

    public TInfoGroupCode getInfo(String key) {
        return infos.get(key);
    }

    /**
     * Key is the parent's uni file, '|' and the file name; for example parent "a/b" and file
     * "c.txt" look up "a/b|c.txt".
     */
    public TInfoGroupCode getInfo(TInfoGroupCode parent, File child) {
        String name = child.getName();
        String p = parent.getUniFile();
        return infos.get(p + "|" + name);
    }

    /**
     * Find-or-create under a parent: after item.ReadPathList runs, an object already registered
     * for the child's path is attached to item with AddSubGroup, otherwise a new one is built by
     * item.AddItem and registered; any null argument returns null.
     */
    public TInfoGroupCode AddItem(TInfoGroupCode item, TInfoGroupCode child, ContentData cache) {
        if (item == null || child == null || cache == null) {
            return null;
        }
        item.ReadPathList(this);
        TInfoGroupCode result = getInfo(child.getUniPath(cache));
        if (result == null) { //такого не существует и мы его создаем
            result = item.AddItem(child, cache);
            putInfo(result);
        } else {
            item.AddSubGroup(result);
        }
        return result;
    }

    public TInfoGroupCode AddItem(
            TInfoGroupCode item, TInfoGroupCode child,
            TValueTable table, String front, int start, int end, String topText, String bottomText) {
        if (item == null || child == null || table == null) {
            return null;
        }
        item.ReadPathList(this);
        // Lookup key: the child's uni path, '|', its file, then the sub-address for start and end
        // with their texts followed by the table address, passed through itemNameToPath.
        TInfoGroupCode result = getInfo(child.getUniPath(false) + "|" + child.file + TInfoGroupObject.itemNameToPath(TValueTable.getSubAddress(start, topText, end, bottomText) + TValueTable.getAddress(table)));
        if (result == null) { //такого не существует и мы его создаем
            result = item.AddItem(child, table, front, start, end, topText, bottomText);
            putInfo(result);
        } else {
            item.AddSubGroup(result);
        }
        return result;
    }

    /**
     * Like AddItem but without a parent: returns the registered object for the path, or creates
     * and registers one.
     */
    public TInfoGroupCode createItem(TInfoGroupCode item, ContentData data) {
        if (item == null || data == null) {
            return null;
        }
        TInfoGroupCode result = getInfo(item.getUniPath(data));
        if (result == null) {
            result = TInfoGroupCode.createItem(item, data);
            putInfo(result);
        }
        return result;
    }

    public void setSelectItemGroup(TInfoGroupCode selectItemGroup) {
        this.selectItemGroup = selectItemGroup;
    }

    public TInfoGroupCode getSelectItemGroup() {
        return selectItemGroup;
    }

    public IndexedData createIndex(TInfoGroupCode infoGroup) {
        if (infoGroup == null) {
            return null;
        }
        // Only leaf groups that aren't notes, whose file is text and for which a content file name
        // can be generated, are indexed; all others give null.
        if (!infoGroup.hasSubDir() && !infoGroup.isNote()) {
            String fullName = TInfoGroupObject.ConstructPath(infoGroup, infoGroup.file, this);
            if (FileHelper.isText(fullName)) {
                File out = TInfoGroupObject.generateContentFileName(fullName, this);
                if (out != null) {
                    String json = "{}";
                    try {
                        // Falls back to "{}" if building the JSON throws.
                        json = infoGroup.getSimpleJson().toString();
                    } catch (Exception ignore) {
                    }
                    return new IndexedData(
                            fullName,
                            json, infoGroup.getEncoding(fullName), getRazdelNames(infoGroup), out.getAbsolutePath());
                }
            }
        }
        return null;
    }

    public void startIndex(TInfoGroupCode infoGroup) {
        IndexedData data = createIndex(infoGroup);

        // Wraps the one entry in the array form that AsynhIndex takes.
        IndexedData[] input = new IndexedData[1];
        input[0] = data;

        String startPath = TInfoGroupObject.getIndexPath(context);
        AsynhIndex as = new AsynhIndex(startPath + "indexfiles.dat", startPath + "indexvalues.dat");
        as.executeOnExecutor(tpeIndexator, input);
    }

    public void startIndex(List<TInfoGroupCode> infoGroups) {
        if (infoGroups == null || infoGroups.isEmpty()) {
            return;
        }
        // Sized to the whole list; groups giving null are skipped, so the tail stays null, e.g.
        // three groups with one non-text file give [d1, d2, null].
        IndexedData[] input = new IndexedData[infoGroups.size()];
        int count = 0;
        for (TInfoGroupCode group : infoGroups) {
            IndexedData data = createIndex(group);
            if (data != null) {
                input[count] = data;
                count++;
            }
        }
        String startPath = TInfoGroupObject.getIndexPath(context);
        AsynhIndex as = new AsynhIndex(startPath + "indexfiles.dat", startPath + "indexvalues.dat");
        as.executeOnExecutor(tpeIndexator, input);
    }

    /**
     * Same file names that startIndex passes to AsynhIndex.
     */
    public String indexValueFilePath() {
        return TInfoGroupObject.getIndexPath(context) + "indexvalues.dat";
    }

    public String indexFileFilePath() {
        return TInfoGroupObject.getIndexPath(context) + "indexfiles.dat";
    }

    /**
     * Falls back to the default content headers string when the group has no names.
     */
    public String getRazdelNames(TInfoGroupCode infoGroup) {
        String temp = infoGroup.razdelNames();
        if (temp == null || temp.isEmpty()) {
            temp = getDefaultContentHeadersText();
        }
        return temp;
    }

    /**
     * Favorite status comes only from the key set; items without info are never favorites.
     */
    public boolean isFavorite(SimpleSearchData item) {
        if (item.info == null) {
            return false;
        }
        String key = item.getUniPath(); //заменяем на глобальный общий UniPath
        if (favoriteKeys.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * Asks every registered group that reported a load error to reload its list.
     */
    public void reloadAllErrorInfo () {
        for (TInfoGroupCode inf:infos.values()) {
            if (inf.isLoadError()) {
                inf.reloadList(this);
            }
        }
    }
}
