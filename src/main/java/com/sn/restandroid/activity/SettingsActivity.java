/*
 * Shows and edits two connection settings, a timeout in seconds and a cache-control switch, both
 * kept in the preferences file named by R.string.sharedpref_rest. onCreate first removes or loads
 * the banner ad according to the Ads_Show_Remove flag in the SN_RestAndroid file, then wires the
 * views and loads the stored values into them. The timeout is saved as soon as its dialog
 * completes, while the checkbox value is written only in onPause.
 */
package com.sn.restandroid.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sn.restandroid.R;
import com.sn.restandroid.dialogs.EnterDialog;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.utils.DialogInterface;

/**
 * Settings Activity which shows all the Settings of the App like timeout
 */
public class SettingsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView textViewTimeoutSeconds;
    private LinearLayout timeoutSettingsLayout;
    private CheckBox checkBoxCacheControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SharedPreferences preferences = getSharedPreferences("SN_RestAndroid", MODE_PRIVATE);
        // When the no-ads flag is true the ad view is detached from its parent layout, so no ad
        // request is made; otherwise an ad is loaded into it.
        if (preferences.contains("Ads_Show_Remove") && preferences.getBoolean("Ads_Show_Remove", false))
            removeAds();
        else
            initAds();
        initViews();
    }

    /**
     * Remove Ads from the Activity
     */
    private void removeAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layoutAdSettings);
        relativeLayout.removeView(mAdView);
    }

    /**
     * Init Ads in the Activity
     */
    private void initAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Init the Views and Setup the Settings Views with the Stored Data
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbarSettings);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");
        }
        timeoutSettingsLayout = (LinearLayout) findViewById(R.id.timeoutSettingsLayout);
        // Opens an EnterDialog tagged with the timeout label; on completion the entered text is
        // saved and shown, and text that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        timeoutSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterDialog enterDialog = new EnterDialog();
                enterDialog.show(getSupportFragmentManager(), getString(R.string.timeout_connection));
                enterDialog.setDialogInterface(new DialogInterface() {
                    @Override
                    public void onComplete(ValuesModel valuesModel) {
                        saveTimeoutSettings(valuesModel.getValue());
                        // Example: an entry of 30 is stored as the int 30 and shown as After 30
                        // Seconds.
                        textViewTimeoutSeconds.setText("After " + Integer.parseInt(valuesModel.getValue()) + " Seconds");
                    }

                    @Override
                    public void onLoadRequest(Request request) {

                    }
                });
            }
        });
        // Both lookups must happen before setupSettingsViews, which writes stored values into
        // these views.
        checkBoxCacheControl = (CheckBox) findViewById(R.id.checkBoxCacheControl);
        textViewTimeoutSeconds = (TextView) findViewById(R.id.textViewTimeoutSeconds);
        setupSettingsViews();
    }

    /**
     * Load the stored Data from the Shared Preference into the Views
     */
    private void setupSettingsViews() {
        // Setup the timeout seconds
        SharedPreferences settings = getSharedPreferences(getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
        // Defaults to 10 seconds when no timeout has been saved; the cache-control box below
        // defaults to checked.
        int timeout = settings.getInt(getString(R.string.param_timeout_connection), 10);
        textViewTimeoutSeconds.setText("After " + timeout + " Seconds");

        // Setup the Cache Control
        checkBoxCacheControl.setChecked(settings.getBoolean(getString(R.string.param_cache_control), true));
    }

    /**
     * Save the timeout in the Shared Preference
     */
    private void saveTimeoutSettings(String seconds) {
        SharedPreferences settings = getSharedPreferences(getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Parsed to int here so the stored type matches the getInt read in setupSettingsViews.
        editor.putInt(getString(R.string.param_timeout_connection), Integer.parseInt(seconds));
        editor.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The checkbox has no change listener, so its state is saved whenever the screen leaves
        // the foreground.
        saveCacheSettings(checkBoxCacheControl.isChecked());
    }

    /**
     * Store the Cache Controls in the Shared Preferences
     */
    private void saveCacheSettings(boolean val) {
        SharedPreferences settings = getSharedPreferences(getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(getString(R.string.param_cache_control), val);
        editor.apply();
    }
}
