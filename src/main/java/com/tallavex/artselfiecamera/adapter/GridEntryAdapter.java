/*
 * Adapts a list of GridEntry to a grid, showing each entry's thumbnail drawable. Only getThumbnail
 * is read here. The full image is left for whoever handles taps, through getItem.
 */
package com.tallavex.artselfiecamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tallavex.artselfiecamera.R;

import java.util.ArrayList;

/** Shows each grid entry's thumbnail. */
public class GridEntryAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list, not a copy, so the count follows it.
     */
    private ArrayList<GridEntry> items;

    public GridEntryAdapter(Context context, ArrayList<GridEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled views are reused, and only a missing one is inflated. Passing false keeps the
        // inflated view detached, so the grid can add it itself.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_entry_item, parent, false);
        }
        ((ImageView) view.findViewById(R.id.GridEntryThumb))
                .setImageResource(items.get(position).getThumbnail());
        // The same view is returned whether it was recycled or newly inflated.
        return view;
    }
}
