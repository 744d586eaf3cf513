/*
 * Checks through the real UI that the settings screen, reached from the main screen's drawer,
 * stores a connection timeout and a cache choice, that the next request sent from the main screen
 * carries both, and that a new application start keeps them. A second test covers the About
 * screen's version text and the store page opened by the Rate Us drawer entry. Both tests rely on
 * the AppTest helpers startMain, clickDrawer, dialog, idle and waitFor for activity start-up and
 * for draining the looper.
 */
package com.sn.restandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sn.restandroid.AppTest;
import com.sn.restandroid.R;
import com.sn.restandroid.application.RestApplication;
import com.sn.restandroid.dialogs.EnterDialog;
import com.sn.restandroid.rest.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings (timeout and cache, used by the next send; defaults kept), About and Rate Us.
 */
public class SettingsActivityTest extends AppTest {

    @Test
    public void storedTimeoutAndCacheAreWhatTheNextSendUses() throws Exception {
        RestAndroidMainActivity main = startMain();
        clickDrawer(main, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume so the views exist and show the stored values; the
        // drawer's intent is passed on so the activity starts as it would in the app.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        TextView seconds = settings.findViewById(R.id.textViewTimeoutSeconds);
        // With nothing stored yet, the default of 10 seconds is shown.
        assertEquals("After 10 Seconds", seconds.getText().toString());

        settings.findViewById(R.id.timeoutSettingsLayout).performClick();
        idle();
        // The timeout dialog is looked up by the timeout_connection string.
        EnterDialog enterDialog = dialog(settings, settings.getString(R.string.timeout_connection));
        EditText value = enterDialog.getView().findViewById(R.id.editTextEnterName);
        assertEquals("10", value.getText().toString());
        // The field opens prefilled with the current value and accepts digits only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, value.getInputType());
        value.setText("3");
        enterDialog.getView().findViewById(R.id.buttonEnterNameOk).performClick();
        idle();
        // Entering 3 updates the label as soon as OK is pressed, before the screen closes.
        assertEquals("After 3 Seconds", seconds.getText().toString());
        ((CheckBox) settings.findViewById(R.id.checkBoxCacheControl)).setChecked(false);
        // Tearing the activity down runs pause, stop and destroy, so values saved at any of those
        // steps are in place before the send.
        controller.pause().stop().destroy();

        List<Request<?>> queued = new ArrayList<>();
        // Volley reports each request as it enters the queue; capturing it lets the test read the
        // timeout and cache flag actually used, whatever the reply.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            }
        };
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.addRequestEventListener(listener);
        ((EditText) main.findViewById(R.id.editTextUrl)).setText("127.0.0.1:9/");
        // The send is expected to end in the no-connection toast; only the queued request matters
        // here.
        main.findViewById(R.id.buttonRequestSend).performClick();
        // Queuing happens during the click, so the listener can come off at once; left on the
        // shared singleton queue, it would keep collecting requests.
        queue.removeRequestEventListener(listener);
        waitFor(() -> main.getString(R.string.no_connection_error).equals(ShadowToast.getTextOfLatestToast()));
        // 3 seconds stored becomes 3000 ms on the request, and the unchecked cache box becomes
        // shouldCache false.
        assertEquals(3000, queued.get(0).getTimeoutMs());
        assertFalse(queued.get(0).shouldCache());

        // A later start of the app keeps the stored values.
        ((RestApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Calling onCreate again acts as a later start; the checks below show it does not
        // overwrite the stored values with defaults.
        SharedPreferences preferences = main.getSharedPreferences(main.getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
        // The fallbacks -1 and true differ from the expected values, so a missing key fails the
        // check.
        assertEquals(3, preferences.getInt(main.getString(R.string.param_timeout_connection), -1));
        assertFalse(preferences.getBoolean(main.getString(R.string.param_cache_control), true));
    }

    @Test
    public void aboutShowsTheVersionAndRateUsOpensTheStorePage() throws Exception {
        RestAndroidMainActivity main = startMain();
        clickDrawer(main, 4);
        // startNext builds the activity from the intent the main screen started for drawer entry
        // 4.
        AboutActivity about = startNext(main);
        String text = ((TextView) about.findViewById(R.id.textViewAppVersion)).getText().toString();
        // Passing the text as the message shows the actual version line when the check fails.
        assertTrue(text, text.contains("RestAndroid") && text.contains("1.0"));

        clickDrawer(main, 5);
        // Rate Us starts a view intent on the store's market URI for this package instead of
        // opening a screen of the app.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sn.restandroid", store.getDataString());
    }
}
