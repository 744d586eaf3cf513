package com.sn.restandroid.utils;

/**
 * Lets a list hosted in a dialog close it.
 */
public interface OnDialogCloseListener {

    void onDialogClose();
}
