package com.sn.restandroid.models.postman;

import java.util.ArrayList;

/**
 * A Postman collection (v1 format) as Gson reads it: its name and its requests.
 */
public class PostmanRequestModel {

    private String name;
    private ArrayList<PostmanRequest> requests;

    public String getName() {
        return name;
    }

    public ArrayList<PostmanRequest> getRequests() {
        return requests;
    }
}
