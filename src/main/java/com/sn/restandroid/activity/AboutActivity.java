/*
 * Shows the about screen: a toolbar titled with the about string and an up arrow, then one text
 * line with the app name and the installed version name read from the package manager.
 */
package com.sn.restandroid.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.sn.restandroid.R;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar on the line
        // above, so these calls must stay after it.
        getSupportActionBar().setTitle(getString(R.string.about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String version;
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the text ends with "Version " and nothing after it.
            version = "";
        }
        ((TextView) findViewById(R.id.textViewAppVersion)).setText(getString(R.string.app_name) + "\nVersion " + version);
    }
}
