/*
 * List adapter that shows the subDir children of one TInfoGroupCode as rows with a text label, an
 * icon loaded through Glide with CodesImageLoader, and a button. Tapping the button opens a popup
 * menu whose entries depend on the item and on whether this group is a note group or the
 * favourites group. Menu choices change favourite state through densityParam, add, delete or
 * reorder entries in the group, start editing or reindexing, then refresh the list and notify the
 * optional OnListChangeListener and the bus. Each row keeps its ViewHolder as the view's tag.
 */
package com.fendalia.allcodexk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.common.bus.updaters.DeleteNoteUpdater;
import com.fendalia.allcodexk.images.CodesImageLoader;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.activities.AllActivity;
import com.fendalia.allcodexk.utils.helpers.PopupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BitmapAndTextAdapter extends BaseAdapter
        implements View.OnClickListener {
    final int resId;
    final AllActivity mContext;

    /**
     * When false, button clicks are ignored and no menu opens.
     */
    public boolean bChangeFavorite = true;
    private TInfoGroupCode thisGroup = null;

    private RequestManager.ImageModelRequest<TInfoGroupCode> imageRequest;
    private TDensityParam densityParam;

    /**
     * onChangeNote receives mode 1 after an add to a note and 2 after a move; onStartChange
     * receives startMode 3 for editing a note; onEmptyList follows a deletion.
     */
    public interface OnListChangeListener {
        void onChangeFavoriteState(TInfoGroupCode element, boolean isFavorite);
        void onChangeNote(TInfoGroupCode noteGroup, TInfoGroupCode element, int mode);
        void onEmptyList(boolean isEmpty);
        void onStartChange(TInfoGroupCode element, TDensityParam densityParam, int startMode);
    }

    private OnListChangeListener listener = null;

    public BitmapAndTextAdapter(AllActivity mContext, int resId, TInfoGroupCode group, TDensityParam densityParam) {
        this.thisGroup = group;
        this.mContext = mContext;
        this.resId = resId;
        this.densityParam = densityParam;

        CodesImageLoader loader = new CodesImageLoader(densityParam);
        // Built once per adapter and reused by every bind call.
        this.imageRequest = Glide.with(this.mContext).using(loader);
    }

    public void setListener(OnListChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Reads the live subDir list, so menu actions that change it appear after
        // notifyDataSetChanged.
        return thisGroup.subDir.size();
    }

    @Override
    public TInfoGroupCode getItem(int i) {
        return thisGroup.subDir.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, so it does not stay with an item after reordering.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View thisView = convertView;
        ViewHolder vh;
        if (thisView == null) {
            thisView = LayoutInflater.from(mContext).inflate(resId, parent, false);
            vh = new ViewHolder(thisView);
        }
        // Both new and recycled views carry their holder as a tag, set in the ViewHolder
        // constructor, so this read covers both cases.
        vh = (ViewHolder) thisView.getTag();
        vh.bind(getItem(position), position);
        return thisView;
    }

    /**
     * The holder read here is the button's tag, which bind sets only when favourites are enabled
     * for the group; element and position are those of the row's last bind.
     */
    @Override
    public void onClick(View view) {
        if (bChangeFavorite) {
            Object o = view.getTag();
            if (o instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) o;
                if (vh.element != null) {
                    showListMenu(view, vh.element, vh.position);
                }
            }
        }
    }

    private void toggleFavorite(TInfoGroupCode bat, boolean bFavorite) {
        densityParam.toggleFavorite(bat, bFavorite);
        if (this.listener != null) this.listener.onChangeFavoriteState(bat, bFavorite);
    }

    /**
     * Builds the menu rows in data in display order; the click handler later maps a clicked
     * position back to a row of this same list.
     */
    private void showListMenu(View view, final TInfoGroupCode item, final int itemPosition) {
        final List<HashMap<String, Object>> data = new ArrayList<>();

        // Adding to the selected note is offered only outside that note group, for an item that is
        // neither that group nor a note, and only with file write permission; the label shows the
        // target note's alias on a second line.
        if (thisGroup != densityParam.getSelectNoteGroup()) {
            if (item != densityParam.getSelectNoteGroup()) {
                if (!item.isNote()) {
                    if (mContext.hasFileWritePermission()) {
                        PopupHelper.addItem(data, R.id.addToNote, mContext.getString(R.string.addToDefaultNote)
                                + "\n" + densityParam.getSelectNoteGroup().alias(), R.drawable.ic_default_notes_select_white24dp);
                    }
                }
            }
        }

        if (item.isTextFile()) {
            PopupHelper.addItem(data, R.id.menuUpdateSearch, mContext.getString(R.string.menuUpdateSearch), R.drawable.ic_update_search_index);
        }

        // Exactly one of add or remove favourite is always offered, chosen by the item's current
        // state.
        if (item.isFavorite) {
            PopupHelper.addItem(data, R.id.removeFromFavorite, mContext.getString(R.string.removeFromFavorite), R.drawable.ic_star_border_white24dp);
        } else {
            PopupHelper.addItem(data, R.id.addToFavorite, mContext.getString(R.string.addToFavorite), R.drawable.ic_star_24dp);
        }

        // Reordering is offered only in note groups and the favourites group; in a list of three,
        // position 0 gets only move down, position 2 only move up and position 1 both.
        if (thisGroup.isNote() || thisGroup == densityParam.getFavoriteGroup()) {
            if (itemPosition > 0) {
                PopupHelper.addItem(data, R.id.moveUp, mContext.getString(R.string.moveUp), R.drawable.ic_move_up_24dp);
            }
            if (itemPosition < thisGroup.subDir.size() - 1) {
                PopupHelper.addItem(data, R.id.moveDown, mContext.getString(R.string.moveDown), R.drawable.ic_move_down_24dp);
            }
        }

        if (item.isNote()) {
            PopupHelper.addItem(data, R.id.editNote, mContext.getString(R.string.editNote), R.drawable.ic_edit_24dp);
        }

        // Deletion is offered only inside a note group and only for items without a sub note.
        if (thisGroup.isNote() && !item.hasSubNote(densityParam)) {
            PopupHelper.addItem(data, R.id.deleteFromNote, mContext.getString(R.string.deleteFromNote), R.drawable.ic_delete_white24dp);
        }

        if (data.isEmpty()) return;

        SimpleAdapter adapter = PopupHelper.CreateSimpleAdapter(mContext, R.layout.item_menu, data);

        final ListPopupWindow popupWindow = PopupHelper.createPopupWindow(mContext, view, adapter);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id stored under "idItem" selects the action; out-of-range positions do
                // nothing but still dismiss the popup.
                if (position >= 0 && position < data.size()) {
                    HashMap<String, Object> hm = data.get(position);
                    int idItem = (Integer) hm.get("idItem");

                    switch (idItem) {
                        case R.id.addToFavorite: {
                            toggleFavorite(item, true);
                            break;
                        }
                        case R.id.addToNote: {
                            TInfoGroupCode noteGroup = densityParam.getSelectNoteGroup();
                            // The note group's contents are read from storage before the item is
                            // appended, then the bus and listener are told about the change.
                            noteGroup.ReadPathList(densityParam);
                            noteGroup.AddSubGroup(item);
                            notifyDataSetChanged();
                            BusProvider.post(BusProvider.noteUpdater);

                            if (listener != null) listener.onChangeNote(noteGroup, item, 1);
                            break;
                        }
                        case R.id.moveToNote: {
                            TInfoGroupCode noteGroup = densityParam.getSelectNoteGroup();

                            noteGroup.AddSubGroup(item);
                            thisGroup.removeSubGroup(item, itemPosition);

                            notifyDataSetChanged();
                            BusProvider.post(BusProvider.noteUpdater);

                            if (listener != null) listener.onChangeNote(noteGroup, item, 2);
                            break;
                        }
                        case R.id.deleteFromNote: {
                            // Removes the entry at the position captured when the menu opened,
                            // deletes its JSON file, announces the deletion on the bus, and
                            // reports whether the list is now empty.
                            thisGroup.removeSubGroup(item, itemPosition);
                            item.removeJsonFile(densityParam);
                            BusProvider.post(new DeleteNoteUpdater(item));

                            notifyDataSetChanged();
                            if (listener != null) listener.onEmptyList(getCount() == 0);
                            break;
                        }
                        case R.id.removeFromFavorite: {
                            toggleFavorite(item, false);
                            break;
                        }
                        case R.id.moveUp: {
                            // itemPosition was captured when the menu opened, so it refers to the
                            // row tapped, not the current list state.
                            thisGroup.moveSubGroup(item, itemPosition, itemPosition - 1);
                            notifyDataSetChanged();
                            break;
                        }
                        case R.id.moveDown: {
                            thisGroup.moveSubGroup(item, itemPosition, itemPosition + 1);
                            notifyDataSetChanged();
                            break;
                        }
                        case R.id.editNote: {
                            if (listener != null) listener.onStartChange(item, densityParam, 3);
                            break;
                        }
                        case R.id.menuUpdateSearch: {
                            // Queues the item for search indexing and confirms with a short toast.
                            densityParam.startIndex(item);
                            Toast.makeText(mContext, R.string.snackAddCustomFileToIndex, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Runs for every click, so the popup always closes after a choice.
                popupWindow.dismiss();
            }
        });

        popupWindow.show();
    }

    /**
     * Holds one row's views and the element and position it was last bound to, so the shared
     * onClick can find the item behind a tapped button.
     */
    private class ViewHolder {
        int position = 0;
        TextView tv;
        ImageView iv;
        ImageButton ivf;
        View itemView;
        private TInfoGroupCode element = null;

        public ViewHolder(View view) {
            this.itemView = view;
            view.setTag(this);

            this.tv = (TextView) view.findViewById(R.id.bitmap_and_text_id_text);
            this.iv = (ImageView) view.findViewById(R.id.bitmap_and_text_id_icon);
            this.ivf = (ImageButton) view.findViewById(R.id.bitmap_and_text_id_favorite);
            // All row buttons share the adapter's single onClick handler.
            this.ivf.setOnClickListener(BitmapAndTextAdapter.this);
        }

        public void bind(final TInfoGroupCode data, int position) {
            this.position = position;
            this.element = data;

            // For example, an item with alias "Tax" in parent "Codes" shows "Tax" and "(Codes)" on
            // two lines.
            if (thisGroup.isShowParentGroupName) {
                this.tv.setText(data.alias() + "\n(" + data.getParentAlias() + ")");
            } else {
                this.tv.setText(data.alias());
            }

            this.tv.setTextColor(data.textColor());
            this.itemView.setBackgroundColor(data.backColor());

            DrawableRequestBuilder<TInfoGroupCode> requestBuilder = imageRequest.load(data);
            // Glide keeps no disk cache for these models, so each icon comes from the loader or
            // Glide's memory cache.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder.into(this.iv);

            // Only here does the button get the holder as its tag, which onClick needs to open the
            // menu; favourites show a star icon and others an overflow icon.
            if (thisGroup.isEnabledFavorite()) {
                this.ivf.setTag(this);
                if (data.isFavorite) {
                    this.ivf.setImageResource(R.drawable.ic_settings_star_24dp);
                } else {
                    this.ivf.setImageResource(R.drawable.ic_more_vert_24dp);
                }
            } else {
                this.ivf.setVisibility(View.GONE);
            }
        }

    }

}
