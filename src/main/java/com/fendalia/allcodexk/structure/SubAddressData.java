/*
 * Parses the item name of a TInfoGroupCode into position and level data. A name starting with a
 * colon carries top, topText, bottom, bottomText, level and levelGroup, then text, and sets
 * hasLine. Any other name carries level and levelGroup, then text. Values that fail to parse fall
 * back to 0, and names with too few fields keep the defaults.
 */
package com.fendalia.allcodexk.structure;

import com.fendalia.wordcounter.core.TStringFunctions;

public class SubAddressData {
    public int level;
    public int levelGroup;
    public int top = 0, bottom = 0;
    public long topText = 0;
    public long bottomText = 0;
    public String textValue = "";
    public boolean hasLine = false;

    public static SubAddressData extract(TInfoGroupCode info) {

        SubAddressData subAddressDataResult = new SubAddressData();
        String s = info.getItemName();
        if (s == null)
            return subAddressDataResult;
        // split drops trailing empty pieces, so ":1:2:3:4:5:6:" gives 7 pieces and still passes
        // the length check. "2:1:Title" gives level 2, levelGroup 1, and the text built from piece
        // 2 onward.
        final String[] ss = s.split(":");
        if (ss.length > 0) {
            if (ss[0].isEmpty()) {
                //num:
                if (ss.length >= 7) {
                    subAddressDataResult.top = TStringFunctions.TryParse(ss[1], 0);
                    subAddressDataResult.topText = TStringFunctions.TryParseLong(ss[2], 0);
                    subAddressDataResult.bottom = TStringFunctions.TryParse(ss[3], 0);
                    subAddressDataResult.bottomText = TStringFunctions.TryParseLong(ss[4], 0);
                    subAddressDataResult.level = TStringFunctions.TryParse(ss[5], 0);
                    subAddressDataResult.levelGroup = TStringFunctions.TryParse(ss[6], 0);
                    subAddressDataResult.textValue = TStringFunctions.drop(ss, 7, ':');
                    subAddressDataResult.hasLine = true;
                }
            } else {
                //text:
                if (ss.length >= 3) {
                    subAddressDataResult.level = TStringFunctions.TryParse(ss[0], 0);
                    subAddressDataResult.levelGroup = TStringFunctions.TryParse(ss[1], 0);
                    subAddressDataResult.textValue = TStringFunctions.drop(ss, 2, ':');
                }
            }
        }
        return subAddressDataResult;
    }
}
