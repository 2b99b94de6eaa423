/*
 * Builds and edits a tree of content nodes backed by real folders, info.txt group lists, zip
 * archives and JSON note files, and turns each node into a display path, a storage path or a
 * serialized record. Each node links upward through parent, so path building and the replacer,
 * colors and css lookups all walk that chain from the node toward the root. Children are loaded
 * lazily into subDir through ReadPathList (or findSubCode for a single name), and isLoadedSubDir
 * plus the cached bError keep a node from being read twice. Edits set isChange, which blocks
 * reloadList until saveJsonInfo or createNoteFile writes the node out and clears it. Loaders
 * report failures as small integer codes stored in bError, with 0 for success.
 */
package com.fendalia.allcodexk.structure;

import android.content.Context;

import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.codes.reader.FileHelper;
import com.fendalia.codes.reader.JsonUtil;
import com.fendalia.codes.reader.TCheckSum;
import com.fendalia.wordcounter.core.ContentData;
import com.fendalia.wordcounter.core.TStringFunctions;
import com.fendalia.wordcounter.core.TextFileReaderJ;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TInfoGroupCode extends TInfoGroupStructure implements Comparable<TInfoGroupCode>, Cloneable {
        /**
         * Shared empty node built with code 0: subDir is an empty list and it is already marked
         * loaded, so ReadPathList returns its stored bError without touching the disk.
         */
        public static final TInfoGroupCode NONE = new TInfoGroupCode(0, true, true, false);
        /**
         * Link to the containing node; it is null at a root, where every upward walk in this class
         * stops, and the builders below set it to the node that listed the child.
         */
        protected TInfoGroupCode parent = null;

        public TInfoGroupCode(int code) {
                super(code);
        }

        /**
         * Marks the node as having children but leaves subDir unallocated; ReadPathList creates
         * the list on the first load.
         */
        public TInfoGroupCode(int nCode, String subPath) {
                super(nCode);
                setPath(subPath);
                isSubDir = true;
        }

        /**
         * When subDir is true the child list is created here, so AddSubGroup and AddItem can add
         * to it before any load has run.
         */
        public TInfoGroupCode(int code, boolean subDir, boolean isLoaded, boolean isParentName) {
                super(code);
                this.isSubDir = subDir;
                this.isLoadedSubDir = isLoaded;
                isShowParentGroupName = isParentName;

                if (subDir)
                        this.subDir = new ArrayList<TInfoGroupCode>();
        }

        /**
         * Root for the start folder with code 23; its ".../" prefix is the one getFullPath
         * replaces with TInfoGroupObject.getStartPath.
         */
        public static TInfoGroupCode newStartPath(Context context) {
                return new TInfoGroupCode(23, ".../Vopros/");
        }

        /**
         * Container note with code 30 stored as index.note under the "..note/" marker; it is not
         * marked loaded, so its children are read on the first ReadPathList.
         */
        public static TInfoGroupCode newNote() {
                TInfoGroupCode note = new TInfoGroupCode(30, true, false, false);
                note.file = "index.note";
                note.setPath("..note/");
                return note;
        }

        /**
         * Returns an empty string rather than null for a node with no parent.
         */
        public String getParentAlias() {
                if (parent == null)
                        return "";
                return parent.alias;
        }

        public String getUniFile() {
                return getUniPath(false) + file;
        }

        /**
         * Builds a portable path by prepending each node's path on the way up; a node flagged
         * bSystemPath ends the walk and its own path becomes the prefix. Example: a node with path
         * "a/" under a parent "b/" under a system root ".../Vopros/" gives ".../Vopros/b/a/". With
         * full set, the suffix "|" + file (plus the item address when one is set) is added first,
         * so the result becomes something like ".../Vopros/b/a/|x.txt".
         */
        public String getUniPath(boolean full) {
                StringBuilder uniPath = new StringBuilder();
                if (full) {
                        uniPath.append("|");
                        uniPath.append(file);
                        if (hasItemName()) {
                                uniPath.append(TInfoGroupObject.itemNameToPath(getItemName()));
                        }
                }
                TInfoGroupCode code = this;
                while (code != null) {
                        if (code.bSystemPath)
                                return code.path + uniPath.toString();
                        else
                                uniPath.insert(0, code.path);
                        code = code.parent;
                }
                return uniPath.toString();
        }

        /**
         * Same upward walk as getUniPath(true), but the item part comes from the address
         * TValueTable computes for contentData instead of this node's stored item name.
         */
        public String getUniPath(ContentData contentData) {
                StringBuilder uniPath = new StringBuilder();
                uniPath.append("|");
                uniPath.append(file);
                uniPath.append(TInfoGroupObject.itemNameToPath(TValueTable.getAddress(contentData)));
                TInfoGroupCode code = this;
                while (code != null) {
                        if (code.bSystemPath)
                                return code.path + uniPath.toString();
                        else
                                uniPath.insert(0, code.path);
                        code = code.parent;
                }
                return uniPath.toString();
        }

        /**
         * Resolves a node to a real file system path. Each marker prefix is swapped for the
         * matching TInfoGroupObject base directory; the substring lengths 4, 5, 6 and 7 equal the
         * lengths of ".../", "..sd/", "..env/" and the three seven-character markers.
         */
        public String getFullPath(TDensityParam param) {
                StringBuilder uniPath = new StringBuilder();
                TInfoGroupCode code = this;
                while (code != null) {
                        if (code.bSystemPath) {
                                // A system path whose prefix matches none of these markers is not
                                // returned here; it is prepended like an ordinary segment and the
                                // walk continues to its parent.
                                if (code.path.startsWith(".../"))
                                        return TInfoGroupObject.getStartPath(param.getContext()) + code.path.substring(4) + uniPath.toString();
                                else if (code.path.startsWith("..sd/"))
                                        return TInfoGroupObject.getSDPath() + code.path.substring(5) + uniPath.toString();
                                else if (code.path.startsWith("..env/"))
                                        return TInfoGroupObject.getPhonePath() + code.path.substring(6) + uniPath.toString();
                                else if (code.path.startsWith("..icon/"))
                                        return TInfoGroupObject.getIconPath(param.getContext()) + code.path.substring(7) + uniPath.toString();
                                else if (code.path.startsWith("..date/"))
                                        return TInfoGroupObject.getDataPath(param.getContext()) + code.path.substring(7) + uniPath.toString();
                                else if (code.path.startsWith("..note/"))
                                        return TInfoGroupObject.getNotePath(param.getContext()) + code.path.substring(7) + uniPath.toString();
                        }
                        // Reaching a null parent without a resolved marker leaves the plain
                        // concatenation of every segment on the chain.
                        uniPath.insert(0, code.path);
                        code = code.parent;
                }

                return uniPath.toString();
        }

        /**
         * Unsaved edits (isChange) block the reload so in-memory changes are not replaced by a
         * fresh read; in that case the last stored error code comes back unchanged.
         */
        public int reloadList(TDensityParam param) {
                if (!isChange) {
                        isLoadedSubDir = false;
                        return ReadPathList(param);
                }
                return bError;
        }

        /**
         * Returns the cached bError once loaded, so repeated calls do not touch the disk. A node
         * without children counts as loaded with code 0.
         */
        public int ReadPathList(TDensityParam param) {
                if (isLoadedSubDir)
                        return bError;

                if (!isSubDir) {
                        isLoadedSubDir = true;
                        bError = 0;
                        return 0;
                }

                // The flag is set before reading, so a failed read is still treated as loaded and
                // is not retried until reloadList clears the flag.
                subDir = new ArrayList<TInfoGroupCode>();

                isLoadedSubDir = true;

                int e = readRealPath(param);
                bError = e;
                return e;
        }

        /**
         * Looks up one child by name without necessarily loading the whole folder. If children are
         * already loaded, or this call loads them, the search goes to
         * TInfoGroupObject.findSubCode. A plain folder without info.txt instead builds only the
         * named entry, and returns null for a hidden, missing or unrecognised entry.
         */
        public TInfoGroupCode findSubCode(String name, TopData itemTop, TDensityParam param) {
                if (isLoadedSubDir)
                        return TInfoGroupObject.findSubCode(this, name, itemTop, param);

                // читаем папку, берем файл - если json, то парсим
                String settingsPath = TInfoGroupObject.ConstructPath(this, file, param);
                // The path comes from TInfoGroupObject.ConstructPath for this node's file, so a
                // directory, a single file and a missing path each take a different branch below.
                File settingsFile = new File(settingsPath);
                if (settingsFile.isDirectory()) {
                        File folderFile = new File(settingsFile, "info.txt");
                        if (folderFile.isFile()) {
                                // обычная папка
                                if (!folderFile.canRead())
                                        return null;
                                // An info.txt folder is always loaded in full, because its groups
                                // are defined in that one list and cannot be read one at a time.
                                subDir = new ArrayList<TInfoGroupCode>();
                                isLoadedSubDir = true;
                                int e = AddGroup(file, folderFile, subDir, param);
                                bError = e;
                                return TInfoGroupObject.findSubCode(this, name, itemTop, param);
                        } else {
                                // Only the requested name is probed here; subDir and
                                // isLoadedSubDir stay untouched, so a later ReadPathList still
                                // lists the whole folder.
                                File subFile = new File(settingsFile, name);
                                if (subFile.exists()) {
                                        // файл существует
                                        if (subFile.isHidden())
                                                return null;
                                        // A throwaway list receives the built node; it is returned
                                        // to the caller with its parent set to this node but is
                                        // never added to subDir.
                                        List<TInfoGroupCode> list = new ArrayList<TInfoGroupCode>();
                                        addFileToSubDir(list, subFile, param);
                                        if (list.size() >= 1) {
                                                // файл найден - проваливаемся
                                                return list.get(0);
                                        }
                                }
                        }
                } else if (settingsFile.isFile()) {
                        // загрузка файла
                        subDir = new ArrayList<TInfoGroupCode>();
                        // Marking the node loaded before parsing means a failed archive or JSON
                        // read is not attempted again by ReadPathList.
                        isLoadedSubDir = true;
                        // For an archive, every text entry is loaded into subDir and the name is
                        // then searched among them.
                        if (FileHelper.isArchiveFile(settingsFile)) {
                                loadRealArchive(this, settingsFile, name, param);
                                return TInfoGroupObject.findSubCode(this, name, itemTop, param);
                        }
                        // A JSON note file is searched only when loadJsonInfo returns 0; any other
                        // code makes the method return null.
                        int e = loadJsonInfo(settingsFile, param);
                        if (e == 0) {
                                // файл существует
                                return TInfoGroupObject.findSubCode(this, name, itemTop, param);
                        }
                }
                return null;
        }

        /**
         * Used for zip entries, where only text files are accepted: the entry's path inside the
         * archive becomes both its file and its name, and code 11 is used. Returns whether the
         * entry was added.
         */
        private boolean addSimpleFileToSubDir(List<TInfoGroupCode> list, File subFile, TDensityParam param) {
                String extension = TextFileReaderJ.getExtension(subFile.getName());

                if (FileHelper.isTextFile(extension)) {
                        // явно текст
                        AddRealFile(list, file, subFile, param, true, 11);
                        return true;
                }
                return false;
        }

        /**
         * Chooses a builder by file type: directories first, then extensions checked in the order
         * text, note, image, archive, other common files. Files matching none of these, and paths
         * that are neither a file nor a directory, add nothing.
         */
        private void addFileToSubDir(List<TInfoGroupCode> list, File subFile, TDensityParam param) {
                if (subFile.isDirectory())
                        AddRealGroup(list, file, subFile, param);
                else if (subFile.isFile()) {
                        // Because text is tested first, an extension that FileHelper counts as
                        // both text and another type is listed as a text file.
                        String extension = TextFileReaderJ.getExtension(subFile.getName());

                        if (FileHelper.isTextFile(extension))
                                // явно текст
                                AddRealFile(list, file, subFile, param, false, 11);
                        else if (FileHelper.isNoteFile(extension))
                                // JSON заметки
                                AddRealNote(list, file, subFile, param);
                        else if (FileHelper.isImageFile(extension))
                                // изображение
                                AddRealImage(list, file, subFile, param);
                        else if (FileHelper.isArchiveFile(extension))
                                // возможно архив
                                AddRealArchive(list, file, subFile, param);
                        else if (FileHelper.isPopularFile(extension))
                                AddAnotherFile(list, file, subFile, param, false);
                }
        }

        /**
         * Reads the zip's entry list without extracting anything and adds each non-directory entry
         * through addSimpleFileToSubDir. Any exception, including failure to open the file, yields
         * null; entries added before the failure stay in subDir.
         */
        private static TInfoGroupCode loadRealArchive(TInfoGroupCode code, File settingsFile, String mask, TDensityParam param) {
                try {
                        ZipInputStream zin = new ZipInputStream(new FileInputStream(settingsFile));
                        try {
                                if (code.subDir == null)
                                        code.subDir = new ArrayList<TInfoGroupCode>();

                                ZipEntry zipFileInArhive = null;
                                while ((zipFileInArhive = zin.getNextEntry()) != null) {
                                        boolean fileIsDirectory = zipFileInArhive.isDirectory();
                                        if (fileIsDirectory) {
                                                // directories inside the archive are skipped
                                        } else {
                                                // The File object is built only to carry the entry's
                                                // name into the shared builders; it does not point
                                                // at a real file on disk.
                                                code.addSimpleFileToSubDir(code.subDir, new File(zipFileInArhive.getName()), param);
                                        }
                                }
                                return code;
                        } finally {
                                zin.close();
                        }
                } catch (Exception e) {
                }
                return null;
        }

        /**
         * Chooses how to read this node's children from what its constructed path points to. A
         * missing path yields 0 with an empty child list.
         */
        protected int readRealPath(TDensityParam param) {
                String settingsPath = TInfoGroupObject.ConstructPath(this, file, param);
                File settingsFile = new File(settingsPath);
                if (settingsFile.isDirectory()) {
                        int e = loadRealDirOrInfo(param, settingsFile);
                        // Code 3 from loadRealDirOrInfo falls through to the final return 0.
                        if (e != 3)
                                return e;
                } else if (settingsFile.isFile()) {
                        if (FileHelper.isArchiveFile(settingsFile)) {
                                TInfoGroupCode realArchive = loadRealArchive(this, settingsFile, file, param);
                                if (realArchive != null)
                                        return 0;
                                // 4 is reported when loadRealArchive caught an exception and
                                // returned null.
                                return 4;
                        } else {
                                return loadJsonInfo(settingsFile, param);
                        }
                }
                return 0;
        }

        /**
         * Loads a real folder in one of two ways. With info.txt present, the groups it declares
         * form the child list (5 if it cannot be read, otherwise AddGroup's code). Without it,
         * every visible entry is listed and sorted, and encoding.info may then set per-file
         * encodings. Returns 6 when the listing fails and 3 when the path is not a directory.
         */
        private int loadRealDirOrInfo(TDensityParam param, File settingsFile) {
                File folderFile = new File(settingsFile, "info.txt");
                if (folderFile.isFile()) {
                        // обычная папка
                        if (!folderFile.canRead())
                                return 5;
                        // The folder's own file name is passed as the path for every group, so
                        // each child's getUniPath runs through this folder.
                        int code = AddGroup(file, folderFile, subDir, param);
                        // files are indexed as info
                        if (param.isIndexInfoFile()) {
                                // Curated info.txt lists are indexed only when isIndexInfoFile is
                                // set, separately from the indexUserFile switch used for plain
                                // folders.
                                startIndex(subDir, param);
                        }
                        return code;
                } else {
                        // if no info.txt and just only folder
                        if (settingsFile.isDirectory()) {
                                // listFiles returns null on an I/O or permission error, which is
                                // reported as 6 rather than treated as an empty folder.
                                File[] listDir = settingsFile.listFiles();
                                if (listDir == null) {
                                        return 6;
                                }

                                for (File subFile : listDir) {
                                        if (subFile.isHidden())
                                                continue;

                                        // When param supplies a node for this file through
                                        // getInfo, that node is used as is and no new node is
                                        // built.
                                        final TInfoGroupCode extCode = param.getInfo(this, subFile);
                                        if (extCode != null) {
                                                subDir.add(extCode);
                                                continue;
                                        }

                                        addFileToSubDir(subDir, subFile, param);
                                }
                        } else {
                                return 3;
                        }
                        // Sorting uses compareTo, which orders children by alias with
                        // case-sensitive String comparison.
                        Collections.sort(subDir);
                        if (param.indexUserFile) {
                                startIndex(subDir, param);
                        }

                        // Encodings are applied only after the list is built and sorted, because
                        // readEncoding matches lines against the names already in subDir. An
                        // unreadable encoding.info is skipped and the load still returns 0.
                        File settingsEncoding = new File(settingsFile, "encoding.info");
                        if (settingsEncoding.isFile()) {
                                if (!settingsEncoding.canRead())
                                        return 0;
                                readEncoding(settingsEncoding);
                        }
                }
                return 0;
        }

        private static void startIndex(List<TInfoGroupCode> list, TDensityParam param) {
                param.startIndex(list);
        }

        /**
         * Builds an image child with code 12. Like every builder here, its path is this node's
         * file, so its location is the parent's path plus the parent's file name. The node is
         * registered with putInfo and updateFavorite before it is appended.
         */
        private void AddRealImage(List<TInfoGroupCode> list, String sPath, File subFile, TDensityParam param) {
                TInfoGroupCode o = new TInfoGroupCode(12);
                o.setPath(sPath);
                o.parent = this;
                // The file name is used for alias, name and file, and also as the bitmap, so the
                // image acts as its own icon.
                o.alias = o.name = subFile.getName();
                o.isRazdel = true;
                o.razdelNames = "";
                o.bAddNewFolder = bAddNewFolder;
                o.showAllFile = param.getDefaultAllFileText();
                o.file = subFile.getName();
                o.valueSize = 0;
                o.isNoStandardSizeValue = true;
                o.encoding = "auto";
                o.setBitmapFile(subFile.getName());
                param.putInfo(o);
                param.updateFavorite(o);
                list.add(o);
        }

        /**
         * Builds a text-file child with the given code. For archive entries addAbsolutePath is
         * true, and the entry's full inner path (for example "dir/a.txt") becomes file, name and
         * alias.
         */
        private void AddRealFile(List<TInfoGroupCode> list, String sPath, File subFile, TDensityParam param, boolean addAbsolutePath, final int code) {
                TInfoGroupCode o = new TInfoGroupCode(code);
                o.setPath(sPath);
                o.parent = this;
                o.isRazdel = true;
                o.razdelNames = "";
                o.bAddNewFolder = bAddNewFolder;
                o.showAllFile = param.getDefaultAllFileText();
                if (addAbsolutePath) {
                        o.file = subFile.getPath();
                        o.alias = o.name = subFile.getPath();
                } else {
                        o.alias = o.name = subFile.getName();
                        o.file = subFile.getName();
                }
                o.valueSize = 0;
                o.isNoStandardSizeValue = true;
                o.encoding = "auto";
                o.setBitmapFile("@def/file");
                param.putInfo(o);
                param.updateFavorite(o);
                list.add(o);
        }

        private void AddAnotherFile(List<TInfoGroupCode> list, String sPath, File subFile, TDensityParam param, boolean addAbsolutePath) {
                TInfoGroupCode o = new TInfoGroupCode(13);
                o.setPath(sPath);
                o.parent = this;
                o.isRazdel = true;
                o.razdelNames = "";
                o.bAddNewFolder = bAddNewFolder;
                o.showAllFile = param.getDefaultAllFileText();
                if (addAbsolutePath) {
                        o.file = subFile.getPath();
                        o.alias = o.name = subFile.getPath();
                } else {
                        o.alias = o.name = subFile.getName();
                        o.file = subFile.getName();
                }
                o.valueSize = 0;
                o.isNoStandardSizeValue = true;
                o.encoding = "auto";
                o.setBitmapFile("@def/another");
                param.putInfo(o);
                param.updateFavorite(o);
                list.add(o);
        }

        /**
         * Builds a folder child with code 21. The trailing "/" lets its file act as the path
         * segment that its own children receive.
         */
        private void AddRealGroup(List<TInfoGroupCode> list, String sPath, File subFile, TDensityParam param) {
                TInfoGroupCode o = new TInfoGroupCode(21);
                o.setPath(sPath);
                o.parent = this;
                // Example: a subfolder "docs" gets file "docs/", and any child later built under
                // it gets path "docs/".
                o.file = subFile.getName() + "/";
                o.bRealDir = true;
                o.isSubDir = true;
                o.bAddNewFolder = bAddNewFolder;
                o.alias = o.name = subFile.getName();
                o.setBitmapFile("@def/folder");
                param.putInfo(o);
                param.updateFavorite(o);
                list.add(o);
        }

        /**
         * Builds an archive child with code 22. Like a folder it is marked with children, so
         * opening it goes through ReadPathList, where readRealPath sees a file and reads it as an
         * archive.
         */
        private void AddRealArchive(List<TInfoGroupCode> list, String sPath, File subFile, TDensityParam param) {
                TInfoGroupCode o = new TInfoGroupCode(22);
                o.setPath(sPath);
                o.parent = this;
                o.file = subFile.getName() + "/";
                o.bRealDir = true;
                o.isSubDir = true;
                o.bAddNewFolder = bAddNewFolder;
                o.alias = o.name = subFile.getName();
                o.setBitmapFile("@def/archive");
                param.putInfo(o);
                param.updateFavorite(o);
                list.add(o);
        }

        /**
         * Builds a note child with code 30, taking alias and isSubDir from the note's own JSON; if
         * the file cannot be parsed, those fields keep their constructed values.
         */
        private void AddRealNote(List<TInfoGroupCode> list, String sPath, File subFile, TDensityParam param) {
                TInfoGroupCode o = new TInfoGroupCode(30);
                o.setPath(sPath);
                o.parent = this;
                o.file = subFile.getName();
                o.encoding = "auto";
                o.name = subFile.getName();
                try {
                        JSONObject jsonObject = JsonUtil.jsonObjectFromFile(subFile);
                        o.alias = jsonObject.optString("alias", "");
                        o.isSubDir = jsonObject.optBoolean("isSubDir", false);
                } catch (Exception e) {
                        //nothing
                }
                // The icon is picked after parsing, so it reflects whether the note turned out to
                // be a container.
                o.setBitmapFile(o.isSubDir ? "@def/notes" : "@def/note");
                param.putInfo(o);
                param.updateFavorite(o);
                list.add(o);
        }

        /**
         * Ignored when subDir is null, which is the case for a node without children that was
         * never loaded. Setting isChange marks the node for saving and blocks reloadList.
         */
        public void AddSubGroup(TInfoGroupCode c) {
                if (subDir == null)
                        return;
                subDir.add(c);
                isChange = true;
        }

        /**
         * An index outside 0..size falls back to appending; size itself is a valid position and
         * also appends.
         */
        public void AddSubGroup(TInfoGroupCode c, int ind) {
                if (subDir == null)
                        return;
                int sz = subDir.size();
                if (ind < 0 || ind > sz) {
                        AddSubGroup(c);
                        return;
                }
                subDir.add(ind, c);
                isChange = true;
        }

        /**
         * Removes by equals; isChange is set even when c was not in the list.
         */
        public void removeSubGroup(TInfoGroupCode c) {
                if (subDir == null)
                        return;
                try {
                        subDir.remove(c);
                        isChange = true;
                } catch (Exception e) {
                }
        }

        /**
         * Removes only when the element at ind is the same object as c, so a stale index cannot
         * delete a different child.
         */
        public void removeSubGroup(TInfoGroupCode c, int ind) {
                if (subDir == null)
                        return;
                try {
                        if (ind >= 0 && ind < subDir.size()) {
                                if (subDir.get(ind) == c) {
                                        subDir.remove(ind);
                                        isChange = true;
                                }
                        }
                } catch (Exception e) {
                }
        }

        /**
         * The target index counts positions after the removal. Example: moving A in [A, B, C] from
         * 0 to 2 removes it to give [B, C], then inserts at 2 for [B, C, A]. The move happens only
         * when both indexes are within the current size and the object at from is c.
         */
        public void moveSubGroup(TInfoGroupCode c, int from, int to) {
                if (subDir == null)
                        return;
                try {
                        if (from >= 0 && from < subDir.size()) {
                                if (subDir.get(from) == c) {
                                        if (to >= 0 && to < subDir.size()) {
                                                subDir.remove(from);
                                                subDir.add(to, c);
                                                isChange = true;
                                        }
                                }
                        }
                } catch (Exception e) {
                }
        }

        public boolean hasReplacer() {
                TInfoGroupCode que = this;
                // The nearest node with a non-null replacerFile decides; the literal string "null"
                // there stops inheritance and means no replacer.
                do {
                        if (que.replacerFile != null)
                                return !("null".equals(que.replacerFile));
                        que = que.parent;
                } while (que != null);
                return false;
        }

        public String getReplacerFile(TDensityParam param) {
                TInfoGroupCode que = this;
                do {
                        if (que.replacerFile != null) {
                                // A real value is resolved against the node that declared it, not
                                // against this node, so relative names follow the ancestor's
                                // location.
                                if ("null".equals(que.replacerFile))
                                        return "";
                                return TInfoGroupObject.ConstructPath(que, que.replacerFile, param);
                        }
                        que = que.parent;
                } while (que != null);
                return "";
        }

        public String getColors(TDensityParam param) {
                TInfoGroupCode que = this;
                do {
                        // The "null" marker sends this back to param's default colors, just as
                        // when no node on the chain sets any colors.
                        if (que.colors != null) {
                                if ("null".equals(que.colors))
                                        return param.getDefaultColorsText();
                                return que.colors;
                        }
                        que = que.parent;
                } while (que != null);
                return param.getDefaultColorsText();
        }

        public String getCss(TDensityParam param) {
                TInfoGroupCode que = this;
                do {
                        // Resolved like the replacer: "null" gives an empty string, and any other
                        // value is constructed relative to the declaring node.
                        if (que.css != null) {
                                if ("null".equals(que.css))
                                        return "";
                                return TInfoGroupObject.ConstructPath(que, que.css, param);
                        }
                        que = que.parent;
                } while (que != null);
                return "";
        }

        public String getSimpleReplacerFile() {
                TInfoGroupCode que = this;
                do {
                        // Unlike getReplacerFile, this keeps the "null" marker and returns a
                        // portable path, and returns null when no node sets a value, so the result
                        // can be written out and read back.
                        if (que.replacerFile != null) {
                                if ("null".equals(que.replacerFile))
                                        return "null";
                                return TInfoGroupObject.ConstructUniPath(que, que.replacerFile);
                        }
                        que = que.parent;
                } while (que != null);
                return null;
        }

        public String getSimpleColors() {
                TInfoGroupCode que = this;
                do {
                        // Returns the nearest raw colors string including a "null" marker, or null
                        // when no node sets one.
                        if (que.colors != null)
                                return que.colors;
                        que = que.parent;
                } while (que != null);
                return null;
        }

        public String getSimpleCss() {
                TInfoGroupCode que = this;
                do {
                        if (que.css != null) {
                                if ("null".equals(que.css))
                                        return "null";
                                return TInfoGroupObject.ConstructUniPath(que, que.css);
                        }
                        que = que.parent;
                } while (que != null);
                return null;
        }

        /**
         * Reads blocks separated by blank lines. The first line of each block is an encoding name
         * and the following lines are child names that receive it. Example: "cp1251", "a.txt", "",
         * "koi8-r", "b.txt" gives a.txt cp1251 and b.txt koi8-r. Names must match exactly, and
         * only the first matching child is updated. Read errors stop the pass and keep the
         * encodings applied so far.
         */
        private void readEncoding(File encSubPath) {
                String encoding = "utf-8";
                if (subDir == null)
                        return;
                try {
                        BufferedReader in = new BufferedReader(new FileReader(encSubPath));
                        try {
                                String lineNew = null;
                                boolean bFirstLine = true;
                                // Lines of one character or less count as blank and start a new
                                // block.
                                while ((lineNew = in.readLine()) != null) {
                                        // an empty line starts a new block headed by its encoding
                                        if (lineNew.length() <= 1) {
                                                bFirstLine = true;
                                                continue;
                                        }

                                        if (bFirstLine)
                                                encoding = lineNew.trim();
                                        else {
                                                // Iterating as the superclass type gives direct
                                                // access to name and encoding on each child.
                                                for (TInfoGroupStructure s : subDir) {
                                                        if (s.name.equals(lineNew)) {
                                                                s.encoding = encoding;
                                                                break;
                                                        }
                                                }
                                        }
                                        bFirstLine = false;

                                }
                        } catch (Exception e) {
                        } finally {
                                in.close();
                        }
                } catch (IOException e) {
                }
        }

        /**
         * Parses an info.txt group list of tab-prefixed keys into new groups with code 1. Each
         * "name" line after the first closes the current group and starts the next. A checksum
         * gathered over every non-blank line must match at the end, or the whole list is cleared
         * and 9 is returned. Any parse or I/O failure also clears the list and returns 9.
         */
        private int AddGroup(String sPath, File subPath, List<TInfoGroupCode> list, TDensityParam param) {
                try {
                        BufferedReader in = new BufferedReader(new FileReader(subPath));
                        try {
                                TInfoGroupCode g = new TInfoGroupCode(1);
                                g.setPath(sPath);
                                g.parent = this;
                                if (bAddNewFolder)
                                        g.bAddNewFolder = true;
                                boolean bData = false;
                                String lineNew = null;
                                // The checksum reader is given the input and the "infocode\t" key;
                                // each counted line is passed to it as it is read.
                                TCheckSum chkSum = new TCheckSum(in, "infocode\t");
                                while ((lineNew = in.readLine()) != null) {
                                        // Short lines are skipped before they are added to the
                                        // checksum, so blank lines do not affect it.
                                        if (lineNew.length() <= 1)
                                                continue;
                                        chkSum.AddCheckSum(lineNew);
                                        if (lineNew.startsWith("name\t")) {
                                                // bData shows the current group already has a name,
                                                // so this name line begins a new group and the
                                                // finished one is stored first.
                                                if (bData) {
                                                        param.updateFavorite(g);
                                                        list.add(g);

                                                        g = new TInfoGroupCode(1);
                                                        g.setPath(sPath);
                                                        g.parent = this;
                                                        if (bAddNewFolder)
                                                                g.bAddNewFolder = true;
                                                }
                                                bData = true;
                                                // A name sets both name and alias; a later localized
                                                // alias line can replace the alias.
                                                g.alias = g.name = lineNew.substring("name\t".length());
                                        } else if (lineNew.startsWith("file\t")) {
                                                // Bare flag keys such as sdir, rdir and head act on
                                                // their prefix alone; whatever follows the tab is
                                                // not read.
                                                g.file = lineNew.substring("file\t".length());
                                        } else if (lineNew.startsWith("sdir\t")) {
                                                g.isSubDir = true;
                                        } else if (lineNew.startsWith("rdir\t")) {
                                                g.bRealDir = true;
                                        } else if (lineNew.startsWith("head\t")) {
                                                g.containsHeadLine = true;
                                        } else if (lineNew.startsWith("tags\t")) {
                                                lineNew.substring("tags\t".length());
                                        } else if (lineNew.startsWith("draw\t")) {
                                                g.drawFile = lineNew.substring("draw\t".length());
                                                g.draws = true;
                                        } else if (lineNew.startsWith("value\t")) {
                                                // A value that is not a float is ignored, leaving
                                                // the group's size at its default.
                                                try {
                                                        String ssVal = lineNew.substring("value\t".length());
                                                        float fVal = Float.parseFloat(ssVal);
                                                        g.valueSize = fVal;
                                                        g.isNoStandardSizeValue = true;
                                                } catch (Exception e) {
                                                        // nothing
                                                }
                                        } else if (lineNew.startsWith("text\t")) {
                                                g.isRazdel = true;
                                                g.razdelNames = lineNew.substring("text\t".length());
                                        } else if (lineNew.startsWith("addnew\t")) {
                                                g.addNewFolder = lineNew.substring("addnew\t".length());
                                                // "addnew\tfalse" turns the option off and clears
                                                // the stored value; any other text turns it on and
                                                // keeps the text.
                                                if (g.addNewFolder.equals("false")) {
                                                        g.addNewFolder = null;
                                                        g.bAddNewFolder = false;
                                                } else {
                                                        g.bAddNewFolder = true;
                                                }
                                        } else {
                                                // Keys not handled above go first to
                                                // TInfoGroupObject.ReadData; only when it returns
                                                // false is the line tried as a localized alias, for
                                                // example "aliasen\t" when langName is "en".
                                                if (TInfoGroupObject.ReadData(g, lineNew)) {
                                                        // nothing
                                                } else if (lineNew.startsWith("alias" + param.langName + "\t")) {
                                                        g.alias = lineNew.substring(("alias" + param.langName + "\t").length());
                                                }
                                        }
                                }
                                // The group still open at the end of the file is stored after the
                                // loop.
                                param.updateFavorite(g);
                                list.add(g);
                                // The checksum is checked only after all groups are built, so a
                                // mismatch throws away everything this call added.
                                if (!chkSum.equalCheckSumCode()) {
                                        list.clear();
                                        return 9;
                                }
                                return 0;
                        } catch (Exception e) {
                                // Clearing here empties the caller's list, which is subDir when
                                // called from a load.
                                list.clear();
                        } finally {
                                in.close();
                        }
                } catch (IOException e) {
                        list.clear();
                }
                return 9;
        }

        /**
         * Serializes the settings this node inherits as "|key\tvalue" pairs, for example
         * "|colors\tX|top_alias\tY". Replacer, colors and css are written only when this node does
         * not set its own value; in that case the getSimple lookups find them on the nearest
         * ancestor. Null values are left out by write.
         */
        public String getParentData() {
                StringBuilder sb = new StringBuilder();
                if (replacerFile == null)
                        write(sb, "replace", getSimpleReplacerFile());
                if (colors == null)
                        write(sb, "colors", getSimpleColors());
                if (css == null)
                        write(sb, "css", getSimpleCss());
                if (subName != null)
                        write(sb, "top_item", subName);
                write(sb, "top_alias", alias);
                return sb.toString();
        }

        private void write(StringBuilder sb, String type, String data) {
                if (data == null)
                        return;
                // Values pass through TStringFunctions.encodeSlash before they are added.
                sb.append("|");
                sb.append(type);
                sb.append("\t");
                sb.append(TStringFunctions.encodeSlash(data));
        }

        @Override
        public int compareTo(TInfoGroupCode tInfoGroupCode) {
                // Natural ordering is by alias alone, which is what Collections.sort uses when a
                // plain folder is listed.
                return alias.compareTo(tInfoGroupCode.alias);
        }

        public TInfoGroupCode createItem(TopData item) {
                try {
                        // Clones this node and turns the copy into a single-item entry named after
                        // the item; it is not added to any list. Returns null when cloning is not
                        // supported.
                        TInfoGroupCode code = (TInfoGroupCode) clone();
                        code.path = path;
                        code.file = file;
                        // The copy keeps path and file and takes its alias and item name from
                        // item; the favorite mark is cleared.
                        code.setAlias(item.alias);
                        code.setItemName(item.subName);
                        code.isFavorite = false;
                        return code;
                } catch (CloneNotSupportedException e) {
                        return null;
                }
        }

        public TInfoGroupCode AddItem(TInfoGroupCode data, ContentData item) {
                TInfoGroupCode code = null;
                try {
                        // Adds a clone of data to this node's children as an item entry; subDir
                        // must already exist. The node is marked changed, and null comes back if
                        // cloning fails.
                        code = (TInfoGroupCode) data.clone();
                        code.path = data.path;
                        code.file = data.file;
                        code.setAlias(item.descriptions);
                        code.setItemName(item);
                        code.isFavorite = false;
                        subDir.add(code);
                        isChange = true;
                } catch (CloneNotSupportedException e) {
                }
                return code;
        }

        public TInfoGroupCode AddItem(TInfoGroupCode data, ContentData item, String subDescriptions, int startPos, int endPos, String topText, String bottomText) {
                TInfoGroupCode code = null;
                try {
                        code = (TInfoGroupCode) data.clone();
                        code.path = data.path;
                        code.file = data.file;
                        // The alias has two lines: the item's description, then subDescriptions.
                        // The range and surrounding text go to setItemName.
                        code.setAlias(item.descriptions + "\n" + subDescriptions);
                        code.setItemName(item, startPos, endPos, topText, bottomText);
                        code.isFavorite = false;
                        subDir.add(code);
                        isChange = true;
                } catch (CloneNotSupportedException e) {
                }
                return code;
        }

        /**
         * Like createItem(TopData) but built from another node: parentAlias records that node's
         * alias and nothing is added to any list.
         */
        public static TInfoGroupCode createItem(TInfoGroupCode info, ContentData item) {
                TInfoGroupCode code = null;
                try {
                        code = (TInfoGroupCode) info.clone();
                        code.path = info.path;
                        code.file = info.file;
                        code.parentAlias = info.alias;
                        code.setAlias(item.descriptions);

                        code.setItemName(item);
                        code.isFavorite = false;
                } catch (CloneNotSupportedException e) {
                }
                return code;
        }

        /**
         * Creates a new note under this node, writes its JSON file, and appends it to the
         * children. ReadPathList runs first so the note joins the loaded list and is not replaced
         * by a later first load.
         */
        public void AddNote(TDensityParam param, String alias, final boolean asNotes) {
                ReadPathList(param);
                // Code 24 is used for a note container (asNotes) and 30 for a single note.
                TInfoGroupCode code = new TInfoGroupCode(asNotes
                        ? 24
                        : 30);
                code.parent = this;
                // The id is the current time in milliseconds written in base 24; for example 1000
                // ms gives "1hg", so the file would be "indNote1hg.note".
                String noteId = "indNote" + Long.toString(System.currentTimeMillis(), 24);
                // Unless this node is itself a generated note file, the new note's path is this
                // node's file plus "dir/"; for example "index.note" gives "index.notedir/".
                if (!file.startsWith("indNote") || !FileHelper.isNote(file))
                        code.setPath(file + "dir/");
                code.file = noteId + ".note";
                code.subDir = new ArrayList<TInfoGroupCode>();
                code.setBitmapFile(asNotes ? "@def/notes" : "@def/note");
                code.setAlias(alias);
                code.name = code.file;
                code.isSubDir = asNotes;
                if (asNotes)
                        code.subDir = new ArrayList<TInfoGroupCode>();
                // The file is written before the node is added here, and the parent is only marked
                // changed; the parent's own file is rewritten by saveJsonInfo.
                createNoteFile(code, param);
                subDir.add(code);
                isChange = true;
        }

        /**
         * Writes a new note's JSON only when the node is a note and its file name has a note
         * extension. Child entries use getUniPath(true) + getParentData() as "param", which always
         * contains the "|" that loadJsonInfo looks for. Any failure returns false.
         */
        private static boolean createNoteFile(TInfoGroupCode code, TDensityParam param) {
                if (!(code.isNote()))
                        return false;
                if (!(FileHelper.isNote(code.file)))
                        return false;

                JSONObject jsonObject = new JSONObject();

                try {
                        jsonObject.put("name", code.name);
                        jsonObject.put("alias", code.alias);
                        jsonObject.put("isNote", code.isNote());
                        jsonObject.put("isSubDir", code.isSubDir);
                        jsonObject.put("content", code.content);
                        if (code.isSubDir && code.subDir != null) {
                                JSONArray jsonSubArray = new JSONArray();
                                for (TInfoGroupCode t : code.subDir) {
                                        JSONObject obj = new JSONObject();
                                        obj.put("name", t.name);
                                        obj.put("param", t.getUniPath(true) + t.getParentData());
                                        obj.put("isNote", t.isNote());
                                        obj.put("content", t.content);
                                        jsonSubArray.put(obj);
                                }
                                jsonObject.put("subdir", jsonSubArray);
                        }

                        String settingsPath = TInfoGroupObject.ConstructPath(code, code.file, param);
                        File settings = new File(settingsPath);
                        // Parent folders are created first so that a note in a new "dir/" folder
                        // can be written.
                        settings.getParentFile().mkdirs();
                        BufferedWriter out = new BufferedWriter(new FileWriter(settings));
                        try {
                                out.write(jsonObject.toString());
                                out.flush();
                        } finally {
                                out.close();
                        }

                        // A successful write leaves the node unchanged, which allows reloadList
                        // again.
                        code.isChange = false;
                        return true;
                } catch (Exception e) {
                        return false;
                }
        }

        public boolean removeJsonFile(TDensityParam param) {
                if (!(isNote()))
                        return false;
                if (!(FileHelper.isNote(file)))
                        return false;
                try {
                        String settingsPath = TInfoGroupObject.ConstructPath(this, file, param);
                        File settings = new File(settingsPath);
                        // Returns File.delete's result, so a missing file also gives false.
                        return settings.delete();
                } catch (Exception e) {
                        return false;
                }
        }

        /**
         * Rewrites the node's JSON only when it is a note with a note file name and has unsaved
         * changes. Success clears isChange; any exception returns false and leaves it set.
         */
        public boolean saveJsonInfo(TDensityParam param) {
                if (!(isNote()))
                        return false;
                if (!isChange)
                        return false;
                if (!(FileHelper.isNote(file)))
                        return false;

                try {
                        // The short form (full false) is stored, leaving out display fields such
                        // as background color and icon.
                        JSONObject jsonObject = getJsonObject(false);

                        String settingsPath = TInfoGroupObject.ConstructPath(this, file, param);
                        File settings = new File(settingsPath);
                        settings.getParentFile().mkdirs();
                        BufferedWriter out = new BufferedWriter(new FileWriter(settings));
                        try {
                                out.write(jsonObject.toString());
                                out.flush();
                        } finally {
                                out.close();
                        }

                        isChange = false;
                        return true;
                } catch (Exception e) {
                        return false;
                }
        }

        /**
         * The node's own "param" is only getParentData, while each child's "param" starts with its
         * full portable path, so children can be rebuilt by TInfoGroupObject.Load. With full set,
         * resolved display settings and the node's full portable path are added.
         */
        public JSONObject getJsonObject(boolean full) throws JSONException {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", name);
                jsonObject.put("alias", alias);
                jsonObject.put("param", getParentData());
                jsonObject.put("isNote", isNote());
                jsonObject.put("isSubDir", isSubDir);
                jsonObject.put("content", content);
                if (isSubDir && subDir != null) {
                        JSONArray jsonSubArray = new JSONArray();
                        for (TInfoGroupCode t : subDir) {
                                JSONObject obj = new JSONObject();
                                obj.put("name", t.name);
                                obj.put("alias", t.alias);
                                // Child entries are written only for nodes that have children and
                                // a loaded list.
                                obj.put("param", t.getUniPath(true) + t.getParentData());
                                obj.put("isNote", t.isNote());
                                obj.put("content", t.content);
                                jsonSubArray.put(obj);
                        }
                        jsonObject.put("subdir", jsonSubArray);
                }
                if (full) {
                        jsonObject.put("bkcolor", backColor);
                        jsonObject.put("replacer", getSimpleReplacerFile());
                        jsonObject.put("colors", getSimpleColors());
                        jsonObject.put("css", getSimpleCss());
                        jsonObject.put("icon", bitmapfile);
                        jsonObject.put("path", getUniPath(true));
                }
                return jsonObject;
        }

        public JSONObject getSimpleJson() throws JSONException {
                JSONObject jsonObject = new JSONObject();
                // Minimal record: the full portable path with inherited settings, plus the display
                // name.
                jsonObject.put("param", getUniPath(true) + getParentData());
                jsonObject.put("name", getName());
                return jsonObject;
        }

        /**
         * Fills subDir from a note file's "subdir" array. Returns 7 if this is not a note, 0 for a
         * single note (it has no children), 2 if the file is not a note type, 8 on any read or
         * JSON error, and 0 after a successful load.
         */
        private int loadJsonInfo(File settingsFile, TDensityParam param) {
                if (!(isNote()))
                        return 7;
                if (!isSubDir)
                        return 0;
                if (!(FileHelper.isNote(settingsFile)))
                        return 2;

                try {
                        JSONObject jSInfo = JsonUtil.jsonObjectFromFile(settingsFile);
                        JSONArray jsonSubArray = jSInfo.optJSONArray("subdir");
                        if (jsonSubArray != null) {
                                for (int i = 0; i < jsonSubArray.length(); i++) {
                                        JSONObject obj = jsonSubArray.getJSONObject(i);
                                        String name = obj.optString("name", "");
                                        String paramS = obj.optString("param", "");
                                        // Entries whose param has no "|" separator cannot be
                                        // rebuilt and are skipped, as are entries that Load
                                        // rejects.
                                        int sep = paramS.indexOf('|');
                                        if (sep < 0)
                                                continue;
                                        TInfoGroupCode originCode = TInfoGroupObject.Load(paramS, name, param);
                                        if (originCode == null)
                                                continue;
                                        param.updateFavorite(originCode);
                                        subDir.add(originCode);
                                }
                        }
                        // A freshly loaded list matches the file, so the changed flag is cleared;
                        // after an exception it is not, and entries already added stay.
                        isChange = false;
                        return 0;
                } catch (Exception e) {
                        return 8;
                }
        }

        /**
         * Loads children when needed; any non-zero load code makes this return true. After a
         * successful load it reports whether any direct child is a note.
         */
        public boolean hasSubNote(TDensityParam param) {
                if (!(isLoadedSubDir)) {
                        int code = ReadPathList(param);
                        if (code != 0)
                                return true;
                }
                if (subDir == null)
                        return false;
                for (TInfoGroupCode code : subDir) {
                        if (code.isNote())
                                return true;
                }
                return false;
        }
}
