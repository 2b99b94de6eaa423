/*
 * Backs a list screen of TValueTable rows and lets the user switch among several row lists, filter
 * them, and mark favourites. The constructor builds the switchable lists once in
 * ConstructSoderjanie: favourites at index 0, then one list per level. setList and setNeedList
 * point listTables at one of them, and InfoFilter replaces listTables with search results. getView
 * binds rows through ViewHolder. The favourite button opens a popup whose choices update the
 * favourite list, the shared TDensityParam and the registered OnListChangeListener. SaveFavorite
 * writes favourites back only when toggleFavorite has set favoriteIsChange.
 */
package com.fendalia.allcodexk.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.TListValueTable;
import com.fendalia.allcodexk.TTagInfo;
import com.fendalia.allcodexk.TValueInfos;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.allcodexk.common.files.loader.CodesLoader;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.ui.activities.AllActivity;
import com.fendalia.allcodexk.utils.helpers.PopupHelper;
import com.fendalia.wordcounter.core.ContentData;
import com.fendalia.wordcounter.core.TStringFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextAndTextAdapter extends BaseAdapter implements Filterable, View.OnClickListener {

    /**
     * Fallback palette when the group supplies no colours, so level 1 text is black.
     */
    private static final int[] ONE_COLOR = new int[]{Color.BLACK};
    /**
     * Shared by every row: the "show info" button holds the hidden short-info view as its tag, and
     * clicking it shows that view and hides the button itself.
     */
    private static View.OnClickListener showHidedInfo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof View) {
                View view = (View) tag;
                view.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
            }
        }
    };
    private final AllActivity mContext;
    private final int resId;
    private final boolean bShowShortInfo;
    private final boolean bHideLongShortInfo;
    private TDensityParam densityParam = null;
    private Filter infoFilter = null;
    /**
     * Rows currently shown; it is replaced by list switches and by filter results, while
     * elements.list keeps the full set.
     */
    private List<TValueTable> listTables;
    private TValueInfos elements;
    /**
     * Switchable lists. After construction, index 0 is favourites and the rest are ordered by
     * rising level.
     */
    private List<TListValueTable> listsoderjanie;
    private TListValueTable favorite;
    /**
     * Index into listsoderjanie of the list on screen; 1 is the first list after favourites.
     */
    private int tekListIndex = 1;
    /**
     * Set by toggleFavorite and cleared by SaveFavorite or a rebuild, so saving happens only after
     * a change.
     */
    private boolean favoriteIsChange = false;
    /**
     * Text colour per level, indexed by level minus one in getColor.
     */
    private int[] colorList = null;
    private OnListChangeListener listener = null;
    private TInfoGroupCode info;

    public TextAndTextAdapter(AllActivity context, int resource, TValueInfos elems, TDensityParam densityParam,
                              TInfoGroupCode info, boolean bShowShortInfo, boolean bHideLongShortInfo) {
        this.bShowShortInfo = bShowShortInfo;
        this.bHideLongShortInfo = bHideLongShortInfo;

        this.listTables = elems.list;
        this.elements = elems;
        this.mContext = context;
        resId = resource;
        this.densityParam = densityParam;
        this.info = info;
        listsoderjanie = new ArrayList<>();
        favorite = new TListValueTable(0);

        // Without a group there is no palette, and the single black colour is used instead.
        if (this.info != null) {
            colorList = TInfoGroupObject.ConstructColors(this.info.getColors(densityParam));
        }

        if (colorList == null)
            colorList = ONE_COLOR;

        ConstructSoderjanie();
    }

    public void setListener(OnListChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Levels count from 1, so level 1 maps to colorList[0]. Level 0, negative levels and levels
     * past the palette all give black; for example, level 4 with a three-colour palette is black.
     */
    private int getColor(int lvl) {
        lvl--;
        if ((lvl >= 0) && (lvl < colorList.length)) {
            return colorList[lvl];
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Must run once from the constructor, while listsoderjanie is empty, because list indexes are
     * computed on the assumption that favourites are not yet at index 0.
     */
    private void ConstructSoderjanie() {
        // Index 0 temporarily holds the list of all rows; index k-1 will be the list for level k.
        listsoderjanie.add(new TListValueTable(elements.list, 1));//все

        tekListIndex = 1;
        int maxtax = 1;
        // Lists for missing levels are created on demand. A row of level L is then added to the
        // lists for levels 2 through L, so the level-k list holds every row of level k or deeper;
        // for example, a level-3 row lands in the level-2 and level-3 lists.
        for (TValueTable table : elements.list) {
            if (table.level > 1) {
                if (table.level > maxtax) {
                    for (int t = maxtax; t < table.level; t++, maxtax++) {
                        listsoderjanie.add(new TListValueTable(maxtax + 1));
                    }
                }
                for (int t = 2; t <= table.level; t++) {
                    listsoderjanie.get(t - 1).list.add(table);
                }
            }
            // Favourites keep the order of the full list at build time.
            if (table.isFavorite)
                favorite.list.add(table);
        }

        // Each list is a subset of the one before it, so an equal size means equal content and the
        // shallower duplicate is dropped. For example, if every row has level 2 or more, the
        // all-rows list equals the level-2 list and is removed.
        for (int i = 1; i < listsoderjanie.size(); i++)
            if (listsoderjanie.get(i).list.size() == listsoderjanie.get(i - 1).list.size()) {
                listsoderjanie.remove(i - 1);
                i--;
            }

        // The minimum is taken from the second row onward and stays 10000 when there are fewer
        // than two rows. checkEnableToNote reads it.
        int minlevel = 10000;

        for (int i = 1; i < elements.list.size(); i++) {
            if (elements.list.get(i).level < minlevel)
                minlevel = elements.list.get(i).level;
        }

        elements.minLevel = minlevel;

        // Inserting favourites here shifts every other list up by one, so tekListIndex 1 now names
        // the first level list.
        listsoderjanie.add(0, favorite);

        favoriteIsChange = false;
    }

    /**
     * Recycles convertView when it is given. A freshly inflated view gets its ViewHolder stored as
     * its tag by the holder's constructor, which is why the tag is read back right after.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(resId, parent, false);
            new ViewHolder(view);
        }

        holder = (ViewHolder) view.getTag();
        if (holder != null) {
            holder.bind(getItem(position));
        }
        return view;
    }

    /**
     * Indent grows by 10 density-independent units per level; for level 2 at density 1.5 this is
     * 30 pixels.
     */
    private int getPadding(int level, TDensityParam densityParam) {
        return (int) (level * 10 * densityParam.density);
    }

    /**
     * Receives clicks from each row's favourite button, whose tag bind set to the row's item.
     */
    @Override
    public void onClick(View v) {
        TValueTable tag = (TValueTable) v.getTag();
        if (tag != null) {
            showListMenu(v, tag);
        }
    }

    /**
     * Updates the favourite list, the item flag and the listener, then refreshes. If the last
     * favourite was removed while favourites are on screen, it falls back to list 1 and resets the
     * scroll position to 0.
     */
    private void toggleFavorite(TValueTable selectedItem, boolean bFavorite) {
        if (!bFavorite)
            favorite.list.remove(selectedItem);
        else
            favorite.list.add(selectedItem);
        selectedItem.isFavorite = bFavorite;
        favoriteIsChange = true;
        if (listener != null) {
            listener.onChangeFavoriteState(selectedItem.id, bFavorite);
        }
        notifyDataSetChanged();
        if ((favorite.list.size() == 0) && (tekListIndex == 0))
            setNeedList(1, 0);
    }

    /**
     * Created lazily and reused, so every search shares one Filter instance.
     */
    @Override
    public Filter getFilter() {
        if (infoFilter == null)
            infoFilter = new InfoFilter();
        return infoFilter;
    }

    public int maxList() {
        return listsoderjanie.size();
    }

    /**
     * Colour for a list tab, chosen by that list's level. A position out of range goes through
     * getColor(0) and gives black.
     */
    public int getListColor(int position) {
        if ((position >= 0) && (position < listsoderjanie.size())) {
            return getColor(listsoderjanie.get(position).getLevel());
        } else {
            return getColor(0);
        }
    }

    @Override
    public int getCount() {
        return listTables.size();
    }

    @Override
    public TValueTable getItem(int position) {
        return listTables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns false without changes when the index is already shown, is out of range, or is the
     * empty favourites list. Otherwise it stores the scroll position in the list being left before
     * switching, so it can be restored later.
     */
    public boolean setList(int sel, int lastPosition) {
        if ((sel == tekListIndex) || (sel < 0) || (sel >= listsoderjanie.size()))
            return false;
        if ((sel == 0) && (listsoderjanie.get(0).list.size() <= 0))
            return false;

        // lastPosition belongs to the outgoing list, so it must be written before tekListIndex
        // changes.
        listsoderjanie.get(tekListIndex).lastPosition = lastPosition;

        tekListIndex = sel;
        listTables = listsoderjanie.get(tekListIndex).list;
        notifyDataSetChanged();
        if (listener != null)
            listener.changeSelectList(tekListIndex);
        return true;
    }

    public int getTekList() {
        return tekListIndex;
    }

    public int getPosition(TValueTable item) {
        return listTables.indexOf(item);
    }

    /**
     * True only when the favourites list at index 0 has at least one row.
     */
    public boolean favoriteNotEmpty() {
        return (listsoderjanie.size() >= 1) && (listsoderjanie.get(0).list.size() > 0);
    }

    /**
     * Like setList, but it also re-selects the current list and allows an empty favourites list;
     * only the range is checked.
     */
    public boolean setNeedList(int sel, int lastPosition) {
        if ((sel < 0) || (sel >= listsoderjanie.size()))
            return false;

        listsoderjanie.get(tekListIndex).lastPosition = lastPosition;

        tekListIndex = sel;
        listTables = listsoderjanie.get(tekListIndex).list;
        notifyDataSetChanged();
        if (listener != null)
            listener.changeSelectList(tekListIndex);
        return true;
    }

    /**
     * The first row of the full list is handed to CodesLoader together with densityParam. The flag
     * is cleared even when there are no rows, so nothing is retried.
     */
    public void SaveFavorite() {
        if (favoriteIsChange) {
            List<TValueTable> element = elements.list;
            if ((element != null) && (!element.isEmpty())) {
                final TValueTable firstItem = element.get(0);
                CodesLoader.SaveFavorite(firstItem, densityParam);
            }
            favoriteIsChange = false;
        }
    }

    /**
     * Builds the popup menu from the current item state. The note and main favourite entries
     * appear only when checkEnableToNote allows it, and the note entry also needs write
     * permission. Exactly one of add or remove favourite is always present.
     */
    private void showListMenu(View v, final TValueTable selectedItem) {
        final List<HashMap<String, Object>> data = new ArrayList<>();
        if (checkEnableToNote(selectedItem)) {
            if (mContext.hasFileWritePermission()) {
                PopupHelper.addItem(data, R.id.addToNote, mContext.getString(R.string.addToDefaultNote) + "\n" + densityParam.getSelectNoteGroup().alias(), R.drawable.ic_default_notes_select_white24dp);
            }
            PopupHelper.addItem(data, R.id.addToMainFavorite, mContext.getString(R.string.addToFavorite), R.drawable.ic_star_24dp);
        }

        if (selectedItem.isFavorite)
            PopupHelper.addItem(data, R.id.removeFromFavorite, mContext.getString(R.string.removeLabel), R.drawable.ic_star_border_white24dp);
        else
            PopupHelper.addItem(data, R.id.addToFavorite, mContext.getString(R.string.addLabel), R.drawable.ic_star_label_24dp);


        final SimpleAdapter dataAdapter = PopupHelper.CreateSimpleAdapter(mContext, R.layout.item_menu, data);

        final ListPopupWindow listPopupWindow = PopupHelper.createPopupWindow(mContext, v, dataAdapter);

        // Each menu entry's map stores its resource id under "idItem", which maps the clicked
        // position back to an action. The popup is dismissed in every case.
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                if (itemPosition >= 0 && itemPosition < data.size()) {
                    int idResource = (int) (data.get(itemPosition).get("idItem"));
                    //отмечаем выделенный элемент как любимый или убираем отметку
                    switch (idResource) {
                        case R.id.addToFavorite: //добавляем в избраннoe
                            toggleFavorite(selectedItem, true);
                            break;
                        case R.id.removeFromFavorite: //убираем из избраннoго
                            toggleFavorite(selectedItem, false);
                            break;
                        // Toggles the item in the app-wide favourites held by densityParam, rather
                        // than in this adapter's favourite list.
                        case R.id.addToMainFavorite:
                            TInfoGroupCode group;
                            group = densityParam.toggleFavorite(selectedItem, true);
                            if ((group != null) && (listener != null)) {
                                listener.onChangeFavoriteState(group, true);
                            }
                            break;
                        // Adds the item, with this group as context, to the note group currently
                        // selected in densityParam, then reports both groups to the listener.
                        case R.id.addToNote:
                            group = densityParam.AddItem(densityParam.getSelectNoteGroup(), info, selectedItem);
                            if ((group != null) && (listener != null)) {
                                listener.onChangeNote(densityParam.getSelectNoteGroup(), group);
                            }
                            break;
                    }
                }
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * Only groups that are sections restrict this. There, an item deeper than level 1 and deeper
     * than elements.minLevel is refused; for example, with minLevel 1, a level-2 item is refused
     * and a level-1 item is allowed.
     */
    public boolean checkEnableToNote(ContentData item) {
        if (info.isRazdel()) {
            if (item.level > 0) {
                if ((item.level > 1) && (item.level > elements.minLevel)) {
                    return false;//для разделов можно добавлять только кодексы
                }
            }
        }
        return true;
    }


    /**
     * Callbacks through which the adapter reports list switches, favourite changes and additions
     * to notes to its host.
     */
    public interface OnListChangeListener {
        public void changeSelectList(int newIndex);

        public void onChangeFavoriteState(TInfoGroupCode group, boolean favorite);

        public void onChangeFavoriteState(int index, boolean favorite);

        public void onChangeNote(TInfoGroupCode note, TInfoGroupCode item);
    }

    private class ViewHolder {
        private TextView textValue;
        private TextView textDescription;
        private ImageView ir;
        private ImageButton ivf;
        private TextView shortInfo;
        private View showInfoBtn;

        /**
         * Storing itself as the view's tag lets getView find it on recycled views. The favourite
         * button routes clicks to the adapter's onClick.
         */
        ViewHolder(View view) {
            view.setTag(this);
            ivf = (ImageButton) view.findViewById(R.id.text_and_text_id_favorite);
            textDescription = (TextView) view.findViewById(R.id.text_and_text_id_text);
            textValue = (TextView) view.findViewById(R.id.text_and_text_id_value);
            ir = (ImageView) view.findViewById(R.id.text_and_text_id_icon);
            shortInfo = (TextView) view.findViewById(R.id.shortInfo);
            showInfoBtn = view.findViewById(R.id.showInfoBtn);

            // The button's tag is the short-info view, so the shared listener knows which view to
            // reveal.
            showInfoBtn.setOnClickListener(showHidedInfo);
            showInfoBtn.setTag(shortInfo);

            ivf.setOnClickListener(TextAndTextAdapter.this);
        }

        /**
         * Sets every part of a row from the item. Recycled views get their values and visibility
         * set again here, so stale content from an earlier row does not remain.
         */
        void bind(TValueTable selectedItem) {
            boolean bCanShowValue = true;

            // The item is kept as the button's tag so onClick and the popup know which row was
            // pressed.
            if (info.isEnabledFavorite()) {
                ivf.setTag(selectedItem);//привязываем значение
                if (selectedItem.isFavorite) {
                    ivf.setImageResource(R.drawable.ic_settings_star_24dp);
                } else {
                    ivf.setImageResource(R.drawable.ic_more_vert_24dp);
                }
            } else {
                ivf.setVisibility(View.GONE);
            }

            textDescription.setText(selectedItem.descriptions);
            textDescription.setTextColor(getColor(selectedItem.level));

            // Description and short info get the same indent so they line up per level.
            int padd = getPadding(selectedItem.level, densityParam);

            textDescription.setPadding(padd, 0, 0, 0);

            if (bShowShortInfo) {
                final String shortInfoText = selectedItem.shortInfo();
                if (shortInfoText.isEmpty()) {
                    shortInfo.setVisibility(View.GONE);
                    showInfoBtn.setVisibility(View.GONE);
                } else {
                    shortInfo.setText(shortInfoText);
                    shortInfo.setPadding(padd, 0, 0, 0);

                    // With hiding on, short info of more than one line starts collapsed behind the
                    // show button; one-line info is shown directly.
                    if (bHideLongShortInfo && (selectedItem.shortInfoLinesCount() > 1)) {
                        showInfoBtn.setVisibility(View.VISIBLE);
                        shortInfo.setVisibility(View.GONE);
                    } else {
                        shortInfo.setVisibility(View.VISIBLE);
                        showInfoBtn.setVisibility(View.GONE);
                    }
                }
            } else {
                shortInfo.setVisibility(View.GONE);
                showInfoBtn.setVisibility(View.GONE);
            }

            // The value column is hidden for groups with a non-standard value size that is zero or
            // less.
            if (info.isNoStandardSizeValue && (info.valueSize <= 0)) {
                textValue.setVisibility(View.GONE);
                bCanShowValue = false;
            }

            if (bCanShowValue) {
                textValue.setText(selectedItem.value);
                // The first tag, if any, colours the value cell; without a tag the background is
                // cleared and the text is black.
                TTagInfo firstTag = selectedItem.getFirstTag();
                if (firstTag != null) {
                    textValue.setBackgroundColor(firstTag.color);
                    textValue.setTextColor(firstTag.fontcolor);
                } else {
                    textValue.setBackgroundColor(0);
                    textValue.setTextColor(Color.BLACK);
                }
            }

            // The icon view is optional in the layout, so it is checked for null.
            if (ir != null) {
                if (elements.isContainsImage()) {
                    ir.setImageBitmap(selectedItem.getBitmap(elements, densityParam));
                } else {
                    ir.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Searches elements.list, never just the list on screen. Rows whose heading matches come
     * first, then rows that match only in their data.
     */
    public class InfoFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            String[] words = null;

            // An empty constraint restores every row.
            if ((constraint == null) || (constraint.length() == 0)) {
                filterResults.values = elements.list;
                filterResults.count = elements.list.size();
                return filterResults;
            }

            int level0 = 0;
            int codeId = 0;
            boolean globalSearch = true;
            // A constraint such as ":2:15:tax" splits into "", "2", "15" and "tax", giving level
            // 2, code id 15 and the word "tax". ":2:15" searches with a single empty word, and a
            // code id that does not parse becomes -1.
            if (constraint.charAt(0) == ':') {
                /*  глобальный поиск в списке выбранного уровня
                    :уровень:кодекс_id:строка поиска
                    уровень - это уровень, из списка с которого вызвался поиск
                    кодекс_id - это id кодекса, из которого вызываем
                */
                String str = constraint.toString();
                String[] mstr = str.split(":");
                if (mstr.length >= 3) {
                    level0 = TStringFunctions.TryParse(mstr[1], 0);//getting element's level
                    codeId = TStringFunctions.TryParse(mstr[2], -1);//getting code's id
                    if (mstr.length >= 4)
                        words = mstr[3].toLowerCase().split(" ");//getting words from filter
                    else
                        words = new String[]{""};

                    globalSearch = false;
                }
            }

            // Without a usable colon prefix, the whole constraint is the search text, including
            // any leading colon. It is lowercased and split on single spaces.
            if (globalSearch)
                words = constraint.toString().toLowerCase().split(" ");

            // A constraint of only spaces splits into an empty array, and then every row is
            // returned.
            if ((words == null) || (words.length < 1)) {
                filterResults.values = elements.list;
                filterResults.count = elements.list.size();
                return filterResults;
            }

            TStringFunctions.removeOkonchanija(words);

            List<TValueTable> desc = new ArrayList<>();
            ArrayList<TValueTable> val = new ArrayList<>();

            // A negative code id searches all rows of exactly that level. Otherwise filterSubLevel
            // runs; for a global search, level and code are both 0 and all rows are scanned.
            if (codeId < 0) {
                filterSubNoLevel(level0, words, desc, val);
            } else {
                filterSubLevel(level0, codeId, globalSearch, words, desc, val);
            }

            // Heading matches stay ahead of data-only matches in the final list.
            desc.addAll(val);
            filterResults.values = desc;
            filterResults.count = desc.size();
            return filterResults;
        }

        /**
         * For a scoped search, rows are skipped until the row with the given level and group id.
         * That row and the ones after it are tested, and the scan stops at the first later row
         * whose level is not below level0. A global search tests every row.
         */
        private void filterSubLevel(int level0, int codeId, boolean globalSearch, String[] words, List<TValueTable> desc, List<TValueTable> val) {
            int stepFiltering = 0;
            for (TValueTable table : elements.list) {
                if (!globalSearch) {
                    if (stepFiltering == 0) {
                        if ((table.level == level0) && (table.levelGroup == codeId)) {
                            stepFiltering = 1;
                        } else {
                            continue;
                        }
                    } else {
                        if (table.level >= level0) {
                            break;//ушли из раздела
                        }
                    }
                }

                // Each row is placed in at most one bucket, and a heading match takes precedence.
                if (table.headContains(words)) {
                    desc.add(table);
                } else if (table.dataContains(words)) {
                    val.add(table);
                }
            }
        }

        /**
         * Tests only rows whose level equals level0 exactly, with the same bucket rules as
         * filterSubLevel.
         */
        private void filterSubNoLevel(int level0, String[] words, List<TValueTable> desc, List<TValueTable> val) {
            for (TValueTable table : elements.list) {
                if (table.level != level0)
                    continue;

                if (table.headContains(words)) {
                    desc.add(table);
                } else if (table.dataContains(words)) {
                    val.add(table);
                }
            }
        }

        /**
         * Results replace listTables directly, so the on-screen list index is unchanged until the
         * next setList or setNeedList. An empty result invalidates the data set instead of just
         * notifying a change.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            listTables = (List<TValueTable>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
