/*
 * Fills each navigation drawer row from its DrawerItem, inflating the row layout only when the
 * list offers no view to reuse.
 */
package com.sn.restandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.restandroid.R;
import com.sn.restandroid.models.DrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: an icon and a title each.
 */
public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerListAdapter(Context context, ArrayList<DrawerItem> items) {
        super(context, R.layout.layout_item_drawer, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView saves an inflate per row while scrolling; attachToRoot is false
        // because the ListView adds the row to itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.layout_item_drawer, parent, false);
        DrawerItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.imageViewDrawerIcon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(R.id.textViewDrawerTitle)).setText(item.getTitle());
        return view;
    }
}
