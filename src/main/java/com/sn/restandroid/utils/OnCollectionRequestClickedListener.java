package com.sn.restandroid.utils;

/**
 * Taps and options menu of a request row inside a collection.
 */
public interface OnCollectionRequestClickedListener {

    void onEditClicked(int collectionPosition, int requestPosition);

    void onDeleteClicked(int collectionPosition, int requestPosition);

    void onRequestClicked(int collectionPosition, int requestPosition);
}
