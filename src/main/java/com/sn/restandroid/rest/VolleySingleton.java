/*
 * Lazily builds one Volley RequestQueue for the whole process and hands out that same queue on
 * every call.
 */
package com.sn.restandroid.rest;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sn.restandroid.application.RestApplication;

/**
 * The app's one Volley request queue.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton() {
        // The queue is built from RestApplication.getAppContext(), so that context must be
        // available before the first getInstance call.
        requestQueue = Volley.newRequestQueue(RestApplication.getAppContext());
    }

    /**
     * Synchronized so that two threads making the first call at the same moment cannot build two
     * queues.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
