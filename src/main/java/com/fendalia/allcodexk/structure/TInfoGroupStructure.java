package com.fendalia.allcodexk.structure;

import android.graphics.Color;

import com.fendalia.allcodexk.TValueTable;
import com.fendalia.wordcounter.core.ContentData;
import com.fendalia.wordcounter.core.TStringFunctions;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Group description loaded from a library folder; the fields below are filled by subclasses and
 * read by list and info screens.
 */
public class TInfoGroupStructure {

  /**
   * A path starting with any of these prefixes marks the group as a system path rather than a
   * plain library folder.
   */
  static public final String[] SYSTEM_PATHS = {".../" , "..icon/" , "..env/" , "..sd/" , "..date/" , "..note/"};

  protected String tabs;
  public float valueSize; // standart size = 1.0, ...
  
  protected String path = ""; // directory where the data files for the group
  protected String name = ""; // group Name
  protected boolean bSystemPath = false; // путь начинается с одного из ключей SYSTEM_PATHS
  public String file = ""; // имя файла группы в папке path
  
  protected int backgroundId = -2; // ресурс картинка в качестве фона для таблиц кодов
  protected String bitmapfile = ""; // bitmap file from dir path to draw in Zoom mode
  protected boolean isLoadedSubDir = false; // идет загрузка подпапок в фоновом режиме
  
  protected boolean isSubDir = false; // есть подкаталоги с кодами раздела
  protected boolean bRealDir = false; // это реально расположение папки в библиотеке
  
  public boolean containsHeadLine = false; // список содержит Заголовки в смысле DrawLevel == 1
  protected boolean enableContainsFavorite = true; // true если в шаблоне нет параметра nofavorite==true

  public List<TInfoGroupCode> subDir = null;
  public String drawFile = ""; // file to draws picture picture from dynamic code
  public boolean draws = false; // draw exists image from dynamic code
  public boolean isFavorite = false; // раздел добавлен в избранное
  public boolean isChange = false; // идет процесс изменения списка
  public boolean isNoStandardSizeValue = false; // special font size (1, 1.4, 1.8)
  public boolean isShowParentGroupName = false; // show parent itemName and Table alias
  protected String showAllFile = null;
  
  protected boolean isRazdel = false; // данные сгруппированы по разделам показ "все"
  protected String razdelNames = null; // строка с названиями разделов
  protected String css = null;
  protected String colors = null; // colors for indexator (p,f2,f1) like -16777216,0,0;
  protected String encoding = null; // encoding where file loader
  protected int bError = 0; // ошибки загрузки файла
  protected int textColor = Color.BLACK;
  protected int backColor = 0;
  protected String alias = ""; // группе отбражения в списке
  protected String parentAlias = null; // присваиваемое имя если itemName не пуст
  
  protected String replacerFile = null; // параметр ссылающийся на файл с кодами замен
  protected String addNewFolder = null; // добавить новую папку в раздел, параметр из json

  protected boolean bAddNewFolder = false;
  protected String subName = null; // селектор
  protected String content = null; //для хранения контента с json данными (utf-8) для текст папок
  /**
   * Fixed at construction; isNote and isTextFile test it against specific values.
   */
  public final int kind; // вид отображения папки
  
  
  public TInfoGroupStructure(int kind) {
    this.kind = kind;
  }
  
  public void ConstructColors(String s) {
    colors = s;
  }
  
  /**
   * A forced encoding wins unless it is null or "auto"; otherwise the charset is detected from the
   * file. If detection returns null or reading fails, "utf-8" is used, so the result is never
   * null.
   */
  public String getEncoding(String filename) {
    if(encoding!=null && !encoding.equals("auto")) {
      return encoding; // принудительное задание кодировки
    }
    File file = new File(filename);
    try {
      String res = UniversalDetector.detectCharset(file);
      if(res!=null) 
        return res;
    } catch (IOException e) {
      //ignore
    }
    return "utf-8";
  }
  
