/*
 * Sets up the app once per process start. When Constant.IS_DEV is false it starts Fabric crash
 * reporting. It then initializes Realm, keeps itself in a static field for getAppContext, writes
 * default settings that are absent, and starts the Mobile Ads SDK with an id from resources.
 */
package com.sn.restandroid.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.sn.restandroid.R;
import com.sn.restandroid.utils.Constant;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

public class RestApplication extends Application {
    private static RestApplication instance;

    public static Context getAppContext() {

        // Only valid once onCreate has assigned instance.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!Constant.IS_DEV) {
            Fabric.with(this, new Crashlytics());
        }
        // Realm related operations require a Context so let's set it up
        Realm.init(this);
        // Set after Realm.init, so any code reached through getAppContext finds Realm ready.
        instance = this;
        setupSettingsPreferences();
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_id));
    }

    /**
     * Setup default param settings
     */

    private void setupSettingsPreferences() {
        SharedPreferences sp = getSharedPreferences(getString(R.string.sharedpref_rest), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each default is written only when its key is missing, so a value the user changed
        // survives restarts.
        if (!sp.contains(this.getString(R.string.param_timeout_connection))) {
            editor.putInt(this.getString(R.string.param_timeout_connection), 10);
        }
        if (!sp.contains(this.getString(R.string.param_cache_control))) {
            editor.putBoolean(this.getString(R.string.param_cache_control), true);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

}
