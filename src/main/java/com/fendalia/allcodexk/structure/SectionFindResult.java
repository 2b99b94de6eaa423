/*
 * Groups the flat item array of a FindResult into sections. Each section is a run of consecutive
 * items that the Visualizator maps to the same FileIndex. Sections keep a start offset and a
 * count, so section/offset lookups translate back to positions in the flat array. Without a
 * Visualizator no sections are built, though length and item still read the flat array.
 */
package com.fendalia.allcodexk.structure;

import com.fendalia.wordcounter.FileIndex;
import com.fendalia.wordcounter.Visualizator;
import com.fendalia.wordcounter.senders.FindResult;

import java.util.ArrayList;
import java.util.List;

public class SectionFindResult {
    /**
     * Holds one section: its start in findResult.items and how many items it spans.
     */
    private static class ThreeInt {
        public final int count;
        public final int firstIndex;

        private ThreeInt(int firstIndex, int count, int code) {
            this.count = count;
            this.firstIndex = firstIndex;
        }

        public int position(int offset) {
            return firstIndex + offset;
        }
    }

    public final FindResult findResult;
    public final List<ThreeInt> sections = new ArrayList<>();
    public int headersItemsCount;

    public SectionFindResult(FindResult findResult, Visualizator visualizator) {
        this.findResult = findResult;
        this.headersItemsCount = findResult.headerCount;
        if (visualizator != null) {
            final int[] itemsArray = findResult.items;
            if (itemsArray.length > 0) {
                int firstIndex = 0;
                FileIndex contentInfo = visualizator.getContentInfo(itemsArray[0]);
                for (int i = 1; i < itemsArray.length; i++) {
                    int curindex = itemsArray[i];
                    // getContentInfo is called only when the item falls outside the current
                    // content's inclusive begin..end range, and a new section starts only when
                    // that call returns a different object. Example: items 5, 6, 40, 41, with one
                    // content covering 0..10 and another covering 30..50, give sections (0, 2) and
                    // (2, 2).
                    if ((contentInfo.begin() > curindex || curindex > contentInfo.end())) {
                        FileIndex contentInfo2 = visualizator.getContentInfo(curindex);
                        if (contentInfo2 != contentInfo) {
                            sections.add(new ThreeInt(firstIndex, i - firstIndex, contentInfo.id()));
                            firstIndex = i;
                            contentInfo = contentInfo2;
                        }
                    }
                }
                // Closes the last run, which the loop never adds by itself.
                if (itemsArray.length - firstIndex > 0)
                    sections.add(new ThreeInt(firstIndex, itemsArray.length - firstIndex, contentInfo.id()));
            }
        }
    }

    public int length() {
        return findResult.items.length;
    }

    public int item(int index) {
        return findResult.items[index];
    }

    public boolean hasIndex(int index) {
        return (index >= 0 && index < findResult.items.length);
    }

    public int numberOfSections() {
        return sections.size();
    }

    public int numberOfItemsInSection(int section) {
        if (section < 0 || section >= sections.size())
            return 0;
        return sections.get(section).count;
    }

    public int position(int section, int sectionOffset) {
        if (section < 0 || section >= sections.size())
            return 0;
        return sections.get(section).position(sectionOffset);
    }

    /**
     * Out-of-range input returns 0, which callers cannot tell apart from a real item value of 0.
     */
    public int item(int section, int sectionOffset) {
        if (section < 0 || section >= sections.size())
            return 0;
        final ThreeInt threeInt = sections.get(section);
        int k = threeInt.position(sectionOffset);
        if (hasIndex(k))
            return item(k);
        return 0;
    }

}
