/*
 * Exercises the push-message screen, drawer entry 1, against FcmServer, which records the path,
 * Authorization header and body of the last call it got. The tests cover a send with notification
 * and data rows, a send refused for an empty key, and saving a message to a cloud-messaging
 * collection and loading it back into the form, including keeping it through a rotation. Each test
 * starts the server and clears its last body first, so the assertions see only that test's call.
 */
package com.sn.restandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sn.restandroid.AppTest;
import com.sn.restandroid.R;
import com.sn.restandroid.adapter.KeyValueAdapter;
import com.sn.restandroid.database.CollectionsDao;
import com.sn.restandroid.database.HistoryDao;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.history.History;
import com.sn.restandroid.utils.Constant;

import fcmserver.FcmServer;

import io.realm.RealmList;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sending a GCM/FCM push message from the GCM/FCM screen, saving it to a collection and
 * loading it back. The FCM/GCM endpoints are served by the stand-in stubs/fcmserver/FcmServer.
 */
public class GcmFcmFragmentTest extends AppTest {

    /**
     * Request type name under which push messages are stored in history and in collections.
     */
    private static final String CLOUD = Constant.requestType.CLOUD_MESSAGING_REQUEST.getName();

    @Before
    public void openGcmFcmScreen() {
        FcmServer.start();
        // Clearing the last body stops an earlier test's call from satisfying this test's checks.
        FcmServer.lastBody = null;
        startMain();
        clickDrawer(activity, 1);
    }

