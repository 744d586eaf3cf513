package com.sn.restandroid.utils;

import com.sn.restandroid.models.request.Request;

/**
 * EventBus event: a saved or past request of the given request type is to be loaded into its form.
 */
public class LoadRequestEvent {

    private Request request;
    private String requestType;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
}
