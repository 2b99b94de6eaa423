/*
 * Feeds a RecyclerView with a list of StringAndFlag lines and tracks two ranges over it: a copy
 * selection held as an anchor (selectItem) and an optional other end (endSelectItem) in either
 * order, and a bookmark range (topMarkLine..bottomMarkLine). changeData swaps the list, calls the
 * listener before and after, and resets the selection. It then restores favorite flags and comment
 * ids from the value table by matching stored line hashes near their stored index plus an offset,
 * and locates the bookmark range. Selection changes redraw only the affected rows and report the
 * new ends to the listener.
 */
package com.fendalia.allcodexk.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.allcodexk.adapters.holders.HtmlHolder;
import com.fendalia.allcodexk.adapters.settings.HtmlAdapterSetting;
import com.fendalia.allcodexk.common.StringAndFlag;
import com.fendalia.allcodexk.images.CodesImageLoader;
import com.fendalia.allcodexk.structure.SubAddressData;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.wordcounter.filesystem.LineData;

import java.util.ArrayList;
import java.util.List;

public class HtmlAdapter extends RecyclerView.Adapter<HtmlHolder> {
    private OnHtmlAdapterListener listener;

    /**
     * Shared empty sentinel compared by identity, so changeData skips the listener callbacks while
     * no real list is loaded.
     */
    private static List<StringAndFlag> NONE = new ArrayList<StringAndFlag>();
    private Context context;
    private TValueTable bat = null;
    private boolean changeFavorite = false;
    private int topMarkLine = -1;   //первая строка выделения закладки
    private int bottomMarkLine = -1; //последняя строка выделения закладки
    private int endSelectItem = -1; // последняя строка выделения для копирования
    private int selectItem = -1;  //первая строка выделения для копирования
    private List<StringAndFlag> items = NONE;
    private HtmlAdapterSetting setting =  new HtmlAdapterSetting(16f, true, 0xFFFFFF00);
    private RequestManager.ImageModelRequest<TInfoGroupCode> imageRequest;

    public int getEndSelectItem() {
        return endSelectItem;
    }

    /**
     * Returns the inclusive range whatever the order of the two ends, e.g. selectItem 7 and
     * endSelectItem 3 give subList(3, 8), items 3..7. The subList is a view of items, not a copy.
     * Ends out of bounds give an empty list.
     */
    public List<StringAndFlag> getSelectRange() {
        if (endSelectItem == -1) {
            if (selectItem == -1) {
                return new ArrayList<StringAndFlag>();
            } else if (selectItem >= 0 && selectItem < items.size()) {
                List<StringAndFlag> l = new ArrayList<StringAndFlag>();
                l.add(items.get(selectItem));
                return l;
            }

        } else {
            if (selectItem == -1) {
                return new ArrayList<StringAndFlag>();
            } else
            if (selectItem < endSelectItem) {
                if (selectItem >= 0 && endSelectItem < items.size())
                    return items.subList(selectItem, endSelectItem + 1);
            } else {
                if (endSelectItem >= 0 && selectItem < items.size()) {
                    return items.subList(endSelectItem, selectItem + 1);
                }
            }

        }
        return new ArrayList<StringAndFlag>();
    }

    public boolean emptySelect() {
        return selectItem == -1;
    }

    public StringAndFlag getFirstSelect() {
        if (selectItem >= 0 && selectItem < items.size()) {
            return items.get(selectItem);
        } else return null;
    }

    /**
     * The lower of the two ends, or the anchor alone while no end is set.
     */
    public int getSelectTopIndex() {
        if (selectItem != -1 ) {
            if (endSelectItem == -1)
                return selectItem;
            else
                return ((selectItem <= endSelectItem) ? selectItem : endSelectItem);
        }
        return -1;
    }

    /**
     * With no end set, endSelectItem is -1, which is below any valid anchor, so the anchor is
     * returned.
     */
    public int getSelectBottomIndex() {
        if (selectItem != -1 ) {
            if (selectItem > endSelectItem)
                return selectItem;
            else
                return endSelectItem;
        }
        return -1;
    }

