package com.sn.restandroid.models.postman;

/**
 * A request of a Postman collection (v1 format) as Gson reads it.
 */
public class PostmanRequest {

    private String name;
    private String url;
    private String method;
    // "Key: Value" lines; "" when the request has none
    private String headers = "";
    private String rawModeData;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getHeaders() {
        return headers;
    }

    /**
     * @return the raw body
     */
    public String getBody() {
        return rawModeData;
    }
}
