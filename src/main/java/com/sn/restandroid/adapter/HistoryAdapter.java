/*
 * Lists history entries in a RecyclerView, binding each entry's method, URL, date and request type
 * into a recycled row. Each holder wires its click targets once, reads its adapter position at tap
 * time and reports either an open or a delete to one listener. removeItem lets the caller drop a
 * single row, with the item-removal notification, after a delete. toShowExtraOptions decides
 * whether rows show the overflow area.
 */
package com.sn.restandroid.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.restandroid.R;
import com.sn.restandroid.models.history.History;
import com.sn.restandroid.utils.OnHistoryItemDeletedListener;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private Context context;
    /**
     * The caller's list, kept by reference and refilled in place by setHistoryItems.
     */
    private ArrayList<History> historyItems;
    private boolean toShowExtraOptions;
    private OnHistoryItemDeletedListener historyItemDeletedListener;

    public HistoryAdapter(Context context, ArrayList<History> historyItems) {
        this.context = context;
        this.historyItems = historyItems;
    }

    public void setHistoryItems(ArrayList<History> historyItems) {
        this.historyItems.clear();
        this.historyItems.addAll(historyItems);
        notifyDataSetChanged();
    }

    /**
     * Takes effect only on rows bound after the change, since no notification is sent.
     */
    public void setToShowExtraOptions(boolean toShowExtraOptions) {
        this.toShowExtraOptions = toShowExtraOptions;
    }

    public void setHistoryItemDeletedListener(OnHistoryItemDeletedListener historyItemDeletedListener) {
        this.historyItemDeletedListener = historyItemDeletedListener;
    }

    /**
     * Removes the entry, then notifies only that position so later rows shift up by one. For
     * example, removing 2 from five items leaves four, and the old item 3 becomes item 2. The
     * position must exist, or ArrayList.remove throws.
     */
    public void removeItem(int position) {
        this.historyItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters while attaching is left to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final History history = historyItems.get(position);
        holder.textViewHttpMethod.setText(history.getHttpMethod());
        holder.textViewUrl.setText(history.getUrl());
        holder.textViewDate.setText(history.getDate());
        holder.textViewRequestType.setText(history.getRequestType());

        // Set on every bind because holders are recycled, and a reused row would otherwise keep
        // its previous visibility.
        if (toShowExtraOptions)
            holder.layoutMoreOptions.setVisibility(View.VISIBLE);
        else
            holder.layoutMoreOptions.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    /**
     * Listeners are attached once when the holder is created. Positions are read at tap time, so
     * they follow any shifts since binding.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textViewHttpMethod;
        private TextView textViewUrl;
        private TextView textViewDate;
        private TextView textViewRequestType;
        private LinearLayout layoutMoreOptions;
        private ImageView imageMoreOptions;
        private CardView layoutCollection;

        HistoryViewHolder(View itemView) {
            super(itemView);
            layoutCollection = itemView.findViewById(R.id.layoutCollection);
            layoutCollection.setOnClickListener(this);
            textViewHttpMethod = itemView.findViewById(R.id.textViewHttpMethod);
            textViewUrl = itemView.findViewById(R.id.textViewUrl);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewRequestType = itemView.findViewById(R.id.textViewRequestType);
            layoutMoreOptions = itemView.findViewById(R.id.layoutMoreOptions);
            // The overflow area and its icon both lead to the delete branch in onClick.
            layoutMoreOptions.setOnClickListener(this);
            imageMoreOptions = itemView.findViewById(R.id.imageMoreOptions);
            imageMoreOptions.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only a tap on the card opens the entry. Any other registered view, either the
            // overflow area or its icon, reports a delete for the current adapter position.
            if (view.getId() == layoutCollection.getId())
                historyItemDeletedListener.onHistoryItemClicked(getAdapterPosition());
            else
                historyItemDeletedListener.onDeleteClicked(getAdapterPosition());
        }
    }
}