    /**
     * With nothing selected both ends are -1, so no real position matches.
     */
    public boolean inSelectRange(int pos) {
        if (endSelectItem == -1) {
            return pos == selectItem;
        } else {
            if (endSelectItem < selectItem) {
                return pos >= endSelectItem && pos <= selectItem;
            } else {
                return pos >= selectItem && pos <= endSelectItem;
            }
        }
    }
    public boolean isChangeFavorite() {
        return changeFavorite;
    }

    public void setChangeFavorite(boolean tf) {
        changeFavorite = tf;
    }

    /**
     * changeFavorite is only set when the range is non-empty, so onBeforeChangeList reports the
     * edit when the list is next replaced.
     */
    public void changeFavoriteSelectRange(boolean bFavoriteTf) {
        List<StringAndFlag> rangeSelect = getSelectRange();
        if (!rangeSelect.isEmpty()) {
            changeFavorite = true;
            for (StringAndFlag e: rangeSelect) {
                e.bFavorite = bFavoriteTf;
            }
        }
    }

    /**
     * onChangeSelectRange receives the raw anchor and end, which may be -1 and in either order.
     */
    public interface OnHtmlAdapterListener {
        void onLongClickItem(HtmlHolder holder);
        void onClickButtonItem(HtmlHolder holder, View view);
        void onBeforeChangeList(List<StringAndFlag> beforeList, TValueTable bat, boolean favoriteChanged);
        void onAfterChangeList(List<StringAndFlag> afterList, TValueTable bat);
        void onChangeSelectRange(int startIndex, int endIndex);
    }

    /**
     * The Glide request built with CodesImageLoader is made once here and shared by every holder
     * that onCreateViewHolder creates.
     */
    public HtmlAdapter(Context context, OnHtmlAdapterListener itemListener, TDensityParam densityParam) {
        this.context = context;
        this.listener = itemListener;
        setting.findColor = ContextCompat.getColor(context, R.color.htmlFind);
        CodesImageLoader cdl = new CodesImageLoader(densityParam);
        imageRequest = Glide.with(context).using(cdl);
    }

    /**
     * Holders are found through the view tag. Returning false leaves the long click unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof HtmlHolder && listener != null)
                listener.onLongClickItem((HtmlHolder)tag);
            return false;
        }
    };

    private View.OnClickListener clickButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof HtmlHolder && listener != null)
                listener.onClickButtonItem((HtmlHolder)tag, view);
        }
    };

    @Override
    public HtmlHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // Type 1 comes from getItemViewType for lines carrying flag 0x200.
        if (viewType == 1)
            layoutId = R.layout.item_browse_image_main;
        else
            layoutId = R.layout.item_browse_main;
        return new HtmlHolder(
                LayoutInflater.from(context).inflate(layoutId, parent, false),
                longClickListener,
                clickButtonListener,
                imageRequest
        );
    }

    @Override
    public int getItemViewType(int position) {
        StringAndFlag item = items.get(position);
        // 0x200 marks an image line
        if ((item.flags & 0x200) > 0) {
            return 1;
        } else
            return 0;
    }

    @Override
    public void onBindViewHolder(HtmlHolder holder, int position) {
        // Each row is bound with its selection and bookmark state, so both ranges must be current
        // before a notify call.
        holder.bind(position, items.get(position), setting, inSelectRange(position), isMarkLine(position) );
    }

    public StringAndFlag getItem(int pos) {
        if (pos >= 0 && pos < items.size())
            return items.get(pos);
        return null;
    }
    /**
     * When the bookmark is unset, or only its top was found, bottomMarkLine is -1, so no position
     * at or above 0 matches.
     */
    private boolean isMarkLine(int pos) {
        return pos >= topMarkLine && pos <= bottomMarkLine;
    }

