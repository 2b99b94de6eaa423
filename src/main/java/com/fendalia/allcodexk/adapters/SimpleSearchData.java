/*
 * Pairs a ContentData with the TInfoGroupCode it belongs to. The shared none instance has no
 * group, so its getUniPath returns an empty string. Otherwise the path comes from the group for
 * that data.
 */
package com.fendalia.allcodexk.adapters;

import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.wordcounter.core.ContentData;

public class SimpleSearchData {
    public final ContentData data;
    public final TInfoGroupCode info;

    public static SimpleSearchData none = new SimpleSearchData(ContentData.none, null);

    public SimpleSearchData(ContentData data, TInfoGroupCode info) {
        this.data = data;
        this.info = info;
    }

    public String getUniPath() {
        if (info != null && data != null) {
            return info.getUniPath(this.data);
        } else
            return "";
    }
}
