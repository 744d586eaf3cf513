/*
 * Shows saved collections as expandable groups, each group's children being that collection's
 * requests. Every group and child row is built fresh from its layout on each call, and its data is
 * read straight from the collections list by position. A tap on a request card, or a pick in
 * either row's popup menu, is passed on by group and child index to one of the two listeners set
 * through the setters. The toShowExtraOptions flag decides whether both kinds of row show their
 * overflow area.
 */
package com.sn.restandroid.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.restandroid.R;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.request.RealmRequest;
import com.sn.restandroid.utils.OnCollectionClickedListener;
import com.sn.restandroid.utils.OnCollectionRequestClickedListener;

import java.util.ArrayList;

public class CollectionsAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, load the folder drawables and build popup menus.
     */
    private Context context;
    /**
     * The caller's list is kept by reference, and setCollections refills this same instance, so
     * anyone else holding that list sees the new contents.
     */
    private ArrayList<Collection> collections;
    /**
     * The setter does not notify the list, so a change shows only when rows are next drawn.
     */
    private boolean toShowExtraOptions;
    /**
     * Gets rename and delete picks for a whole collection, identified by its group index.
     */
    private OnCollectionClickedListener collectionClickedListener;
    /**
     * Gets card taps and edit or delete picks for one request, identified by group and child
     * index.
     */
    private OnCollectionRequestClickedListener collectionRequestClickedListener;

    public CollectionsAdapter(Context context, ArrayList<Collection> collections) {
        this.context = context;
        this.collections = collections;
    }

    /**
     * Copies the new entries into the existing list rather than swapping references, then notifies
     * so every visible row is rebuilt.
     */
    public void setCollections(ArrayList<Collection> collections) {
        this.collections.clear();
        this.collections.addAll(collections);
        notifyDataSetChanged();
    }

    public void setToShowExtraOptions(boolean toShowExtraOptions) {
        this.toShowExtraOptions = toShowExtraOptions;
    }

    public void setCollectionClickedListener(OnCollectionClickedListener collectionClickedListener) {
        this.collectionClickedListener = collectionClickedListener;
    }

    public void setCollectionRequestClickedListener(OnCollectionRequestClickedListener collectionRequestClickedListener) {
        this.collectionRequestClickedListener = collectionRequestClickedListener;
    }

    @Override
    public int getGroupCount() {
        return collections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of that collection's request list, so a collection holding 3
        // requests expands to 3 rows.
        return collections.get(groupPosition).getRequests().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return collections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return collections.get(groupPosition).getRequests().get(childPosition);
    }

    /**
     * Ids are just positions and move when groups are inserted or removed, which matches
     * hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the position within its group only, so children of different groups
        // share ids; this is allowed because ids are not declared stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not used, so the holder below
        // lives only for this call and is never attached as a tag.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_item_collection, null);

        final GroupViewHolder groupViewHolder = new GroupViewHolder();
        groupViewHolder.textViewCollectionName = (TextView) v.findViewById(R.id.textViewCollectionName);
        groupViewHolder.textViewRequestsNumber = (TextView) v.findViewById(R.id.textViewRequestsNumber);
        groupViewHolder.textViewRequestType = (TextView) v.findViewById(R.id.textViewRequestType);
        groupViewHolder.imageFolderCollection = (ImageView) v.findViewById(R.id.imageFolderCollection);
        groupViewHolder.imageMoreOptions = (ImageView) v.findViewById(R.id.imageMoreOptions);
        groupViewHolder.layoutMoreOptions = (LinearLayout) v.findViewById(R.id.layoutMoreOptions);
        // The whole overflow area takes the tap, but the popup is anchored to the icon inside it.
        // groupPosition is captured at build time.
        groupViewHolder.layoutMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(groupPosition, groupViewHolder.imageMoreOptions);
            }
        });

        groupViewHolder.textViewCollectionName.setText(collections.get(groupPosition).getName());
        // The count is the number of requests plus a fixed suffix, so 3 requests give "3
        // Requests".
        String requestCount = String.valueOf(collections.get(groupPosition).getRequests().size()).concat(" Requests");
        groupViewHolder.textViewRequestsNumber.setText(requestCount);
        groupViewHolder.textViewRequestType.setText(collections.get(groupPosition).getRequestType());

        // isExpanded comes from the list view, so the open or closed folder icon follows the
        // group's expansion state.
        if (isExpanded)
            groupViewHolder.imageFolderCollection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_folder_open_36dp));
        else
            groupViewHolder.imageFolderCollection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_folder_close_36dp));

        // GONE also removes the area's space from the row, not just its drawing.
        if (toShowExtraOptions)
            groupViewHolder.layoutMoreOptions.setVisibility(View.VISIBLE);
        else
            groupViewHolder.layoutMoreOptions.setVisibility(View.GONE);

        return v;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_item_request, null);

        final ItemViewHolder viewHolder = new ItemViewHolder();
        viewHolder.layoutRequestCollection = (CardView) v.findViewById(R.id.layoutRequestCollection);
        // Group and child positions captured when the row was built are passed on, and the
        // listener resolves them to a request.
        viewHolder.layoutRequestCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectionRequestClickedListener.onRequestClicked(groupPosition, childPosition);
            }
        });

        viewHolder.textViewRequestName = (TextView) v.findViewById(R.id.textViewRequestName);
        viewHolder.textViewHttpMethod = (TextView) v.findViewById(R.id.textViewHttpMethod);
        viewHolder.textViewUrl = (TextView) v.findViewById(R.id.textViewUrl);
        viewHolder.imageMoreOptions = (ImageView) v.findViewById(R.id.imageMoreOptions);
        viewHolder.layoutMoreOptions = (LinearLayout) v.findViewById(R.id.layoutMoreOptions);
        viewHolder.layoutMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(groupPosition, childPosition, viewHolder.imageMoreOptions);
            }
        });

        // Read after the listeners are wired, by the same two indices the callbacks use.
        RealmRequest request = collections.get(groupPosition).getRequests().get(childPosition);
        viewHolder.textViewHttpMethod.setText(request.getHttpMethod());
        viewHolder.textViewUrl.setText(request.getUrl());
        viewHolder.textViewRequestName.setText(request.getName());

        // A request whose name is exactly its URL (case-sensitive match) shows only the URL line,
        // so the same text is not shown twice.
        if (request.getName().equals(request.getUrl()))
            viewHolder.textViewRequestName.setVisibility(View.GONE);
        else
            viewHolder.textViewRequestName.setVisibility(View.VISIBLE);

        if (toShowExtraOptions)
            viewHolder.layoutMoreOptions.setVisibility(View.VISIBLE);
        else
            viewHolder.layoutMoreOptions.setVisibility(View.GONE);

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Popup for a collection row, built from menu_collection. Each pick is reported with the group
     * index captured when the row was built.
     */
    private void showPopupMenu(final int groupPosition, View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_collection, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_rename) {
                    collectionClickedListener.onRenameClicked(groupPosition);
                } else if (item.getItemId() == R.id.action_collection_delete) {
                    collectionClickedListener.onDeleteClicked(groupPosition);
                }
                // Returns true for every item, including ids neither branch matches, so the click
                // is always marked as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Popup for a request row, built from menu_collection_request. Picks are reported with the
     * group and child indices captured at build time.
     */
    private void showPopupMenu(final int groupPosition, final int childPosition, View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_collection_request, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_edit) {
                    collectionRequestClickedListener.onEditClicked(groupPosition, childPosition);
                } else if (item.getItemId() == R.id.action_collection_request_delete) {
                    collectionRequestClickedListener.onDeleteClicked(groupPosition, childPosition);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Groups one row's view lookups during a single getGroupView call. It is not stored on the
     * view.
     */
    private class GroupViewHolder {
        private TextView textViewCollectionName;
        private TextView textViewRequestsNumber;
        private TextView textViewRequestType;
        private ImageView imageFolderCollection;
        private ImageView imageMoreOptions;
        private LinearLayout layoutMoreOptions;
    }

    /**
     * Groups one request row's view lookups during a single getChildView call.
     */
    private class ItemViewHolder {
        private TextView textViewRequestName;
        private TextView textViewHttpMethod;
        private TextView textViewUrl;
        private CardView layoutRequestCollection;
        private ImageView imageMoreOptions;
        private LinearLayout layoutMoreOptions;
    }
}
