/*
 * Holds a list of tables at a fixed level plus a public lastPosition; the second constructor keeps
 * the given list itself rather than a copy.
 */
package com.fendalia.allcodexk;

import java.util.ArrayList;
import java.util.List;

public class TListValueTable {
    public List<TValueTable> list;
    public int lastPosition;
    private final int level;

    public TListValueTable(int level) {
        list = new ArrayList<>();
        this.level = level;
    }

    public TListValueTable(List<TValueTable> items, int level) {
        list = items;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