  /**
   * Same rule as getEncoding but without reading a file, so "auto" and null both give "utf-8".
   */
  public String getDefaultEncoding() {
    if(encoding!=null && !encoding.equals("auto")) {
      return encoding; // принудительное задание кодировки
    }
    return "utf-8";
  }
  
  /**
   * Only error code 9 counts as an info file error, while isLoadError is true for any nonzero
   * code.
   */
  public boolean isInfoFileError() {
    return bError == 9;
  }

  public boolean isLoadError() {
    return bError != 0;
  }
  public String getName() {
    return name;
  }
 
  public void setBitmapFile(String bitmapfile) {
    this.bitmapfile = bitmapfile;
  }
  public String getBitmapFile() {
    return this.bitmapfile;
  }

  /**
   * The argument is ignored; the background id is always reset to -2.
   */
  public void setBackgroundFile(String s) { backgroundId = -2; }
  public int getBackgroundId() {
    return backgroundId;
  }

  
  public void setAlias(String alias) {
    this.alias = alias;
  }
  
  public boolean isRazdel() {
    return isRazdel;
  }
  
  public String showAllFile() {
    return showAllFile;
  }
  public String razdelNames() {
    return razdelNames;
  }
  
  public String alias() {
    return alias;
  }
  public int textColor() {
    return textColor;
  }
  public int backColor() {
    return backColor;
  }
  
  /**
   * Always use this instead of assigning path, so bSystemPath stays in step with the prefixes in
   * SYSTEM_PATHS; the first matching prefix ends the search.
   */
  protected void setPath(String newPath) {
    path = newPath;
    bSystemPath = false;
    for (int i=0; i<SYSTEM_PATHS.length; i++) {
      if(path.startsWith(SYSTEM_PATHS[i])) {
        bSystemPath = true;
        break;
      }
    }
  }
  
  public boolean isAddNewFolder() {
    return bAddNewFolder;
  }
 
  /**
   * Folders that add new folders never offer favorites, even when the template allows them.
   */
  public boolean isEnabledFavorite() {
    return enableContainsFavorite && !isAddNewFolder();
  }
  
  /**
   * Kinds 30 and 24 are treated as notes; showInfo in AllActivity skips them.
   */
  public boolean isNote() {
    return 30 == kind || 24 == kind;
  }
  
  public boolean hasSubDir() {
    return isSubDir;
  }
  
  public String getItemName() {
    return subName;
  }
  public boolean hasItemName() {
    return subName!=null;
  }
  
  /**
   * A null data clears the item name, so hasItemName becomes false.
   */
  public void setItemName(ContentData data) {
    if(data==null) {
      subName = null;
    } else {
      subName = TValueTable.getAddress(data);
    }
  }
  /**
   * The sub address is prefixed to the data address, so the item name carries the level and line
   * context as well.
   */
  public void setItemName(ContentData data, int top, int bottom, String topText, String bottomText) {
    if(data==null) {
      subName = null;
    } else {
      // bottomText может быть null
      subName = TValueTable.getSubAddress(top, topText, bottom, bottomText) + TValueTable.getAddress(data);
    }
  }
  /**
   * An empty string clears the item name instead of storing ""; a null string throws.
   */
  public void setItemName(String s) {
    if(s.isEmpty()) {
      subName = null;
    } else {
      subName = TStringFunctions.decodeSlash(s);
    }
  }
 
  public boolean isRealDir() {
    return bRealDir;
  }
  
  /**
   * A parent alias, when set, takes priority over the group's own alias.
   */
  public String getTitleAlias() {
    if(parentAlias!=null) {
      return parentAlias;
    }
    return alias();
  }
  
  /**
   * Kinds 11 and 14 are treated as text files.
   */
  public boolean isTextFile() {
    return kind == 11 || kind == 14;
  } 
  
}