    /**
     * Setting changeFavorite makes the new comment id reach onBeforeChangeList on the next list
     * change.
     */
    public void setComment(int pos, long commentId) {
        if (pos >= 0 && pos < items.size()) {
            StringAndFlag item = items.get(pos);
            item.commentId = commentId;
            changeFavorite = true;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Passing the same list reference does nothing. The outgoing list is reported with its own
     * value table and dirty flag before any field changes. The order matters: loadMarks and
     * findDataPos read the new items and bat. dp is added to every stored line index before
     * searching.
     */
    public void changeData(List<StringAndFlag> newItems, TValueTable newBat, SubAddressData sad, int dp) {
        if (newItems != items) {
            if (items != NONE && listener != null) {
                listener.onBeforeChangeList(items, bat, changeFavorite);
            }
            // Null becomes NONE so later size and identity checks need no null test.
            if (newItems == null)
                this.items = NONE;
            else
                this.items = newItems;
            this.bat = newBat;
            selectItem = -1;
            endSelectItem = -1;
            changeFavorite = false;
            loadMarks(dp);
            findDataPos(sad, dp);
            if (items != NONE && listener != null)
                listener.onAfterChangeList(items, bat);
            changeFavorite = false; //могли изменить в слушателях List
            notifyDataSetChanged();
            listChangeSelectRange();
        }
    }


    /**
     * Exceptions are only printed, so a failure part way through leaves the remaining marks and
     * comments unapplied.
     */
    private void loadMarks(int delta) {
        try {
            if (bat != null) {
                int len = items.size();
                for (LineData linePos: bat.lineMarks) {
                    int i = findSelectLine(items, linePos.lineIndex + delta, linePos.lineHash, 0);
                    // The end is searched from i - 1. When i is -1 this is -2, which
                    // findSelectLine treats as 0.
                    int j = findSelectLine(items, linePos.endLineIndex + delta, linePos.endLineHash, i - 1);
                    if (i == -1 && j != -1) {
                        i = Math.max(j - (linePos.endLineIndex - linePos.lineIndex), 0);
                    }
                    if (i >= 0 && i < len) {
                        items.get(i).bFavorite = true;
                        // Only the start was found, so the end is the start plus the stored
                        // length, then clamped to the last item.
                        if (j == -1)
                            j = i + (linePos.endLineIndex - linePos.lineIndex);
                        if (j >= len)
                            j = len - 1;
                        if (j >= i) {
                            // Pre-increment marks i+1..j, because i was marked just above.
                            while (++i <= j) {
                                items.get(i).bFavorite = true;
                            }
                        }
                    }
                }
                // Comments are matched by their single start line only.
                for (LineData linePos: bat.lineComments) {
                    int i = findSelectLine(items, linePos.lineIndex + delta, linePos.lineHash, 0);
                    if (i >= 0 && i < len) {
                        items.get(i).commentId = linePos.getCommentId();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the bookmark range only when the address has a line and the value table matches its
     * level and group; otherwise both bounds stay -1. The bottom is searched from the top line down so it never
     * lands above the top.
     */
    private void findDataPos(SubAddressData sad, int delta) {
        int i;
        topMarkLine = -1;
        bottomMarkLine = -1;
        if (sad != null && sad.hasLine && bat != null && bat.level == sad.level && bat.levelGroup == sad.levelGroup) {
            i = findSelectLine(items, sad.top + delta, sad.topText, 0);
            topMarkLine = i;
            if (i >= 0) {
                bottomMarkLine = findSelectLine(items, sad.bottom + delta, sad.bottomText, i);
            } else
                bottomMarkLine = -1;
        }
    }

    /**
     * Tries the exact position first, then scans forward from pos to the end, then backward down
     * to minLine. The first forward match wins over a closer one behind: with pos 5 and the hash
     * at 3 and 8, the result is 8. A pos past the end makes the forward loop empty, so the search
     * runs backward from the last item. A negative minLine counts as 0.
     */
    private int findSelectLine(List<StringAndFlag> items, int pos, long hash, int minLine) {
        int iLen = items.size();
        int rMin = Math.max(minLine, 0);
        if (pos >= 0 && pos < iLen && items.get(pos).hashValue == hash) {
            return pos;
        }
        // Clamping to rMin keeps both loops at or above minLine. When pos is below minLine the
        // backward loop is empty.
        int m = Math.max(Math.min(iLen, pos), rMin);
        for (int i = m; i < iLen; i++) {
            if (items.get(i).hashValue == hash) {
                return i;
            }
        }
        for (int i = m - 1; i >= rMin; i--) {
            if (items.get(i).hashValue == hash) {
                return i;
            }
        }
        return -1;
    }

    public void setDefaultFontSize(float fsize) {
        // Truncates to one decimal so tiny changes cause no redraw, e.g. 16.37 gives 163 * 0.1,
        // about 16.3.
        float newSize = ((int)(fsize * 10))*0.1f;
        if (setting.zoomFont != newSize) {
            setting.zoomFont = newSize;
            notifyDataSetChanged();
        }
    }

    public void setFindArray(String[] pattern) {
        // The check is by reference: a new array with the same words still redraws, while the same
        // array edited in place does not.
        if (pattern != setting.findText) {
            setting.findText = pattern;
            notifyDataSetChanged();
        }
    }

    /**
     * Without an anchor, val becomes the anchor. Tapping the anchor again clears everything. Any
     * other position moves the end. The old range is redrawn first and then the new one, so rows
     * that leave the range lose their highlight.
     */
    public void selectItemGroup(int val) {
        if (val >= 0 && val < getItemCount()) {
            int last = endSelectItem;
            int first = selectItem;
            if (first == -1) {
                selectItem = val;
                endSelectItem = -1;
            } else if (val == first) {
                selectItem = -1;
                endSelectItem = -1;
            } else {
                endSelectItem = val;
            }

            if (last == -1) {
                notifyItemChanged(first);
            } else if (first != -1) {
                if (first < last)
                    notifyItemRangeChanged(first, (last - first) + 1);
                else
                    notifyItemRangeChanged(last, (first - last) + 1);
            }
            last = endSelectItem;
            if (last == -1) {
                notifyItemChanged(selectItem);
            } else {
                first = selectItem;
                if (first != -1) {
                    if (first < last)
                        notifyItemRangeChanged(first, (last - first) + 1);
                    else
                        notifyItemRangeChanged(last, (first - last) + 1);
                }
            }

            listChangeSelectRange();
        }
    }
    /**
     * The old range is redrawn after both ends are cleared, so each of its rows binds as
     * unselected.
     */
    public void clearSelect() {
        int last = endSelectItem;
        int first = selectItem;
        selectItem = -1;
        endSelectItem = -1;

        if (last == -1) {
            notifyItemChanged(first);
        } else if (first != -1) {
            if (first < last)
                notifyItemRangeChanged(first, (last - first) + 1);
            else
                notifyItemRangeChanged(last, (first - last) + 1);
        }

        listChangeSelectRange();
    }
    /**
     * Always drops the end. The anchor becomes val, or is cleared when val is already the anchor.
     * Both the old range and val are redrawn.
     */
    public void startSelect(int val) {
        if (val >= 0 && val < getItemCount()) {
            int last = endSelectItem;
            int first = selectItem;
            if (first != val) {
                selectItem = val;
            } else
                selectItem = -1;
            endSelectItem = -1;

            if (last == -1) {
                notifyItemChanged(first);
            } else if (first != -1) {
                if (first < last)
                    notifyItemRangeChanged(first, (last - first) + 1);
                else
                    notifyItemRangeChanged(last, (first - last) + 1);
            }
            notifyItemChanged(val);
            listChangeSelectRange();
        }
    }
    /**
     * Only the two selection ends are saved. The bookmark range and favorite flags are not saved.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("HtmlAdapter_state:selectItem", selectItem);
        savedInstanceState.putInt("HtmlAdapter_state:selectEndItem", endSelectItem);
    }

    /**
     * No rows are notified here, so restored ends show when rows are next bound.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        selectItem = savedInstanceState.getInt("HtmlAdapter_state:selectItem", -1);
        endSelectItem = savedInstanceState.getInt("HtmlAdapter_state:selectEndItem", -1);
        listChangeSelectRange();
    }

    private void listChangeSelectRange() {
        if (listener != null) {
            listener.onChangeSelectRange(selectItem, endSelectItem);
        }
    }

    public List<StringAndFlag> getList() {
        return items;
    }

    public TValueTable getValueTable() {
        return bat;
    }

    public int getTopMarkLine() {
        return topMarkLine;
    }
}
