/*
 * Checks the premium purchase and the ads on the main screen. Without Play Services the offer only
 * shows a toast; with them, the click goes through IabHelper. An unpaid answer keeps the ads,
 * while a recorded owned purchase hides them and sets a flag in the app's preferences that later
 * starts read. The last test counts finished requests in the interstitial counter.
 */
package com.sn.restandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sn.restandroid.AppTest;
import com.sn.restandroid.R;
import com.sn.restandroid.inappbilling.util.IabHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The premium purchase (behind the billing stand-in's unpaid answer) and the ads.
 */
public class RestAndroidMainActivityTest extends AppTest {

    @After
    public void forgetPurchases() {
        // Owned purchases are recorded through a static IabHelper call, so they are cleared after
        // each test; otherwise one test's purchase would reach the next.
        IabHelper.clearOwnedPurchases();
    }

    private static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Registers a package under the Play Services name with the shadow package manager, so the
        // app finds Play Services on start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    private static SharedPreferences appPreferences() {
        // The preferences file that holds the Ads_Show_Remove flag.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SN_RestAndroid", Context.MODE_PRIVATE);
    }

    @Test
    public void withoutPlayServicesPremiumIsNotOffered() {
        RestAndroidMainActivity main = startMain();
        assertEquals("Google Play Services Not Found", ShadowToast.getTextOfLatestToast());
        // Clears the toast raised on start, so the next check proves that the click itself raised
        // the toast again.
        ShadowToast.reset();
        main.findViewById(R.id.layoutGetPremiumVersion).performClick();
        assertEquals("Google Play Services Not Found", ShadowToast.getTextOfLatestToast());
        assertNotNull(main.findViewById(R.id.adView));
    }

    @Test
    public void unpaidPurchaseKeepsTheAds() {
        installPlayServices();
        RestAndroidMainActivity main = startMain();
        main.findViewById(R.id.layoutGetPremiumVersion).performClick();
        idle();
        assertEquals("Purchase Failed", ShadowToast.getTextOfLatestToast());
        // contains() is used rather than getBoolean, so even a stored false would fail the check.
        assertFalse(appPreferences().contains("Ads_Show_Remove"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutGetPremiumVersion).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutPremiumVersion).getVisibility());
        assertNotNull(main.findViewById(R.id.adView));
    }

    @Test
    public void ownedPurchaseRemovesTheAdsNowAndOnLaterStarts() throws Exception {
        installPlayServices();
        RestAndroidMainActivity main = startMain();
        // The purchase is recorded after the start, so it is the click that finds it.
        IabHelper.recordOwnedPurchase("no_ads_version");
        main.findViewById(R.id.layoutGetPremiumVersion).performClick();
        idle();
        assertTrue(appPreferences().getBoolean("Ads_Show_Remove", false));
        assertEquals(View.GONE, main.findViewById(R.id.layoutGetPremiumVersion).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPremiumVersion).getVisibility());
        assertNull(main.findViewById(R.id.adView));

        clickDrawer(main, 3);
        // Drawer position 3 opens the next screen, and neither it nor a freshly started main
        // screen has an ad view.
        assertNull(startNext(main).findViewById(R.id.adView));
        assertNull(startMain().findViewById(R.id.adView));

        // A new install finds the purchase in the inventory.
        appPreferences().edit().clear().commit();
        RestAndroidMainActivity reinstalled = startMain();
        assertTrue(appPreferences().getBoolean("Ads_Show_Remove", false));
        assertEquals(View.VISIBLE, reinstalled.findViewById(R.id.layoutPremiumVersion).getVisibility());
        assertNull(reinstalled.findViewById(R.id.adView));
    }

    @Test
    public void everySixthFinishedRequestAsksForAnInterstitial() throws Exception {
        HttpServer server = serve("/", exchange -> {
            // Status 204 with a length of -1 sends no body, so each request finishes with only a
            // status code.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        RestAndroidMainActivity main = startMain();
        SharedPreferences settings = main.getSharedPreferences(main.getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
        ((EditText) main.findViewById(R.id.editTextUrl)).setText("127.0.0.1:" + server.getAddress().getPort() + "/");
        TextView code = main.findViewById(R.id.textViewCode);
        for (int sent = 1; sent <= 6; sent++) {
            // The code view is cleared before each send so that waitFor sees this request's code
            // rather than the previous one's.
            code.setText("");
            main.findViewById(R.id.buttonRequestSend).performClick();
            waitFor(() -> code.length() > 0);
            // Sends 1 to 5 leave the counter at 0 to 4, and the sixth leaves it at -1. The -2
            // fallback makes a missing key fail every round.
            assertEquals(sent < 6 ? sent - 1 : -1, settings.getInt("Interstitial_Count", -2));
        }
    }
}
