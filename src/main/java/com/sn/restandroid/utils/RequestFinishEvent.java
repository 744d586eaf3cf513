package com.sn.restandroid.utils;

import android.app.ProgressDialog;

/**
 * EventBus event: a request has finished (done) with its response, or the response is cleared.
 */
public class RequestFinishEvent {

    private Object requestResponse;
    private boolean done;
    private ProgressDialog dialog;

    public Object getRequestResponse() {
        return requestResponse;
    }

    public void setRequestResponse(Object requestResponse) {
        this.requestResponse = requestResponse;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }
}
