/*
 * Static helpers for info groups. They resolve file references to storage paths, name the app's
 * storage folders, apply tab-separated settings lines to a TInfoGroupCode, and derive hashed file
 * names for content, comment and favorite data. Load parses a pipe-separated parameter, applies
 * settings through ReadData, caches the group code in TDensityParam, and then picks a sub-code
 * through findSubCode. The more helpers read colon-separated strings such as the "text:" plus file
 * values that SelectTableState writes.
 */
package com.fendalia.allcodexk.structure;

import android.content.Context;
import android.os.Environment;

import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.common.core.Utils;
import com.fendalia.allcodexk.images.TFlagDrawer;
import com.fendalia.codes.reader.FileHelper;
import com.fendalia.codes.reader.ParseValue;
import com.fendalia.wordcounter.FileIndex;
import com.fendalia.wordcounter.core.TStringFunctions;
import com.fendalia.wordcounter.core.TextFileReaderJ;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TInfoGroupObject {
    public static TFlagDrawer flagDrawer = new TFlagDrawer();

    /**
     * Each recognised prefix selects a root folder and is cut off by a substring count equal to
     * its own length; any other reference is relative to the parent's full path. A def/ segment
     * becomes the density name and lang/ becomes the language name, and the most specific existing
     * file wins. For def/lang/a.png the code tries <density>/<lang>/a.png first, then
     * <density>/lang/a.png. If neither exists, the unsubstituted reference is appended to the root
     * by plain concatenation, so every root needs a trailing slash.
     */
    public static String ConstructPath(TInfoGroupCode parent, String strFile, TDensityParam threadParam) {
        String strResult, strPattern, strPatternRelativeFile;
        if (strFile.startsWith(".../")) {
            strPattern = getStartPath(threadParam.getContext());
            strPatternRelativeFile = strFile.substring(4);
        } else if (strFile.startsWith("..sd/")) {
            strPattern = getSDPath();
            strPatternRelativeFile = strFile.substring(5);
        } else if (strFile.startsWith("..date/")) {
            strPattern = getDataPath(threadParam.getContext());
            strPatternRelativeFile = strFile.substring(7);
        } else if (strFile.startsWith("..note/")) {
            strPattern = getNotePath(threadParam.getContext());
            strPatternRelativeFile = strFile.substring(7);
        } else if (strFile.startsWith("..icon/")) {
            strPattern = getIconPath(threadParam.getContext());
            strPatternRelativeFile = strFile.substring(7);
        } else if (strFile.startsWith("..env/")) {
            strPattern = getPhonePath();
            strPatternRelativeFile = strFile.substring(6);
        } else {
            strPattern = parent.getFullPath(threadParam);
            strPatternRelativeFile = strFile;
        }
        if (strPatternRelativeFile.contains("def/")) {
            final String path1 = strPatternRelativeFile.replace("def/", threadParam.densityName + "/");
            if (path1.contains("lang/")) {
                final String path2 = path1.replace("lang/", threadParam.langName + "/");
                final File file2 = new File(strPattern, path2);
                if (file2.exists()) {
                    strResult = file2.getPath();
                    return strResult;
                }
            }
            final File file = new File(strPattern, path1);
            if (file.exists()) {
                strResult = file.getPath();
                return strResult;
            }
        } else if (strPatternRelativeFile.contains("lang/")) {
            final String path1 = strPatternRelativeFile.replace("lang/", threadParam.langName + "/");
            final File file = new File(strPattern, path1);
            if (file.exists()) {
                strResult = file.getPath();
                return strResult;
            }
        }
        // Returned even when the file does not exist.
        strResult = strPattern + strPatternRelativeFile;
        return strResult;
    }

    /**
     * References that already begin with a system path are kept as they are; anything else gets
     * the group's uni path as a prefix.
     */
    public static String ConstructUniPath(TInfoGroupCode info, String strFile) {
        for (final String path : TInfoGroupStructure.SYSTEM_PATHS) {
            if (strFile.startsWith(path)) {
                return strFile;
            }
        }
        return info.getUniPath(false) + strFile;
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and in that case the
     * internal files folder is used instead.
     */
    public static String externalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
    }


    public static String getStartPath(Context context) {
        return externalFilesDir(context) + "/AllCodes/info/CodRF/";
    }

    public static String getIconPath(Context context) {
        return externalFilesDir(context) + "/AllCodes/info/";
    }

    public static String getIndexPath(Context context) {
        return externalFilesDir(context) + "/AllCodes/info/CodRF/index/";
    }

    public static String getContentListPath(Context context) {
        return externalFilesDir(context) + "/AllCodes/contents/";
    }

    public static String getFavoritePath(Context context) {
        return getDataPath(context) + "favorite/";
    }

    public static String getCommentPath(Context context) {
        return getDataPath(context) + "comment/";
    }

    public static String getDataPath(Context context) {
        return externalFilesDir(context) + "/";
    }

    /**
     * Unlike the other folders, notes live under the shared external storage root rather than the
     * app's own folder.
     */
    public static String getNotePath(Context context) {
        return Environment.getExternalStorageDirectory().getPath() + "/AllCodes/info/CodRF/notes/";
    }


    /**
     * Tries each entry of SECONDARY_STORAGE, split on the platform path separator, and takes the
     * first existing writable directory. A missing variable, no matching directory, or any
     * exception falls back to primary external storage.
     */
    public static String getSDPath() {
        try {
            {
                String s = System.getenv("SECONDARY_STORAGE");
                if (s != null && !s.isEmpty()) {
                    final String[] split = s.split(File.pathSeparator);
                    for (String s1 : split) {
                        File f = new File(s1);
                        if (f.exists() && f.isDirectory() && f.canWrite()) {
                            return f.getPath() + "/";
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    public static String getPhonePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /**
     * Splits on tabs and parses each piece as a color. Pieces that fail to parse become opaque
     * black 0xff000000, and a null string gives null rather than an empty array.
     */
    public static int[] ConstructColors(String strColors) {
        int[] colorResult;
        int cl1;
        if (strColors != null) {
            String[] array;
            array = strColors.split("\t");

            colorResult = new int[array.length];
            for (int i = 0; i < array.length; ++i) {
                cl1 = ParseValue.TryParseColor(array[i], 0xff000000);
                colorResult[i] = cl1;
            }
        } else
            colorResult = null;
        return colorResult;
    }

    /**
     * Applies one settings line made of a key, a tab and a value; each substring count equals the
     * key length plus one for the tab. Returns false for an unknown key so callers can handle that
     * line another way. tcolor falls back to opaque black and bcolor to 0, and fav becomes true
     * only for the text "true" in any letter case.
     */
    public static boolean ReadData(TInfoGroupCode infoGroupCode, String strTrim) {
        if (strTrim.startsWith("icon\t")) {
            infoGroupCode.setBitmapFile(strTrim.substring(5));
        } else if (strTrim.startsWith("background\t")) {
            infoGroupCode.setBackgroundFile(strTrim.substring(11));
        } else if (strTrim.startsWith("css\t")) {
            infoGroupCode.css = strTrim.substring(4);
        } else if (strTrim.startsWith("tcolor\t")) {
            infoGroupCode.textColor = ParseValue.TryParseColor(strTrim.substring(7), 0xff000000);
        } else if (strTrim.startsWith("bcolor\t")) {
            infoGroupCode.backColor = ParseValue.TryParseColor(strTrim.substring(7), 0);
        } else if (strTrim.startsWith("colors\t")) {
            infoGroupCode.ConstructColors(strTrim.substring(7));
        } else if (strTrim.startsWith("replace\t")) {
            infoGroupCode.replacerFile = strTrim.substring(8);
        } else if (strTrim.startsWith("all\t")) {
            infoGroupCode.showAllFile = strTrim.substring(4);
        } else if (strTrim.startsWith("tabs\t")) {
            infoGroupCode.tabs = strTrim.substring(5);
        } else if (strTrim.startsWith("encoding\t")) {
            infoGroupCode.encoding = strTrim.substring(9);
        } else if (strTrim.startsWith("fav\t")) {
            infoGroupCode.enableContainsFavorite = Boolean.parseBoolean(strTrim.substring(4));
        } else if (strTrim.startsWith("item\t")) {
            infoGroupCode.setItemName(strTrim.substring(5));
        } else if (strTrim.startsWith("alias\t")) {
            infoGroupCode.alias = strTrim.substring(6);
        } else
            return false;
        return true;
    }

    /**
     * Return values are ignored here, so unknown entries are skipped without notice.
     */
    public static void ReadData(TInfoGroupCode infoGroupCode, String[] items, int startIndex) {
        for (int i = startIndex; i < items.length; i++) {
            ReadData(infoGroupCode, items[i]);
        }
    }

    /**
     * The parameter is pipe-separated: piece 0 names the file, and pieces from 2 on are applied as
     * settings lines and also passed to TopData. A code cached under piece 0, a pipe and piece 1
     * is returned as it is. Otherwise the code for piece 0 is fetched, or created, filled through
     * ReadData and cached under its uni file, and then narrowed to itemName by findSubCode.
     * Example: a.txt|S|icon<tab>x.png first looks up a.txt|S.
     */
    public static TInfoGroupCode Load(String param, String itemName, TDensityParam shareData) {
        TInfoGroupCode result;
        String[] p = param.split("\\|");
        if (p.length >= 2) {
            String key = p[0] + '|' + p[1];
            result = shareData.getInfo(key);
            if (result != null)
                return result;
        }
        if (p.length >= 1) {
            result = shareData.getInfo(p[0]);
            if (result == null) {
                result = new TInfoGroupCode(3, p[0]);
                ReadData(result, p, 2);
                shareData.putInfo(result.getUniFile(), result);
            }
            return result.findSubCode(itemName, new TopData(p, 2), shareData);
        } else
            return null;
    }

    public static String itemNameToPath(String itemName) {
        return ':' + TStringFunctions.encodeSlash(itemName);
    }

    /**
     * Searches subDir in order for an exact name match and returns the first one. When data names
     * a sub item, a derived code is built with createItem and cached. Returns null when no name
     * matches.
     */
    static TInfoGroupCode findSubCode(TInfoGroupCode info, String itemName, TopData data, TDensityParam shareData) {
        for (TInfoGroupCode subCode : info.subDir) {
            if (subCode.name.equals(itemName)) {
                if (data.subName != null) {
                    subCode = subCode.createItem(data);
                    shareData.putInfo(subCode);
                }
                return subCode;
            }
        }
        return null;
    }


    /**
     * Spreads files out by MD5: a folder from hash characters 0-1, then one from 2-3, then
     * hash_basename. Example: a hash starting abcd for file x/a.txt gives ab/cd/<hash>_a.txt under
     * the contents folder. A hash of four characters or fewer gives null.
     */
    public static File generateContentFileName(String file, TDensityParam threadParams) {
        String hash = Utils.md5(file);
        if (hash.length() > 4) {
            String relativePath = hash.substring(0, 2) + '/' + hash.substring(2, 4) + '/' + hash + '_' + new File(file).getName();
            return new File(TInfoGroupObject.getContentListPath(threadParams.getContext()), relativePath);
        }
        return null;
    }

    /**
     * Same layout as the content name, with a .comment suffix, under the comment folder.
     */
    public static File generateCommentFileName(String file, TDensityParam threadParams) {
        String hash = Utils.md5(file);
        if (hash.length() > 4) {
            String relativePath = hash.substring(0, 2) + '/' + hash.substring(2, 4) + '/' + hash + '_' + new File(file).getName();
            relativePath += ".comment";
            return new File(TInfoGroupObject.getCommentPath(threadParams.getContext()), relativePath);
        }
        return null;
    }

    /**
     * Same layout under favorite/index, without the .fav suffix that generateFavoriteFileName
     * adds.
     */
    public static File generateFavoriteFileNameOld(String file, TDensityParam threadParams) {
        String hash = Utils.md5(file);
        if (hash.length() > 4) {
            String relativePath = "index/" + hash.substring(0, 2) + '/' + hash.substring(2, 4) + '/' + hash + '_' + new File(file).getName();
            return new File(TInfoGroupObject.getFavoritePath(threadParams.getContext()), relativePath);
        }
        return null;
    }

    public static File generateFavoriteFileName(String file, TDensityParam threadParams) {
        String hash = Utils.md5(file);
        if (hash.length() > 4) {
            String relativePath = "index/" + hash.substring(0, 2) + '/' + hash.substring(2, 4) + '/' + hash + '_' + new File(file).getName();
            relativePath += ".fav";
            return new File(TInfoGroupObject.getFavoritePath(threadParams.getContext()), relativePath);
        }
        return null;
    }

    /**
     * The FileIndex alias is read as JSON with name and param keys, each defaulting to an empty
     * string; malformed JSON gives null.
     */
    public static TInfoGroupCode infoGroupCodeFromFileIndex(FileIndex fi, TDensityParam threadParams) {
        try {
            final JSONObject json = new JSONObject(fi.alias());
            String itemName = json.optString("name", "");
            final String strParam = json.optString("param", "");

            return Load(strParam, itemName, threadParams);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * A txt extension is never treated as an image; every other extension is left to FileHelper.
     */
    public static boolean isImage(TInfoGroupCode infoGroupCode) {
        String ext = TextFileReaderJ.getExtension(infoGroupCode.file);
        return ("txt".equals(ext) ? false : FileHelper.isImageFile(ext));
    }

    public static boolean isPopularFile(TInfoGroupCode infoGroupCode) {
        String ext = TextFileReaderJ.getExtension(infoGroupCode.file);
        return FileHelper.isPopularFile(ext);
    }

    /**
     * Returns the text after the last colon, or the whole string if there is none. Example:
     * text:dir/a.txt gives dir/a.txt.
     */
    public static String extractFileNameFromMore(String more) {
        int pos = more.lastIndexOf(':');
        if (pos < 0)
            return more;
        return more.substring(pos + 1);
    }

    public static String extractEncodingFromMore(String more) {
        int pos = more.indexOf(":encoding:");
        if (pos < 0)
            return "";
        // Moves pos to the colon that ends ":encoding:", e.g. "a:encoding:utf-8:f" gives "utf-8".
        pos += 10 - 1;
        // The value must be followed by another colon. In a:encoding:utf-8 there is none, so end
        // is -1 and the result is empty.
        int end = more.indexOf(':', pos + 1);
        if (end >= pos + 1)
            return more.substring(pos + 1, end);
        else
            return "";
    }

}
