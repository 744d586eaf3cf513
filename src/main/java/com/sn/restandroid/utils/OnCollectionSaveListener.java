package com.sn.restandroid.utils;

/**
 * Outcome of SaveRequestDialog: a new collection, or an existing one chosen.
 */
public interface OnCollectionSaveListener {

    void onCollectionCreate(String requestName, String collectionName);

    void onCollectionUpdate(String requestName, int collectionId);
}
