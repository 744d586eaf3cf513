package com.sn.restandroid.utils;

/**
 * Options menu of a collection row.
 */
public interface OnCollectionClickedListener {

    void onRenameClicked(int position);

    void onDeleteClicked(int position);
}
