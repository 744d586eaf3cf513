package com.sn.restandroid.utils;

/**
 * App-wide constants.
 */
public class Constant {

    // true in development builds: crash reporting stays off
    public static final boolean IS_DEV = false;

    // In Volley's Request.Method order; RequestFragment sends position 6 as Volley's PATCH
    public static final String[] HttpMethod = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "PATCH"};

    public static final String[] Http_Https = {"http://", "https://"};

    // The chosen type becomes the header's key, except for "Authorization (Basic)" and "Custom"
    public static final String[] HeaderType = {"Accept", "Content-Type", "Authorization (Basic)", "Accept-Language",
            "Cache-Control", "User-Agent", "Custom"};

    public enum requestType {
        REST_REQUEST, CLOUD_MESSAGING_REQUEST;

        public String getName() {
            return name();
        }
    }

    public enum bodyType {
        Raw, KeyValue
    }
}
