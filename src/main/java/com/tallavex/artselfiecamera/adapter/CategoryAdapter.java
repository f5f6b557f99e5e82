/*
 * Adapts a list of CategoryItem to a grid or list. Each item view shows the item's icon and its id
 * string. The list is held by reference, so the caller's changes show up once the adapter is
 * refreshed.
 */
package com.tallavex.artselfiecamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavex.artselfiecamera.R;

import java.util.ArrayList;

/** Shows each category's icon, with its id in the R.id.IDText view. */
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list, not a copy.
     */
    private ArrayList<CategoryItem> items;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> items) {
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
        // The position doubles as the id, because the items have no numeric id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled views are reused, and only a missing one is inflated. Passing false keeps the
        // inflated view detached, so the adapter view can add it itself.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        }
        CategoryItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.CategoryIcon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(R.id.IDText)).setText(item.getId());
        return view;
    }
}
