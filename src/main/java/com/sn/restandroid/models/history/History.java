package com.sn.restandroid.models.history;

import com.sn.restandroid.models.request.Request;

/**
 * A sent request as history keeps it: the request and the date it was sent.
 */
public class History extends Request {

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