    @Test
    public void sendPostsTheMessageAndShowsTheAnswer() throws Exception {
        type(R.id.editTextGcmApiKey, "key1");
        type(R.id.editTextGcmTo, "device1");
        // GCM routes the send to /gcm/send, and Both sends a notification section and a data
        // section.
        click(R.id.radioButtonGcm);
        click(R.id.radioButtonBoth);
        addRow(R.id.addDataTv, "score", "5");
        click(R.id.buttonGcmSend);
        // Taken right after the click: the progress dialog shown while the send runs.
        Dialog sending = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            // Checked on every poll, so the progress dialog may not close before a response code
            // appears.
            assertTrue("closed before the answer", sending.isShowing() || !text(R.id.textViewCode).isEmpty());
            return "200".equals(text(R.id.textViewCode));
        });

        assertEquals("/gcm/send", FcmServer.lastPath);
        assertEquals("key=key1", FcmServer.lastAuthorization);
        JSONObject body = new JSONObject(FcmServer.lastBody);
        assertEquals("device1", body.getString("to"));
        // The notification section carries two default entries, the title among them, none of
        // which the test edited.
        assertEquals("Edit this value", body.getJSONObject("notification").getString("title"));
        assertEquals(2, body.getJSONObject("notification").length());
        assertEquals("5", body.getJSONObject("data").getString("score"));
        // After the answer the pager moves to the Response page at index 1.
        assertEquals(1, activity.getViewPager().getCurrentItem());
        String shown = shadowOf((WebView) activity.findViewById(R.id.webViewResponse)).getLastLoadDataWithBaseURL().data;
        assertEquals(1, new JSONObject(shown).getInt("success"));

        // History is polled for, as the entry appears after the answer is shown.
        waitFor(() -> HistoryDao.getAllHistory().size() == 1);
        History history = HistoryDao.getAllHistory().get(0);
        assertEquals(CLOUD, history.getRequestType());
        // History records the public GCM endpoint, while the call itself reached FcmServer.
        assertEquals("https://gcm-http.googleapis.com/gcm/send", history.getUrl());
        assertEquals(FcmServer.lastBody, history.getBody());
    }

    @Test
    public void emptyKeyShowsTheRefusal() throws Exception {
        // No key typed and no radio choice made: the send goes to the FCM path with an empty key.
        type(R.id.editTextGcmTo, "device1");
        click(R.id.buttonGcmSend);
        // FcmServer answers 401 for this key, shown in the code view with an Unauthorized page.
        waitFor(() -> "401".equals(text(R.id.textViewCode)));

        assertEquals("/fcm/send", FcmServer.lastPath);
        assertEquals("key=", FcmServer.lastAuthorization);
        String shown = shadowOf((WebView) activity.findViewById(R.id.webViewResponse)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.startsWith("Unauthorized"));
    }

    @Test
    public void savedMessageLoadsBackFromCollections() throws Exception {
        // A REST collection exists, yet the save dialog below hides the collection spinner, so
        // only cloud-messaging collections are offered.
        Collection rest = new Collection();
        rest.setName("rest");
        rest.setRequestType(Constant.requestType.REST_REQUEST.getName());
        rest.setRequests(new RealmList<>());
        CollectionsDao.createCollection(rest);
        type(R.id.editTextGcmApiKey, "key2");
        type(R.id.editTextGcmTo, "device2");
        // Data only: after loading, the form must come back with this choice and no notification
        // rows.
        click(R.id.radioButtonData);
        addRow(R.id.addDataTv, "score", "7");

        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        // The save dialog is tagged with GcmFcmFragment.TAG.
        View save = dialog(activity, GcmFcmFragment.TAG).getView();
        assertEquals(View.GONE, save.findViewById(R.id.spinnerCollections).getVisibility());
        ((TextView) save.findViewById(R.id.editTextRequestName)).setText("push");
        ((TextView) save.findViewById(R.id.editTextCollectionName)).setText("pushes");
        save.findViewById(R.id.buttonEnterNameOk).performClick();
        idle();
        // The new collection is stored under the cloud-messaging type, apart from the REST one.
        List<Collection> saved = CollectionsDao.getAllCollectionsByRequestType(CLOUD);
        assertEquals(1, saved.size());
        assertEquals("push", saved.get(0).getRequests().get(0).getName());

        // Every field is changed so the load below has to restore each one.
        type(R.id.editTextGcmApiKey, "other");
        type(R.id.editTextGcmTo, "other");
        click(R.id.radioButtonGcm);
        click(R.id.radioButtonNotification);
        shadowOf(activity).clickMenuItem(R.id.action_collection);
        idle();
        // The load dialog groups saved requests by collection; only the cloud-messaging one
        // appears.
        ExpandableListView list = dialog(activity, RequestFragment.TAG).getView().findViewById(R.id.expandableListCollections);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Clicking a child row loads that saved request and closes the dialog.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.layoutRequestCollection).performClick();
        idle();

        assertNull(dialog(activity, RequestFragment.TAG));
        // No GCM/FCM choice was made before saving, so FCM is saved and replaces the GCM choice
        // made afterwards.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonFcm)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonData)).isChecked());
        assertEquals("key2", text(R.id.editTextGcmApiKey));
        assertEquals("device2", text(R.id.editTextGcmTo));
        // Data only means an empty notification list, which is also hidden.
        assertEquals(0, rows(R.id.recyclerViewNotification).getItemCount());
        assertEquals("7", rows(R.id.recyclerViewData).getAdapterList().get(0).getValue());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewNotification).getVisibility());

        // the retained screen keeps its rows when a rotation rebuilds its view
        Fragment gcm = null;
        // The fragment is held from before rotate(), which rebuilds the activity; reading its new
        // view afterwards shows the same instance kept its rows.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GcmFcmFragment) {
                gcm = fragment;
            }
        }
        rotate();
        RecyclerView data = gcm.getView().findViewById(R.id.recyclerViewData);
        assertEquals("7", ((KeyValueAdapter) data.getAdapter()).getAdapterList().get(0).getValue());
    }

    /**
     * Opens the add dialog with the given button, fills key and value and confirms; the dialog is
     * found by the add_body string.
     */
    private void addRow(int addId, String key, String value) {
        click(addId);
        View row = dialog(activity, activity.getString(R.string.add_body)).getView();
        ((TextView) row.findViewById(R.id.editTextBodyKey)).setText(key);
        ((TextView) row.findViewById(R.id.editTextBodyValue)).setText(value);
        row.findViewById(R.id.buttonBodyOk).performClick();
        idle();
    }

    private KeyValueAdapter rows(int listId) {
        // Cast so callers can reach the row models behind the list.
        return (KeyValueAdapter) ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }
}
