/*
 * Checks the Request tab's save and load dialogs: saving into a new and then an existing REST
 * collection, loading a saved request or a history entry back into the form, showing one load list
 * after a rotation, and refusing a save with no collection name. Setup adds a cloud-messaging
 * collection, and one test adds a cloud-messaging history entry, so the dialogs are also shown to
 * offer only REST items. Save and load both open a dialog tagged RequestFragment.TAG, and choosing
 * an item closes it.
 */
package com.sn.restandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sn.restandroid.AppTest;
import com.sn.restandroid.R;
import com.sn.restandroid.adapter.KeyValueAdapter;
import com.sn.restandroid.adapter.KeyValueHeadersAdapter;
import com.sn.restandroid.database.CollectionsDao;
import com.sn.restandroid.database.HistoryDao;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.history.History;
import com.sn.restandroid.models.request.RealmRequest;
import com.sn.restandroid.utils.Constant;

import io.realm.Realm;
import io.realm.RealmList;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving the Request tab's request into a collection, and loading saved or past requests
 * back into the form through the options menu.
 */
public class SaveAndLoadRequestTest extends AppTest {

    private static final String REST = Constant.requestType.REST_REQUEST.getName();

    @Before
    public void openWithACloudCollection() {
        startMain();
        Collection cloud = new Collection();
        cloud.setName("cloud");
        cloud.setRequestType(Constant.requestType.CLOUD_MESSAGING_REQUEST.getName());
        cloud.setRequests(new RealmList<>());
        CollectionsDao.createCollection(cloud);
    }

    @Test
    public void savesIntoNewThenExistingCollectionAndLoadsBack() {
        // Method 1 is POST and protocol 1 is https, as the stored URL shows.
        select(R.id.spinnerMethods, 1);
        select(R.id.spinnerHttp, 1);
        type(R.id.editTextUrl, "example.com/a?next=http://app.test");
        type(R.id.editTextBodyRaw, "{\"a\":1}");
        View save = openSave();
        assertEquals(View.GONE, save.findViewById(R.id.spinnerCollections).getVisibility());
        // With no REST collection yet, the dialog only offers to create one.
        assertEquals("Create New Collection", text(save, R.id.textViewCreateNew));
        ((TextView) save.findViewById(R.id.editTextCollectionName)).setText("api");
        // No request name was typed, so the request is named after its full URL, scheme included.
        save.findViewById(R.id.buttonEnterNameOk).performClick();
        idle();

        type(R.id.editTextUrl, "example.com/b");
        save = openSave();
        Spinner collections = save.findViewById(R.id.spinnerCollections);
        // One REST collection now exists and is preselected, so the save goes into it.
        assertEquals(View.VISIBLE, collections.getVisibility());
        assertEquals(1, collections.getCount());
        assertEquals("api", collections.getSelectedItem().toString());
        ((TextView) save.findViewById(R.id.editTextRequestName)).setText("second");
        save.findViewById(R.id.buttonEnterNameOk).performClick();
        idle();
        List<Collection> saved = CollectionsDao.getAllCollectionsByRequestType(REST);
        assertEquals(1, saved.size());
        RealmList<RealmRequest> requests = saved.get(0).getRequests();
        assertEquals(2, requests.size());
        assertEquals("https://example.com/a?next=http://app.test", requests.get(0).getName());
        assertEquals("second", requests.get(1).getName());
        assertEquals("https://example.com/b", requests.get(1).getUrl());

        // The form is set to other values so the load must restore each one.
        select(R.id.spinnerMethods, 0);
        select(R.id.spinnerHttp, 0);
        type(R.id.editTextUrl, "other");
        type(R.id.editTextBodyRaw, "");
        openLoad(R.id.action_collection);
        ExpandableListView list = dialog(activity, RequestFragment.TAG).getView().findViewById(R.id.expandableListCollections);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Child 0 of group 0 is the first request saved.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.layoutRequestCollection).performClick();
        idle();

