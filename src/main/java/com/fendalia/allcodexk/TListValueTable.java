package com.fendalia.allcodexk;

import java.util.ArrayList;
import java.util.List;

public class TListValueTable {
    public List<TValueTable> list;
    public int lastPosition;
    /**
     * Fixed at construction, while the list and lastPosition stay public and can change.
     */
    private final int level;

    public TListValueTable(int tk) {
        list = new ArrayList<>();
        level = tk;
    }

    public TListValueTable(List<TValueTable> items, int tk) {
        list = items;
        level = tk;
    }

    public int getLevel() {
        return level;
    }
}
