/*
 * Shows request headers as key/value pairs, with each row's header type, in a RecyclerView. It
 * uses the same row layout and edit and delete icons as the body adapter. Edit opens an
 * AddHeaderDialog filled with the row's key, value and type. When the dialog finishes, an entry of
 * one particular header type is passed through Utility.encodeRequest before it replaces the list
 * entry. Editing casts the context to RestAndroidMainActivity.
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
import com.sn.restandroid.dialogs.AddHeaderDialog;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.utils.Constant;
import com.sn.restandroid.utils.DialogInterface;
import com.sn.restandroid.utils.Utility;

import java.util.ArrayList;

public class KeyValueHeadersAdapter extends RecyclerView.Adapter<KeyValueHeadersAdapter.HeadersViewHolder> {

    private Context context;
    /**
     * The caller's list, kept by reference, refilled by setAdapterList and returned as-is by
     * getAdapterList.
     */
    private ArrayList<ValuesModel> list;

    public KeyValueHeadersAdapter(Context context, ArrayList<ValuesModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setAdapterList(ArrayList<ValuesModel> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Stores the model as given, without the encoding step that edits apply, then refreshes every
     * row.
     */
    public void addToList(ValuesModel mModel) {
        list.add(mModel);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including any entries already encoded by edits.
     */
    public ArrayList<ValuesModel> getAdapterList() {
        return list;
    }

    @Override
    public HeadersViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_recycler_view, viewGroup, false);
        return new HeadersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeadersViewHolder viewHolder, int position) {

        // The header type comes from each entry and is shown in its own text view, besides the key
        // and value.
        viewHolder.textViewHeaderType.setText(list.get(position).getHeaderType());
        viewHolder.tv_key.setText(list.get(position).getKey());
        viewHolder.tv_value.setText(list.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class HeadersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewHeaderType;
        TextView tv_key, tv_value;
        ImageView iv_edit, iv_delete;

        /**
         * Both icons share this holder as their listener, and onClick tells them apart by view id.
         */
        public HeadersViewHolder(View itemView) {
            super(itemView);

            textViewHeaderType = itemView.findViewById(R.id.textViewHeaderType);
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
                    AddHeaderDialog bodyDialog = new AddHeaderDialog();
                    Bundle bundle = new Bundle();
                    // All three displayed texts prefill the dialog, so the header type is kept
                    // when the user edits.
                    bundle.putParcelable(context.getString(R.string.param_editvalue), new ValuesModel(String.valueOf(tv_key.getText()),
                            String.valueOf(tv_value.getText()), String.valueOf(textViewHeaderType.getText())));
                    bodyDialog.setArguments(bundle);

                    // Throws ClassCastException unless the adapter's context is
                    // RestAndroidMainActivity.
                    bodyDialog.show(((RestAndroidMainActivity) context).getSupportFragmentManager(), context.getString(R.string.add_header));
                    // Registered after show; the result goes to the row at the position read when
                    // the dialog completes.
                    bodyDialog.setDialogInterface(new DialogInterface() {
                        @Override
                        public void onComplete(ValuesModel valuesModel) {
                            // The type is compared ignoring case with the entry at index 2 of
                            // Constant.HeaderType. A match stores the result of
                            // Utility.encodeRequest, and any other type stores the dialog's model
                            // unchanged.
                            if (valuesModel.getHeaderType().equalsIgnoreCase(Constant.HeaderType[2])) {
                                list.set(getAdapterPosition(), Utility.encodeRequest(valuesModel));
                            } else {
                                list.set(getAdapterPosition(), valuesModel);
                            }
                            // Refreshes every row, so the edited row's type, key and value are
                            // drawn again from the list.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onLoadRequest(Request request) {

                        }
                    });
                    break;
                case R.id.iv_delete:
                    // Delete takes effect at once, without confirmation, and redraws the whole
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
