/*
 * Realm model for one history entry: a sent request's type, HTTP method, name, URL, headers, body,
 * body type and send date, keyed by requestId. Headers are kept as one string, the JSON text
 * Utility.listToString makes from the rows, and Utility.stringToList turns it back into a list.
 * Each public accessor delegates to a realmGet$/realmSet$ method, so a managed proxy can read and
 * write the store through them while an unmanaged object uses its own fields; COLUMN gives the
 * field names used in queries.
 */
package com.sn.restandroid.models.history;

import io.realm.RealmHistoryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A history entry as the store keeps it: headers as one string (Utility.listToString).
 */
public class RealmHistory extends RealmObject implements RealmHistoryRealmProxyInterface {

    /**
     * These names must match the field names exactly, or queries that use them fail at run time.
     */
    public enum COLUMN {
        REQUEST_ID("requestId"),
        REQUEST_TYPE("requestType");

        private final String name;

        COLUMN(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Unique per stored entry; Realm does not generate it, so the writer must choose a free id.
     */
    @PrimaryKey
    private int requestId;
    private String requestType;
    private String httpMethod;
    private String name;
    private String url;
    /**
     * JSON array of ValuesModel rows, for example
     * [{"key":"Accept","value":"application/json","headerType":"Accept"}]; a null or empty string
     * reads back as an empty list through Utility.stringToList.
     */
    private String headers;
    private String body;
    private String bodyType;
    /**
     * Stored as text, so the store compares and sorts it character by character, not as a point in
     * time.
     */
    private String date;

    /**
     * Reads through realmGet$requestId rather than the field, so a managed proxy returns the
     * stored value; every getter and setter here follows the same pattern.
     */
    public int getRequestId() {
        return realmGet$requestId();
    }

    public void setRequestId(int requestId) {
        realmSet$requestId(requestId);
    }

    public String getRequestType() {
        return realmGet$requestType();
    }

    public void setRequestType(String requestType) {
        realmSet$requestType(requestType);
    }

    public String getHttpMethod() {
        return realmGet$httpMethod();
    }

    public void setHttpMethod(String httpMethod) {
        realmSet$httpMethod(httpMethod);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getHeaders() {
        return realmGet$headers();
    }

    public void setHeaders(String headers) {
        realmSet$headers(headers);
    }

    public String getBody() {
        return realmGet$body();
    }

    public void setBody(String body) {
        realmSet$body(body);
    }

    public String getBodyType() {
        return realmGet$bodyType();
    }

    public void setBodyType(String bodyType) {
        realmSet$bodyType(bodyType);
    }

    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        realmSet$date(date);
    }

    /**
     * Plain field versions of the proxy accessors; a managed proxy overrides them to reach the
     * store, which is why the public accessors must not touch the fields directly.
     */
    @Override
    public int realmGet$requestId() {
        return requestId;
    }

    @Override
    public void realmSet$requestId(int value) {
        requestId = value;
    }

    @Override
    public String realmGet$requestType() {
        return requestType;
    }

    @Override
    public void realmSet$requestType(String value) {
        requestType = value;
    }

    @Override
    public String realmGet$httpMethod() {
        return httpMethod;
    }

    @Override
    public void realmSet$httpMethod(String value) {
        httpMethod = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String value) {
        url = value;
    }

    @Override
    public String realmGet$headers() {
        return headers;
    }

    @Override
    public void realmSet$headers(String value) {
        headers = value;
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public void realmSet$body(String value) {
        body = value;
    }

    @Override
    public String realmGet$bodyType() {
        return bodyType;
    }

    @Override
    public void realmSet$bodyType(String value) {
        bodyType = value;
    }

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(String value) {
        date = value;
    }
}
