/*
 * Shows full-text search hits as a list grouped into sections, where each section has a header row
 * and no footer. A query goes through InfoFilter, which searches the index value file off the UI
 * thread and returns a FindResult. publishResults wraps that result in a SectionFindResult with
 * the shared Visualizator, and the section-count and bind callbacks then read from it. Each bound
 * row id is resolved through getIndexInfo into its content data and group code, so the
 * Visualizator must be open for rows to show text or images. Item clicks reach
 * IClickSearchDataListener; the favorite button opens a popup menu for notes and favorites.
 */
package com.fendalia.allcodexk.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.images.CodesImageLoader;
import com.fendalia.allcodexk.social.sticky.SectioningAdapter;
import com.fendalia.allcodexk.structure.SectionFindResult;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.structure.TInfoGroupStructure;
import com.fendalia.allcodexk.utils.helpers.PopupHelper;
import com.fendalia.wordcounter.FileIndex;
import com.fendalia.wordcounter.Finder;
import com.fendalia.wordcounter.Visualizator;
import com.fendalia.wordcounter.core.ContentData;
import com.fendalia.wordcounter.senders.FindResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickySearchAdapter extends SectioningAdapter implements Filterable, View.OnClickListener {
    private final Context context;
    private final TDensityParam densityParam;
    private final TextView emptyLabel;
    /**
     * Opened on the index file in the constructor and in resetList, and released by close(). It
     * stays null when opening fails, and getIndexInfo then returns SimpleSearchData.none for every
     * row.
     */
    private Visualizator visualizator = null;
    /**
     * Glide request builder that loads images through CodesImageLoader, using a TInfoGroupCode as
     * the model.
     */
    private RequestManager.ImageModelRequest<TInfoGroupCode> imageRequest;
    /**
     * Caches the group code built for each FileIndex so that rebinding a row skips
     * TInfoGroupObject.infoGroupCodeFromFileIndex. A null result is stored too, but get then
     * returns null, so that case is rebuilt on every lookup.
     */
    private Map<FileIndex, TInfoGroupCode> items = new HashMap<FileIndex, TInfoGroupCode>();

    @Override
    public void onBindItemViewHolder(ItemViewHolder itemViewHolder, int sectionIndex, int itemIndex, int itemType) {
        final ViewHolder holder = (ViewHolder) itemViewHolder;

        // Maps the section and item pair to a flat position, and item(position) turns it into the
        // content id used as partId. The hasIndex guard leaves the holder unbound when that
        // position has no item.
        int position = sectionFindResult.position(sectionIndex, itemIndex);
        if (sectionFindResult.hasIndex(position))
            holder.bind(sectionFindResult.item(position), position);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, final int headerType) {
        final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        holder.bind(sectionIndex);
    }


    class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView text;
        ImageView image;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            text = (TextView) itemView.findViewById(R.id.text);
            image = (ImageView) itemView.findViewById(R.id.image);
        }

        void bind(int headerPosition) {
            // The header takes its title and image from the first item of its section.
            int position = sectionFindResult.item(headerPosition, 0);

            String s = "";
            SimpleSearchData getted = getIndexInfo(position);
            boolean finded = false;
            if (getted.info != null) {
                finded = true;
                s = getted.info.alias();
                DrawableRequestBuilder builder = imageRequest.load(getted.info);
                builder.diskCacheStrategy(DiskCacheStrategy.NONE);
                builder.into(image);
            }

            // Recycled holders keep the previous image, so it is cleared when no group info is
            // found.
            if (!finded)
                image.setImageBitmap(null);
            text.setText(s);
        }
    }

    private class ViewHolder extends SectioningAdapter.ItemViewHolder {
        public TextView text;
        public ImageView image;
        ImageButton favoriteButton;
        public int partId = 0;
        public int position = 0;
        public View itemView;

        public ViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            this.itemView = itemView;
            itemView.setTag(this);

            text = (TextView) itemView.findViewById(R.id.text);
            image = (ImageView) itemView.findViewById(R.id.image);

            favoriteButton = (ImageButton) itemView.findViewById(R.id.bitmap_and_text_id_favorite);
            // The holder is stored as the tag of both the row and the button, so onClick can
            // recover it from either view and tell the two apart by view id.
            favoriteButton.setTag(this);
            favoriteButton.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);
        }

        void bind(int partId, int position) {
            this.partId = partId;
            this.position = position;

            // partId is the content id, not the list position. onClick later resolves it again
            // through getIndexInfo.
            SimpleSearchData getted = getIndexInfo(partId);

            boolean finded = false;
            String descr = getted.data.descriptions;

            if (getted.info != null) {
                finded = true;
                DrawableRequestBuilder builder = imageRequest.load(getted.info);
                builder.diskCacheStrategy(DiskCacheStrategy.NONE);
                builder.into(image);
            }

            // Clears any image left from an earlier binding, because holders are recycled.
            if (!finded)
                image.setImageBitmap(null);

            // INVISIBLE rather than GONE keeps the button's space, so the text stays aligned
            // across rows. A favorite shows a star, and other notable entries show the overflow
            // icon.
            if (hasMenu(getted)) {
                favoriteButton.setVisibility(View.VISIBLE);
                if (densityParam.isFavorite(getted))
                    favoriteButton.setImageResource(R.drawable.ic_settings_star_24dp);
                else
                    favoriteButton.setImageResource(R.drawable.ic_more_vert_24dp);
            } else
                favoriteButton.setVisibility(View.INVISIBLE);


            // Flat positions below headersItemsCount get a translucent tint. Every other row is
            // reset to transparent, because holders are recycled.
            if (position < sectionFindResult.headersItemsCount) {
                itemView.setBackgroundColor(0x207FE9E9);
            } else
                itemView.setBackgroundColor(Color.TRANSPARENT);

            text.setText(descr);
        }
    }

    private SectionFindResult sectionFindResult;
    private TextAndTextAdapter.OnListChangeListener listener = null;
    private IClickSearchDataListener clickSearchDataListener = null;

    private Filter infoFilter = null;
    private final int resId;

    public void setClickSearchDataListener(IClickSearchDataListener clickSearchDataListener) {
        this.clickSearchDataListener = clickSearchDataListener;
    }

    /**
     * Total number of hits in the current result. It is zero before any search, after an empty
     * query and after a failed search.
     */
    public int getCount() {
        return sectionFindResult.length();
    }

    public interface IClickSearchDataListener {
        void onClickItemSearchData(SimpleSearchData simpleSearchData);
    }

    /**
     * Reopens the index file for rows bound from now on. If reopening fails, visualizator stays
     * null and rows resolve to SimpleSearchData.none. The empty label then goes back to the
     * start-search text.
     */
    public void resetList() {
        close();

        visualizator = null;
        try {
            visualizator = new Visualizator(densityParam.indexFileFilePath());
        } catch (Exception e) {
        }

        notifyAllSectionsDataSetChanged();

        changeVisibleEmptyLabel(-3);
    }

    public StickySearchAdapter(Context _context, int resId, TDensityParam _densityParam, TextView emptyLabel) {
        // Placeholder with state -3 and no items, built before the index file is opened, so it
        // gets no visualizator.
        sectionFindResult = new SectionFindResult(new FindResult(-3, new int[0], 0), visualizator);

        this.context = _context;
        this.resId = resId;
        this.densityParam = _densityParam;
        imageRequest = Glide.with(_context).using(new CodesImageLoader(densityParam));

        this.emptyLabel = emptyLabel;
        // An exception while opening the index is swallowed, and the adapter then runs with
        // visualizator null.
        try {
            visualizator = new Visualizator(densityParam.indexFileFilePath());
        } catch (Exception e) {
        }

        changeVisibleEmptyLabel(-3);
    }

    public void setListener(TextAndTextAdapter.OnListChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Resolves a content id through the Visualizator into its FileIndex and ContentData, then
     * attaches the cached or newly built group code. When the description is empty, the group
     * alias is written into data.descriptions, so that ContentData now carries the alias.
     */
    public SimpleSearchData getIndexInfo(int position) {
        if (visualizator == null)
            return SimpleSearchData.none;

        FileIndex info = visualizator.getContentInfo(position);
        ContentData data = visualizator.getContentData(info, position);
        TInfoGroupCode infoGroupCode = items.get(info);
        if (infoGroupCode == null) {
            infoGroupCode = TInfoGroupObject.infoGroupCodeFromFileIndex(info, densityParam);
            items.put(info, infoGroupCode);
        }

        if (data.descriptions.isEmpty())
            if (infoGroupCode != null)
                data.descriptions = infoGroupCode.alias();

        return new SimpleSearchData(data, infoGroupCode);
    }

    public void close() {
        try {
            if (visualizator != null)
                visualizator.close();
        } catch (Exception e) {
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean hasMenu(SimpleSearchData data) {
        return data != null && checkEnableToNote(data);
    }


    /**
     * Maps a search state to the label text: -3 gives the start prompt, 0 an empty result, 202 the
     * indexing message, and any other value the generic text. The label's visibility depends only
     * on getCount(), so it hides whenever the result has hits, whatever the state.
     */
    public void changeVisibleEmptyLabel(int resultState) {
        if (emptyLabel != null) {
            int res;
            switch (resultState) {
                case -3:
                    res = R.string.startGlobalSearchText;
                    break;
                case 0:
                    res = R.string.emptyResultGlobalSearchText;
                    break;
                case 202:
                    res = R.string.indexatorResultGlobalSearchText;
                    break;
                default:
                    res = R.string.emptyGlobalSearchText;
            }

            emptyLabel.setText(res);

            emptyLabel.setVisibility(getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Created lazily and then reused, so every query goes through the same InfoFilter instance.
     */
    public Filter getFilter() {
        if (infoFilter == null)
            infoFilter = new InfoFilter();

        return infoFilter;
    }

    public class InfoFilter extends Filter {
        /**
         * Runs on the Filter's worker thread. A null or empty prefix, or any exception from the
         * Finder, leaves the default result with state -3 and no items. For example, an empty
         * query shows the start prompt rather than the empty-result text.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            results.values = new FindResult(-3, new int[0], 0);
            results.count = 0;

            if (prefix != null) {
                if (prefix.length() != 0) {
                    try {
                        Finder finder = new Finder(densityParam.indexValueFilePath());
                        try {
                            // Lower-cases the query and folds 'ё' into 'е' before the word search.
                            FindResult findResult = finder.findListWords(prefix.toString().toLowerCase().replace('ё', 'е'));
                            results.values = findResult;
                            results.count = findResult.items.length;
                        } finally {
                            // The Finder is closed in finally, so the index value file is released
                            // even when the search throws.
                            finder.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            return results;
        }

        protected void publishResults(CharSequence prefix, FilterResults results) {
            FindResult findResult = (FindResult) results.values;

            // Runs on the UI thread. It replaces the whole result and then rebuilds every section
            // and the empty label from it.
            sectionFindResult = new SectionFindResult(findResult, visualizator);

            notifyAllSectionsDataSetChanged();

            changeVisibleEmptyLabel(findResult.resultState);
        }
    }

    private void showListMenu(final View anchor, final SimpleSearchData searchData, final int position) {
        final List<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();

        // The note entry appears only for entries that checkEnableToNote accepts, and its label
        // names the currently selected note group. The favorite entry switches between add and
        // remove according to the current state.
        if (checkEnableToNote(searchData))
            PopupHelper.addItem(menuItems, R.id.addToNote, context.getString(R.string.addToDefaultNote) + "\n" + densityParam.getSelectNoteGroup().alias(), R.drawable.ic_default_notes_select_white24dp);

        if (densityParam.isFavorite(searchData))
            PopupHelper.addItem(menuItems, R.id.removeFromFavorite, context.getString(R.string.removeFromFavorite), R.drawable.ic_star_border_white24dp);
        else
            PopupHelper.addItem(menuItems, R.id.addToFavorite, context.getString(R.string.addToFavorite), R.drawable.ic_star_24dp);

        SimpleAdapter adapter = PopupHelper.CreateSimpleAdapter(context, R.layout.item_menu, menuItems);
        final ListPopupWindow popupWindow = PopupHelper.createPopupWindow(context, anchor, adapter);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Clicks outside the menu range do nothing, but the popup is dismissed in every
                // case.
                if (position >= 0 && position < menuItems.size()) {
                    HashMap<String, Object> menuItem = menuItems.get(position);
                    int idItem = ((Integer) menuItem.get("idItem"));
                    switch (idItem) {
                        case R.id.addToFavorite:
                            toggleFavorite(searchData, true);
                            break;
                        case R.id.addToNote:
                            TInfoGroupCode addedInfo = densityParam.AddItem(densityParam.getSelectNoteGroup(), searchData.info, searchData.data);
                            // The listener is told only when AddItem returns the added group code.
                            if (addedInfo != null && listener != null)
                                listener.onChangeNote(densityParam.getSelectNoteGroup(), addedInfo);
                            break;
                        case R.id.removeFromFavorite:
                            toggleFavorite(searchData, false);
                            break;
                    }
                }

                popupWindow.dismiss();
            }
        });

        popupWindow.show();
    }

    /**
     * Notes need group info, and razdel entries deeper than level 1 are excluded.
     */
    public static boolean checkEnableToNote(SimpleSearchData data) {
        if (data.info == null)
            return false;

        if (data.info.isRazdel() && data.data.level > 1)
            return false;

        return true;
    }

    private void toggleFavorite(SimpleSearchData searchData, boolean adding) {
        // After the change every section is rebound, so each row's star or overflow icon matches
        // the new favorite state.
        TInfoGroupCode addedInfo = densityParam.toggleFavorite(searchData, adding);
        if (listener != null)
            listener.onChangeFavoriteState(addedInfo, adding);

        notifyAllSectionsDataSetChanged();
    }

    /**
     * Handles clicks on rows and on favorite buttons. Nothing happens unless the holder's partId
     * resolves to both info and data.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) tag;

            SimpleSearchData searchData = getIndexInfo(viewHolder.partId);
            if (searchData.info != null && searchData.data != null)
                switch (v.getId()) {
                    // The favorite button opens the popup anchored on itself. A click on any other
                    // view that carries the holder tag is passed to clickSearchDataListener.
                    case R.id.bitmap_and_text_id_favorite:
                        showListMenu(v, searchData, viewHolder.position);
                        break;
                    default:
                        if (clickSearchDataListener != null)
                            clickSearchDataListener.onClickItemSearchData(searchData);
                        break;
                }
        }
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // Item rows use the layout id given to the constructor. That layout must contain the text,
        // image and bitmap_and_text_id_favorite views, or the ViewHolder lookups fail.
        final View v = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        return new ViewHolder(v, this);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_search, parent, false);

        return new HeaderViewHolder(v);
    }

    @Override
    public int getNumberOfSections() {
        return sectionFindResult.numberOfSections();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sectionFindResult.numberOfItemsInSection(sectionIndex);
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Each section has a header built by onCreateHeaderViewHolder. doesSectionHaveFooter
        // returns false, so no section has a footer.
        return true;
    }
}
