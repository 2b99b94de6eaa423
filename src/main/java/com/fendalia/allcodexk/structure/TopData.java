/*
 * Collects an alias and a sub-name from tab-prefixed lines, reading every line from the start
 * index to the end.
 */
package com.fendalia.allcodexk.structure;

import com.fendalia.wordcounter.core.TStringFunctions;

public class TopData {

  public String alias = null;
  public String subName = null;
  
  public TopData(String[] lines, int start) {
    for (int i=start; i<lines.length; i++) {
      ReadData(lines[i]);
    }
  }
  
  /**
   * Returns false for a line with neither prefix; a later matching line overwrites an earlier
   * value.
   */
  public boolean ReadData(String sr) {
    if(sr.startsWith("top_item\t")) {
      // 9 is the length of "top_item" plus the tab, so only the value after it is kept; likewise
      // 10 for "top_alias" plus the tab.
      subName = sr.substring(9);
    } else if(sr.startsWith("top_alias\t")) {
      alias = TStringFunctions.decodeSlash(sr.substring(10));
    } else {
      return false;
    }
    return true;
  }
  
}
