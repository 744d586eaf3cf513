/*
 * Boots the app the way a device would, from the manifest's launch intent, then reads the first
 * screen's action bar title, tab titles and drawer entries, checks the stored default settings,
 * and draws the window into a PNG file. The class runs on its own Robolectric runner rather than
 * extending AppTest, so it starts and destroys its activity itself.
 */
package com.sn.restandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sn.restandroid.application.RestApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would: Robolectric makes RestApplication from the manifest, then the
 * launcher activity comes up. Prints its first screen and saves a screenshot to target/. The
 * README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsTheMainScreenWithDefaultSettings() throws Exception {
        // The application object is built from the manifest, so this instanceof check confirms
        // that RestApplication is the registered application class.
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RestApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is read from the launch intent instead of being named in the test, so the
        // test follows whichever activity the manifest marks as the launcher.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper then runs any posted work before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        AppCompatActivity activity = (AppCompatActivity) controller.get();

        String title = String.valueOf(activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        ListView drawer = activity.findViewById(R.id.listViewDashboard);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with a null convertView instead of being read
            // from the ListView's children, so entries that were never laid out on screen are
            // still counted.
            View row = drawer.getAdapter().getView(i, null, drawer);
            entries.add(String.valueOf(((TextView) row.findViewById(R.id.textViewDrawerTitle)).getText()));
        }
        System.out.println("Title: " + title + "\nTabs: " + tabTitles + "\nDrawer: " + entries);

        assertEquals("Home", title);
        assertEquals(List.of("Request", "Response"), tabTitles);
        assertEquals(List.of("Request", "GCM/FCM", "Collections", "Settings", "About", "Rate Us"), entries);
        SharedPreferences settings = app.getSharedPreferences(app.getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
        // The -1 and false fallbacks ensure that a missing key fails these checks rather than
        // matching the expected defaults by chance.
        assertEquals(10, settings.getInt(app.getString(R.string.param_timeout_connection), -1));
        assertTrue(settings.getBoolean(app.getString(R.string.param_cache_control), false));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the qualifiers in @Config set that
        // size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        // Destroying the controller ends the activity here because this class has no AppTest
        // tearDown to do it.
        controller.destroy();
    }
}
