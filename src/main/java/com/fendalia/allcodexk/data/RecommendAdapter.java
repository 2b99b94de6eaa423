/*
 * List adapter that shows each RecommendItem of the given list as a row with an icon, a name and a
 * description. A row view passed back by the list is rebound instead of inflated again. Each row's
 * position serves as its id.
 */
package com.fendalia.allcodexk.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendalia.allcodexk.R;

import java.util.List;

/**
 * Rows of the recommendation list: icon, name and description.
 */
public class RecommendAdapter extends BaseAdapter {
    /**
     * The adapter keeps the caller's list itself, so that list's current size and order decide
     * getCount and what each position shows.
     */
    private final List<RecommendItem> items;
    private final Context context;

    public RecommendAdapter(List<RecommendItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RecommendItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id moves to another item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a missing row is inflated; attachToRoot is false because the list view attaches the
        // row itself.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false);
        RecommendItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.recommendIcon)).setImageResource(item.getDrawableResourceId());
        ((TextView) view.findViewById(R.id.recommendName)).setText(item.getName());
        ((TextView) view.findViewById(R.id.recommendDesc)).setText(item.getDesc());
        return view;
    }
}
