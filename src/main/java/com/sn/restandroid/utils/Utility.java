package com.sn.restandroid.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sn.restandroid.R;
import com.sn.restandroid.application.RestApplication;
import com.sn.restandroid.models.ValuesModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: conversions of responses, lists, headers and message
 * bodies, and a few device checks.
 */
public class Utility {

    private static final String AUTHORIZATION = "Authorization";

    /**
     * The response as a map of its status code, network time, headers (JSON object text) and body
     * (decoded in the response's charset), under the keys ResponseFragment reads. The values are
     * all strings.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> networkResponseToMap(NetworkResponse response) {
        Context context = RestApplication.getAppContext();
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Map<String, String> map = new HashMap<>();
        map.put(context.getString(R.string.statusCode), String.valueOf(response.statusCode));
        map.put(context.getString(R.string.networkTimeMs), String.valueOf(response.networkTimeMs));
        map.put(context.getString(R.string.headers_all_small), String.valueOf(new JSONObject(response.headers)));
        map.put(context.getString(R.string.data_all_small), data);
        return (Map<String, T>) map;
    }

    /**
     * The rows as one string, read back by stringToList.
     */
    public static String listToString(ArrayList<ValuesModel> list) {
        return new Gson().toJson(list);
    }

    /**
     * The rows written by listToString; an empty list for an empty or null string.
     */
    public static ArrayList<ValuesModel> stringToList(String string) {
        ArrayList<ValuesModel> list = new Gson().fromJson(string, new TypeToken<ArrayList<ValuesModel>>() {
        }.getType());
        return list == null ? new ArrayList<ValuesModel>() : list;
    }

    /**
     * An "Authorization (Basic)" row of user (key) and password (value) as the header it sends.
     */
    public static ValuesModel encodeRequest(ValuesModel valuesModel) {
        String credentials = valuesModel.getKey() + ":" + valuesModel.getValue();
        return new ValuesModel(AUTHORIZATION, "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP),
                valuesModel.getHeaderType());
    }

    /**
     * The user (key) and password (value) of a header made by encodeRequest.
     */
    public static ValuesModel decodeRequest(ValuesModel valuesModel) {
        String credentials = new String(Base64.decode(valuesModel.getValue().substring("Basic ".length()), Base64.NO_WRAP));
        int colon = credentials.indexOf(':');
        return new ValuesModel(credentials.substring(0, colon), credentials.substring(colon + 1),
                valuesModel.getHeaderType());
    }

    public static ArrayList<ValuesModel> getGcmFcmHeadersFromKey(String apiKey) {
        ArrayList<ValuesModel> headers = new ArrayList<>();
        headers.add(new ValuesModel(AUTHORIZATION, "key=" + apiKey, Constant.HeaderType[6]));
        headers.add(new ValuesModel("Content-Type", "application/json", Constant.HeaderType[1]));
        return headers;
    }

    public static String getApiKeyFromHeaders(ArrayList<ValuesModel> headers) {
        for (ValuesModel header : headers) {
            if (header.getKey().equals(AUTHORIZATION)) {
                return header.getValue().substring("key=".length());
            }
        }
        return "";
    }

    /**
     * The GCM/FCM message: {"to": .., "notification": {..}, "data": {..}}; a null list is left out.
     */
    public static String getGcmFcmBody(String to, ArrayList<ValuesModel> notification, ArrayList<ValuesModel> data) {
        Context context = RestApplication.getAppContext();
        try {
            JSONObject body = new JSONObject();
            body.put("to", to);
            if (notification != null) {
                body.put(context.getString(R.string.notification), toJson(notification));
            }
            if (data != null) {
                body.put(context.getString(R.string.data), toJson(data));
            }
            return body.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject toJson(ArrayList<ValuesModel> list) throws JSONException {
        JSONObject object = new JSONObject();
        for (ValuesModel valuesModel : list) {
            object.put(valuesModel.getKey(), valuesModel.getValue());
        }
        return object;
    }

    public static String getToFromGcmFcmBody(String body) {
        try {
            return new JSONObject(body).optString("to");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The rows of the body's part under key (notification or data); an empty list when absent.
     */
    public static ArrayList<ValuesModel> getListFromGcmFcmBody(String body, String key) {
        ArrayList<ValuesModel> list = new ArrayList<>();
        try {
            JSONObject part = new JSONObject(body).optJSONObject(key);
            if (part != null) {
                for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    list.add(new ValuesModel(name, part.getString(name), null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The Constant.HttpMethod entry of a Postman method name.
     */
    public static String getHttpMethod(String postmanMethod) {
        for (String method : Constant.HttpMethod) {
            if (method.equalsIgnoreCase(postmanMethod)) {
                return method;
            }
        }
        throw new IllegalArgumentException("Unsupported method " + postmanMethod);
    }

    /**
     * Postman's "Key: Value" header lines as rows; a known header name keeps its header type,
     * any other is Custom.
     */
    public static ArrayList<ValuesModel> getHeaders(String postmanHeaders) {
        ArrayList<ValuesModel> headers = new ArrayList<>();
        for (String line : postmanHeaders.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String key = line.substring(0, colon).trim();
                String headerType = Arrays.asList(Constant.HeaderType).contains(key) ? key : Constant.HeaderType[6];
                headers.add(new ValuesModel(key, line.substring(colon + 1).trim(), headerType));
            }
        }
        return headers;
    }

    /**
     * The URL with "http://" put in front when it has neither scheme.
     */
    public static String getStandardURL(String url) {
        if (url.startsWith(Constant.Http_Https[0]) || url.startsWith(Constant.Http_Https[1])) {
            return url;
        }
        return Constant.Http_Https[0] + url;
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static ProgressDialog getProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Whether Google Play Services (which in-app billing needs) is installed.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's store page: in the store app, else on the web.
     */
    public static void openRateAppLink(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
