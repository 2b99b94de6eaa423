/*
 * Application object holding app-wide state: the page list shown by pagers, the favorites group,
 * the TDensityParam settings and an LRU cache of loaded tables. The constructor builds these
 * fields, but densityParam gets its Context and density name only in onCreate, so any call that
 * goes through its context must come after that. The favorites group is the same object
 * densityParam edits; LoadFavorite fills it and SaveFavorite writes it back to favorite.dat.
 * RestoreBook rebuilds content files in a fixed order, and newListPages replaces the pages and
 * announces it on the bus.
 */
package com.fendalia.allcodexk;

import android.Manifest;
import android.util.DisplayMetrics;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.common.bus.updaters.ResetListPagerUpdater;
import com.fendalia.allcodexk.common.files.loader.CodesLoader;
import com.fendalia.allcodexk.common.logger.SimpleLogger;
import com.fendalia.allcodexk.structure.SelectTableState;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllCodeApplication extends MultiDexApplication {
    /**
     * Negative indices give the favorites group and indices past the end give TInfoGroupCode.NONE,
     * so callers never get null; with three pages, -1 returns favorites, 1 returns the second page
     * and 3 returns NONE.
     */
    public TInfoGroupCode getPage(int ind) {
        if (ind < 0 || ind >= listPages.size()) {
            if (ind < 0) {
                return favoriteInfogroup;
            } else {
                return TInfoGroupCode.NONE;
            }
        } else {
            return listPages.get(ind);
        }
    }

    public TInfoGroupCode infogroup;
    public List<TInfoGroupCode> listPages;
    public TDensityParam densityParam;
    public TInfoGroupCode selectGroup;
    public SelectTableState selectTableState;
    public TInfoGroupCode favoriteInfogroup;
    public boolean isLoadedInfo;
    public boolean bLoadSubLines;
    /**
     * Holds at most four tables keyed by full path plus file name; the least recently used one is
     * evicted first.
     */
    public final LruCache<String, TValueInfos> values;

    public AllCodeApplication() {
        super();
        isLoadedInfo = false;
        infogroup = TInfoGroupCode.newStartPath(this);
        listPages = new ArrayList<>();
        selectGroup = null;
        selectTableState = new SelectTableState();
        densityParam = new TDensityParam();
        // Shares the object owned by densityParam, so favorites changed through densityParam are
        // exactly what SaveFavorite writes.
        favoriteInfogroup = densityParam.getFavoriteGroup();
        bLoadSubLines = false;
        values = new LruCache<String, TValueInfos>(4);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Done here rather than in the constructor, since resources and the context are only
        // usable once the application is attached.
        densityParam.setContext(this);
        densityParam.densityName = constructDensityName();
    }

    /**
     * Maps the screen's densityDpi to a density folder name and, as a side effect, stores the
     * scale factor in densityParam.density; for example 320 dpi (DENSITY_XHIGH) gives "xhdpi",
     * while a value not listed, such as 420, keeps "def".
     */
    public String constructDensityName() {
        int density = getResources().getDisplayMetrics().densityDpi;
        densityParam.density = getResources().getDisplayMetrics().density;

        String downdir = "def";

        switch (density) {
            case DisplayMetrics.DENSITY_LOW: {
                downdir = "ldpi";
                break;
            }
            case DisplayMetrics.DENSITY_MEDIUM: {
                downdir = "mdpi";
                break;
            }
            case DisplayMetrics.DENSITY_HIGH: {
                downdir = "hdpi";
                break;
            }
            case DisplayMetrics.DENSITY_XHIGH: {
                downdir = "xhdpi";
                break;
            }
            case DisplayMetrics.DENSITY_XXHIGH: {
                downdir = "xxhdpi";
                break;
            }
            case DisplayMetrics.DENSITY_XXXHIGH: {
                downdir = "xxxhdpi";
                break;
            }
        }
        return downdir;
    }

    /**
     * Rebuilds the content from szUrl and returns the log, or null only if an exception escapes
     * outside the inner handlers. Image caches are cleared first, and a failure to remove old
     * content is logged without stopping the restore. isLoadedInfo is false both before and after,
     * so callers see the info as not loaded.
     */
    public SimpleLogger RestoreBook(String szUrl) {
        isLoadedInfo = false;
        try {
            SimpleLogger logger = new SimpleLogger();
            logger.log("Restore books 1.62");


            try {
                Glide.get(this).clearDiskCache();
                Glide.get(this).clearMemory();
            } catch (Throwable e) {
                // не важно
            }

            try {
                try {
                    TRestorer.removeContentFiles(this, logger, densityParam);
                } catch (Exception e) {
                    logger.log("!!! Impossible error remove old content !!!");
                    logger.log(e);
                }

                // Order is book, then icon, then removal of index files, then conversion of old
                // favorites; an exception in any of them skips the steps after it.
                TRestorer.RestoreBook(this, logger, szUrl, getResources(), densityParam);
                TRestorer.RestoreIcon(this, logger, szUrl, getResources());
                TRestorer.removeIndexFiles(this, logger, densityParam);
                TRestorer.convertOldFavorite(this, logger, densityParam);
            } catch (Exception e) {
                logger.log("!!! Impossible error !!!");
                logger.log(e);

                e.printStackTrace();
            }
            isLoadedInfo = false;
            // The read and write storage permission states are logged only when errors were
            // counted; each value is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
            if (logger.errorCount() > 0) {
                try {
                    logger.log("File_Permissions: Read:"
                            + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            + " Write: "
                            + ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                } catch (Exception e) {
                    logger.log(e);
                }
            }
            return logger;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Drops the cached tables before the application terminates.
     */
    public void onTerminate() {
        RemoveLoadedTable();
        super.onTerminate();
    }

    /**
     * Writes favorites only when marked changed, overwriting favorite.dat with two lines per
     * entry: the uni path followed by parent data, then the name. Any exception is swallowed and
     * isChange stays set.
     */
    public void SaveFavorite() {
        if (favoriteInfogroup.isChange) {
            try {
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(openFileOutput("favorite.dat", MODE_PRIVATE)));
                try {
                    for (TInfoGroupCode infoGroup : favoriteInfogroup.subDir) {
                        writer.write(infoGroup.getUniPath(true) + infoGroup.getParentData());
                        writer.newLine();
                        writer.write(infoGroup.getName());
                        writer.newLine();
                    }
                    writer.flush();
                } finally {
                    writer.close();
                }
                // Cleared only after a whole write, so a failed save is tried again.
                favoriteInfogroup.isChange = false;
            } catch (Exception ignore) {
            }

        }

    }

    /**
     * Restores the default note from preferences, then reads favorite.dat in the two-line pairs
     * SaveFavorite writes. A trailing line without a name ends reading, a first line lacking '|'
     * skips its pair, and entries TInfoGroupObject.Load can't build are dropped. A missing file
     * throws an IOException that is caught, leaving favorites as they were.
     */
    public void LoadFavorite() {
        try {
            densityParam.loadDefaultNote();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(openFileInput("favorite.dat")));
            try {

                String param;
                while ((param = reader.readLine()) != null) {
                    String name = reader.readLine();
                    if (name == null) {
                        break;
                    }

                    // строки без разделителя | пропускаем
                    if (param.indexOf('|') < 0) {
                        continue;
                    }
                    TInfoGroupCode igc = TInfoGroupObject.Load(param, name, densityParam);

                    if (igc != null) {
                        densityParam.addFavorite(igc);
                    }
                }
            } catch (IOException e1) {
                //наверно объект не существует поэтому ничего делать не надо
            }

            reader.close();
        } catch (IOException e) {
            //наверно объект не существует поэтому ничего делать не надо
        }
        // Reset even after entries were added, because loading from file is not a change that
        // needs saving.
        favoriteInfogroup.isChange = false;
    }

    /**
     * Returns the cached table for pos or loads it with the current bLoadSubLines; a null load is
     * not cached, so it is tried again on the next call, and the flag only affects tables not
     * already cached.
     */
    public TValueInfos getTable(TInfoGroupCode pos) {
        String key = pos.getFullPath(densityParam) + "/" + pos.file;
        TValueInfos tab = values.get(key);
        if (tab == null) {
            tab = CodesLoader.LoadTable(pos, densityParam, bLoadSubLines);
            if (tab != null) {
                values.put(key, tab);
            }
        }
        return tab;
    }

    public void RemoveLoadedTable() {
        values.evictAll();
    }

    /**
     * Replaces the pages with a new list copied from the arguments, then posts
     * ResetListPagerUpdater on the bus; with no arguments the list is empty and getPage(0) returns
     * NONE.
     */
    public void newListPages(TInfoGroupCode... infos) {
        listPages = new ArrayList<>(Arrays.asList(infos));

        BusProvider.post(new ResetListPagerUpdater());
    }
}
