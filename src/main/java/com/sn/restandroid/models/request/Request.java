/*
 * Plain in-memory request that screens and services pass around: the same fields as RealmRequest,
 * but with headers as a list of ValuesModel rows rather than one string. Converting between the
 * two forms goes through Utility.listToString and Utility.stringToList, as
 * ImportOldRequestsService does when it fills a Request from an old table row.
 */
package com.sn.restandroid.models.request;

import com.sn.restandroid.models.ValuesModel;

import java.util.ArrayList;

/**
 * A request as the screens use it, with its headers as a list.
 */
public class Request {

    /**
     * Stays 0 until set; neither constructor assigns it.
     */
    private int requestId;
    private String name;
    private String httpMethod;
    private String url;
    private String requestType;
    /**
     * Null after the no-argument constructor until setHeaders is called, so readers must allow for
     * a null list.
     */
    private ArrayList<ValuesModel> headers;
    private String body;
    private String bodyType;

    public Request() {
    }

    /**
     * Leaves requestId at 0 and name and bodyType null; callers set those afterwards if needed.
     */
    public Request(String httpMethod, String url, String requestType, ArrayList<ValuesModel> headers, String body) {
        this.httpMethod = httpMethod;
        this.url = url;
        this.requestType = requestType;
        this.headers = headers;
        this.body = body;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public ArrayList<ValuesModel> getHeaders() {
        return headers;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through this request.
     */
    public void setHeaders(ArrayList<ValuesModel> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }
}
