/*
 * Holds the selected TValueTable inside a TValueInfos list and moves the selection to the previous
 * or next browse-level entry. Every selection passes through getValueTable. For razdel infos, that
 * method fills an empty more field on a non-zero-level entry with "text:" plus the info's file.
 * getReplacer uses the table's replacer and falls back to TReplacer.getInstance() when no table is
 * set.
 */
package com.fendalia.allcodexk.structure;

import com.fendalia.allcodexk.TReplacer;
import com.fendalia.allcodexk.TValueInfos;
import com.fendalia.allcodexk.TValueTable;

public class SelectTableState {

    public static final SelectTableState None = new SelectTableState() {};
    private TValueTable selectValue = null;
    private TValueInfos selectTable = null;

    public void setSelectValue(TValueInfos selectTable, TValueTable selectValue) {
        this.selectValue = selectValue;
        this.selectTable = selectTable;
        getValueTable(selectTable, selectValue);
    }

    public TValueTable getSelectValue() {
        return selectValue;
    }

    public TValueTable getBackValue() {
        if (selectTable != null && selectValue != null) {
            int prev = selectTable.list.indexOf(selectValue);
            if (prev > 0) {
                TValueTable tt = null;
                // If no earlier entry is browse-level, the loop ends on index 0 and that first
                // entry is selected anyway. Example: in the list A, B, C with C selected, and
                // neither A nor B browse-level, A is selected.
                for (prev--; prev >= 0; prev--) {
                    tt = selectTable.list.get(prev);
                    if (tt.isBrowseLevel(selectTable))
                        break;
                }
                return getValueTable(selectTable, tt);
            }
        }
        return null;
    }

    public TValueTable getNextValue() {
        if (selectTable != null && selectValue != null) {
            int cur = selectTable.list.indexOf(selectValue);
            if (cur >= 0 && cur < selectTable.list.size() - 1) {
                TValueTable tt = null;
                // Mirrors getBackValue: when no browse-level entry lies ahead, the last entry is
                // selected.
                for (cur++; cur < selectTable.list.size(); cur++) {
                    tt = selectTable.list.get(cur);
                    if (tt.isBrowseLevel(selectTable))
                        break;
                }
                return getValueTable(selectTable, tt);
            }
        }
        return null;
    }

    public TValueTable getValueTable(TValueInfos vi, TValueTable valueTable) {
        if (valueTable == null)
            return null;
        // vi must be non-null whenever valueTable is non-null, and the entry is changed in place.
        if (vi.getInfo().isRazdel() && valueTable.level > 0 && valueTable.more.isEmpty()) {
            valueTable.more = "text:" + vi.getInfo().file;
        }
        selectValue = valueTable;
        return valueTable;
    }

    public TReplacer getReplacer() {
        if (selectTable != null)
            return selectTable.getReplacer();
        return defaultReplacer();
    }

    public TReplacer defaultReplacer() {
        return TReplacer.getInstance();
    }

}