        assertNull(dialog(activity, RequestFragment.TAG));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerHttp)).getSelectedItemPosition());
        // Loading restores the URL without its scheme and the protocol spinner at 1.
        assertEquals("example.com/a?next=http://app.test", text(R.id.editTextUrl));
        assertEquals("POST", ((Spinner) activity.findViewById(R.id.spinnerMethods)).getSelectedItem());
        assertEquals("{\"a\":1}", text(R.id.editTextBodyRaw));
        // A non-empty raw body makes the raw field visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextBodyRaw).getVisibility());
    }

    @Test
    public void loadsAPastRequestFromHistory() throws Exception {
        // A cloud-messaging history entry, which the REST history list must leave out.
        History cloud = new History();
        cloud.setUrl("https://fcm.googleapis.com/fcm/send");
        cloud.setRequestType(Constant.requestType.CLOUD_MESSAGING_REQUEST.getName());
        cloud.setHeaders(new ArrayList<>());
        HistoryDao.addToHistory(Realm.getDefaultInstance(), cloud);
        int port = serve("/r", exchange -> {
            byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        }).getAddress().getPort();
        // Method 2 sends PUT.
        select(R.id.spinnerMethods, 2);
        type(R.id.editTextUrl, "127.0.0.1:" + port + "/r");
        // No key is typed, so the header comes back as Accept, the dialog's starting key.
        click(R.id.addHeaderTv);
        View header = dialog(activity, activity.getString(R.string.add_header)).getView();
        ((TextView) header.findViewById(R.id.editTextHeaderValue)).setText("text/plain");
        header.findViewById(R.id.buttonHeaderOk).performClick();
        idle();
        click(R.id.radioButtonKeyValue);
        click(R.id.addBodyTv);
        View body = dialog(activity, activity.getString(R.string.add_body)).getView();
        ((TextView) body.findViewById(R.id.editTextBodyKey)).setText("a");
        ((TextView) body.findViewById(R.id.editTextBodyValue)).setText("1");
        body.findViewById(R.id.buttonBodyOk).performClick();
        idle();
        click(R.id.buttonRequestSend);
        waitFor(() -> "200".equals(text(R.id.textViewCode)));
        // Two history entries: the cloud-messaging one and this send.
        waitFor(() -> HistoryDao.getAllHistory().size() == 2);

        activity.getViewPager().setCurrentItem(0);
        select(R.id.spinnerMethods, 0);
        type(R.id.editTextUrl, "other");
        click(R.id.radioButtonRaw);
        openLoad(R.id.action_history);
        RecyclerView list = dialog(activity, RequestFragment.TAG).getView().findViewById(R.id.recyclerViewRequestsHistory);
        // Only the REST entry is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        // The dialog's list is laid out by hand so getChildAt(0) has a view to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.layoutCollection).performClick();
        idle();

        assertNull(dialog(activity, RequestFragment.TAG));
        // Loading from history clears the response code shown.
        assertEquals("", text(R.id.textViewCode));
        assertEquals("127.0.0.1:" + port + "/r", text(R.id.editTextUrl));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerHttp)).getSelectedItemPosition());
        assertEquals("PUT", ((Spinner) activity.findViewById(R.id.spinnerMethods)).getSelectedItem());
        // Key Value mode and its rows return although Raw was chosen before loading.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonKeyValue)).isChecked());
        ValuesModel row = ((KeyValueAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerViewBody)).getAdapter()).getAdapterList().get(0);
        assertEquals("a=1", row.getKey() + "=" + row.getValue());
        ValuesModel sent = ((KeyValueHeadersAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerViewHeaders)).getAdapter()).getAdapterList().get(0);
        assertEquals("Accept: text/plain", sent.getKey() + ": " + sent.getValue());
    }

    @Test
    public void loadDialogShowsOneListAfterARotationAndClosesOnSelection() {
        type(R.id.editTextUrl, "example.com");
        View save = openSave();
        ((TextView) save.findViewById(R.id.editTextCollectionName)).setText("api");
        save.findViewById(R.id.buttonEnterNameOk).performClick();
        idle();
        openLoad(R.id.action_collection);
        // Rotating while the load dialog is open rebuilds it; one child fragment afterwards shows
        // no second list was added.
        rotate();

        DialogFragment load = dialog(activity, RequestFragment.TAG);
        assertEquals(1, load.getChildFragmentManager().getFragments().size());
        ExpandableListView list = load.getView().findViewById(R.id.expandableListCollections);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.layoutRequestCollection).performClick();
        idle();
        assertNull(dialog(activity, RequestFragment.TAG));
    }

    @Test
    public void emptyCollectionNameWithNothingToChooseSavesNothing() {
        type(R.id.editTextUrl, "example.com");
        View save = openSave();
        // Neither name is typed and there is no REST collection to pick.
        save.findViewById(R.id.buttonEnterNameOk).performClick();
        idle();

        assertEquals("Enter Collection Name", ShadowToast.getTextOfLatestToast());
        // Only the cloud-messaging collection from setup exists.
        assertEquals(1, CollectionsDao.getAllCollections().size());
        // The dialog stays open for another try.
        assertTrue(dialog(activity, RequestFragment.TAG).isVisible());
    }

    private View openSave() {
        openLoad(R.id.action_save);
        return dialog(activity, RequestFragment.TAG).getView();
    }

    private void openLoad(int menuId) {
        // Used for every options item, save included; idle lets the dialog show before it is
        // looked up.
        shadowOf(activity).clickMenuItem(menuId);
        idle();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }
}
