/*
 * Callback a dialog uses to return either one edited key/value row or a request to load.
 */
package com.sn.restandroid.utils;

import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.request.Request;

/**
 * Callback of the app's dialogs.
 */
public interface DialogInterface {

    void onComplete(ValuesModel valuesModel);

    void onLoadRequest(Request request);
}
