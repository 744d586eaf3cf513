/*
 * Shows editable key/value pairs in a RecyclerView. Each row has edit and delete icons. Edit opens
 * an AddKeyValueDialog filled from the row's displayed text, and the dialog's result replaces the
 * list entry at the holder's position. Callers add rows with addToList, replace them with
 * setAdapterList, and read the live list back through getAdapterList. Editing casts the context to
 * RestAndroidMainActivity, so the adapter must be created with that activity.
 */
package com.sn.restandroid.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.restandroid.R;
import com.sn.restandroid.activity.RestAndroidMainActivity;
import com.sn.restandroid.dialogs.AddKeyValueDialog;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.utils.DialogInterface;

import java.util.ArrayList;

public class KeyValueAdapter extends RecyclerView.Adapter<KeyValueAdapter.BodyViewHolder> {

    private Context context;
    /**
     * The caller's list, kept by reference. getAdapterList returns this same instance, and edits
     * and deletes change it directly.
     */
    private ArrayList<ValuesModel> list;

    public KeyValueAdapter(Context context, ArrayList<ValuesModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setAdapterList(ArrayList<ValuesModel> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends, then refreshes all rows rather than only the new one.
     */
    public void addToList(ValuesModel mModel) {
        list.add(mModel);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so the caller reads exactly what is shown.
     */
    public ArrayList<ValuesModel> getAdapterList() {
        return list;
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // This layout is also used by KeyValueHeadersAdapter.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_recycler_view, viewGroup, false);
        return new BodyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BodyViewHolder viewHolder, int position) {

        viewHolder.tv_key.setText(list.get(position).getKey());
        viewHolder.tv_value.setText(list.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView tv_key, tv_value;
        ImageView iv_edit, iv_delete;

        /**
         * Both icons share this holder as their click listener, and onClick tells them apart by
         * view id.
         */
        public BodyViewHolder(View itemView) {
            super(itemView);

            tv_key = itemView.findViewById(R.id.tv_key);
            tv_value = itemView.findViewById(R.id.tv_value);
            iv_edit = itemView.findViewById(R.id.iv_edit);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_edit.setOnClickListener(this);
            iv_delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_edit:
                    // The null third argument means no header type for a body pair.
                    AddKeyValueDialog bodyDialog = new AddKeyValueDialog();
                    Bundle bundle = new Bundle();
                    // The dialog is filled from the row's displayed text rather than from the list
                    // entry.
                    bundle.putParcelable(context.getString(R.string.param_editvalue), new ValuesModel(String.valueOf(tv_key.getText()), String.valueOf(tv_value.getText()), null));
                    bodyDialog.setArguments(bundle);

                    // Throws ClassCastException if the adapter was built with any context other
                    // than RestAndroidMainActivity.
                    bodyDialog.show(((RestAndroidMainActivity) context).getSupportFragmentManager(), context.getString(R.string.add_body));
                    // The callback is registered after show, and it runs only when the dialog
                    // completes.
                    bodyDialog.setDialogInterface(new DialogInterface() {
                        @Override
                        public void onComplete(ValuesModel valuesModel) {
                            // The position is read when the dialog completes, not when the icon
                            // was tapped, so the entry that now sits in that row is the one
                            // replaced.
                            list.set(getAdapterPosition(),valuesModel);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onLoadRequest(Request request) {

                        }
                    });
                    break;
                case R.id.iv_delete:
                    // Removes the row at the holder's current position, then redraws the whole
                    // list. A tap before the layout that follows a full refresh has no position,
                    // and is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        getAdapterList().remove(getAdapterPosition());
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
