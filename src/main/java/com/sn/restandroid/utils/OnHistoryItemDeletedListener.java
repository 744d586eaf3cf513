package com.sn.restandroid.utils;

/**
 * Taps and the delete icon of a history row.
 */
public interface OnHistoryItemDeletedListener {

    void onDeleteClicked(int position);

    void onHistoryItemClicked(int position);
}
