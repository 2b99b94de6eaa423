/*
 * Flattens sections into the single position range a RecyclerView needs. Each section contributes
 * an optional header, its items and an optional footer, in that order. The mapping from position
 * to section and item is computed lazily in two parallel arrays. getItemCount, getItemViewType and
 * onBindViewHolder read these arrays, and notifyAllSectionsDataSetChanged discards them. The base
 * class turns positions into typed calls to the subclass, whose counts must match what it binds.
 */
package com.fendalia.allcodexk.social.sticky;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over sections. Each section is laid out flat as an optional header, its
 * items and an optional footer; subclasses describe the sections and make and bind the views.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds reported to RecyclerView. onCreateViewHolder uses them to pick which factory to
     * call.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * For each flat position: its section, and its item index there, or -1 for the header and -2
     * for the footer. Built on first use after each notifyAllSectionsDataSetChanged.
     */
    private int[] sectionOfPosition = null;
    /**
     * Parallel to sectionOfPosition and always the same length. Both arrays are null until they
     * are built.
     */
    private int[] itemOfPosition = null;

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract boolean doesSectionHaveHeader(int sectionIndex);

    /**
     * Footers are off unless a subclass overrides this method.
     */
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    /**
     * The default footer is a blank View, so a subclass that turns footers on without its own
     * factory still gets a valid holder.
     */
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        return new FooterViewHolder(new View(parent.getContext()));
    }

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType);

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerType) {
    }

    /**
     * To be called whenever the sections or their items change.
     */
    public void notifyAllSectionsDataSetChanged() {
        // The cache is dropped before notifying, so RecyclerView's follow-up calls rebuild it from
        // the new counts. If the data changes without this call, the old mapping stays in use.
        sectionOfPosition = null;
        itemOfPosition = null;
        notifyDataSetChanged();
    }

    /**
     * Example: section 0 has a header and 2 items; section 1 has no header, 1 item and a footer.
     * The count is 3 + 2 = 5. The positions map to (0,-1), (0,0), (0,1), (1,0) and (1,-2).
     */
    private void buildPositions() {
        if (sectionOfPosition != null)
            return;
        int sections = getNumberOfSections();
        int count = 0;
        // The first pass only sizes the arrays. The subclass must return the same counts in both
        // passes, or the second pass overruns the arrays or leaves slots unfilled.
        for (int s = 0; s < sections; s++)
            count += getNumberOfItemsInSection(s) + (doesSectionHaveHeader(s) ? 1 : 0) + (doesSectionHaveFooter(s) ? 1 : 0);
        int[] sectionOf = new int[count];
        int[] itemOf = new int[count];
        int p = 0;
        // Zero sections give empty arrays and an item count of 0.
        for (int s = 0; s < sections; s++) {
            if (doesSectionHaveHeader(s)) {
                sectionOf[p] = s;
                itemOf[p++] = -1;
            }
            int items = getNumberOfItemsInSection(s);
            for (int i = 0; i < items; i++) {
                sectionOf[p] = s;
                itemOf[p++] = i;
            }
            if (doesSectionHaveFooter(s)) {
                sectionOf[p] = s;
                itemOf[p++] = -2;
            }
        }
        // Both arrays are assigned only once they are complete.
        sectionOfPosition = sectionOf;
        itemOfPosition = itemOf;
    }

    @Override
    public int getItemCount() {
        buildPositions();
        return sectionOfPosition.length;
    }

    @Override
    public int getItemViewType(int position) {
        buildPositions();
        int item = itemOfPosition[position];
        // With the example above, position 4 holds -2 and is reported as TYPE_FOOTER.
        return item == -1 ? TYPE_HEADER : item == -2 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The subclass always receives type 0, so it sees only one kind of item, header and
        // footer.
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, 0);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, 0);
            default:
                return onCreateItemViewHolder(parent, 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        buildPositions();
        int section = sectionOfPosition[position];
        int item = itemOfPosition[position];
        // The casts rely on onCreateViewHolder having built the holder class that matches this
        // position's view type.
        if (item == -1)
            onBindHeaderViewHolder((HeaderViewHolder) holder, section, 0);
        else if (item == -2)
            onBindFooterViewHolder((FooterViewHolder) holder, section, 0);
        else
            onBindItemViewHolder((ItemViewHolder) holder, section, item, 0);
    }
}
