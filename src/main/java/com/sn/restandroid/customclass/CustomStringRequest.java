package com.sn.restandroid.customclass;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.sn.restandroid.utils.Utility;

import java.util.Map;

import org.json.JSONObject;

/**
 * String request built on JsonRequest; a null request body is sent as an empty body.
 */

public class CustomStringRequest extends JsonRequest<String> {

    /**
     * A null body becomes "", so JsonRequest always receives a body string.
     */
    public CustomStringRequest(int method, String url, String requestBody,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody != null ? requestBody : "", listener,
                errorListener);
    }

    /**
     * The response is converted to a map and passed on as a json string.
     */

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Utility turns the whole response into a map, and its entries become the fields of the
        // JSON string. Cache metadata comes from the response headers.
        Map<String, Object> responseData = Utility.networkResponseToMap(response);
        return Response.success(String.valueOf(new JSONObject(responseData)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

}
