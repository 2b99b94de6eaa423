/*
 * List adapter for FileIndex records. The constructor parses each record's alias as JSON with
 * "name" and "param" keys and loads a TInfoGroupCode for it, filling codeItems in the same order
 * as items. Each row shows the loaded group's alias and icon plus the file date. The row's button
 * opens a one-entry menu that deletes the group's generated content file and starts indexing that
 * group again.
 */
package com.fendalia.allcodexk.adapters;

import android.content.Context;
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

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.common.CodesStrings;
import com.fendalia.allcodexk.images.CodesImageLoader;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.allcodexk.utils.helpers.PopupHelper;
import com.fendalia.wordcounter.FileIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileIndexAdapter extends BaseAdapter
        implements View.OnClickListener {
    private final List<FileIndex> items;
    /**
     * Same length and order as items at construction, with null where the alias could not be
     * parsed; getView reads both lists with one position.
     */
    private final List<TInfoGroupCode> codeItems;
    private final Context context;
    private final int resId;

    private RequestManager.ImageModelRequest<TInfoGroupCode> imageRequest;

    private final TDensityParam densityParam;

    public FileIndexAdapter(Context context, int resId, List<FileIndex> items, TDensityParam densityParam) {
        this.items = items;
        this.context = context;
        this.resId = resId;
        this.densityParam = densityParam;

        CodesImageLoader loader = new CodesImageLoader(densityParam);
        imageRequest = Glide.with(this.context).using(loader);

        codeItems = new ArrayList<>();

        for (FileIndex item : items) {
            TInfoGroupCode code = null;
            try {

                // The alias is a JSON object; a missing "name" or "param" key yields "" instead of
                // an error.
                JSONObject obj = new JSONObject(item.alias());
                final String theAlias = obj.optString("name", "");
                code = TInfoGroupObject.Load(obj.optString("param", ""), theAlias, densityParam);
            } catch (JSONException ex) {
                // an unparsable alias leaves a null entry
            }

            codeItems.add(code);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileIndex getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        FileIndex item = items.get(i);

        // Uses the record's own id, so ids stay with records rather than positions.
        return item.id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View thisView = convertView;
        ViewHolder vh;
        if (thisView == null) {
            thisView = LayoutInflater.from(context).inflate(resId, parent, false);
            vh = new ViewHolder(thisView);
        }
        vh = (ViewHolder) thisView.getTag();
        if (vh != null) {
            // Guards against positions outside items before reading both parallel lists.
            if (position >= 0 && position < getCount()) {
                vh.bind(getItem(position), codeItems.get(position));
            }
        }
        return thisView;
    }

    private class ViewHolder {
        public TextView text;
        public ImageView image;
        public TextView updateDate;
        public ImageButton moreBtn;
        public TInfoGroupCode element = null;

        public ViewHolder(View itemView) {
            itemView.setTag(this);

            this.text = (TextView) itemView.findViewById(R.id.text);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.updateDate = (TextView) itemView.findViewById(R.id.updateDate);
            this.moreBtn = (ImageButton) itemView.findViewById(R.id.moreBtn);
            this.moreBtn.setTag(this);
            this.moreBtn.setOnClickListener(FileIndexAdapter.this);
        }

        public void bind(final FileIndex item, TInfoGroupCode element) {
            this.element = element;

            // A row with no loaded group is cleared of text and image, but its file date is still
            // shown.
            if (element != null) {
                this.text.setText(element.alias());

                DrawableRequestBuilder<TInfoGroupCode> requestBuilder = imageRequest.load(element);
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
                requestBuilder.into(this.image);
            } else {
                this.image.setImageBitmap(null);
                this.text.setText("");
            }

            this.updateDate.setText(CodesStrings.dateTime(item.fileDate()));
        }
    }

    /**
     * The button's tag is set in the ViewHolder constructor, so every row has a holder; rows whose
     * group failed to load open no menu.
     */
    @Override
    public void onClick(View view) {
        Object o = view.getTag();
        if (o instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) o;
            if (vh.element != null) {
                showListMenu(view, vh.element);
            }
        }
    }

    private void showListMenu(View view, final TInfoGroupCode bat) {
        final List<HashMap<String, Object>> data = new ArrayList<>();

        // The string resource id doubles as the menu item id and is matched in the click handler
        // below.
        PopupHelper.addItem(data, R.string.menuUpdateIndex, context.getString(R.string.menuUpdateIndex), R.drawable.ic_update_search_index);

        if (data.isEmpty()) return;

        SimpleAdapter adapter = PopupHelper.CreateSimpleAdapter(context, R.layout.item_menu, data);

        final ListPopupWindow popupWindow = PopupHelper.createPopupWindow(context, view, adapter);
        // Overrides the popup width with the popupMenuWidth dimension.
        popupWindow.setWidth((int) context.getResources().getDimension(R.dimen.popupMenuWidth));

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= 0 && position < data.size()) {
                    HashMap<String, Object> hm = data.get(position);
                    int idItem = (Integer) hm.get("idItem");

                    if (idItem == R.string.menuUpdateIndex) {
                        updateFileIndex(bat);
                    }
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.show();
    }

    /**
     * Builds the content file path from the group's file and densityParam, deletes it if it is an
     * existing regular file, then starts indexing a one-element list holding the group. Any
     * exception in these steps is caught and ignored, so a failure shows no message.
     */
    private void updateFileIndex(TInfoGroupCode bat) {
        if (bat == null) return;
        try {
            File file = TInfoGroupObject.generateContentFileName(TInfoGroupObject.ConstructPath(bat, bat.file, densityParam), densityParam);

            if (file != null) {
                if (file.isFile()) {
                    file.delete();
                }
            }

            List<TInfoGroupCode> subDir = new ArrayList<>();
            subDir.add(bat);

            densityParam.startIndex(subDir);
        } catch (Exception ignore) {

        }
    }
}
