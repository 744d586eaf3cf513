/*
 * Tests the Collections screen against its Realm store. Each test seeds history or collections
 * through the DAOs, opens the screen from the main drawer, acts on rows and dialogs, and then
 * checks both the views and what the DAOs read back. The import tests serve a body from a local
 * server and submit its link through the import dialog. The import fetch finishes on another
 * thread, so those tests poll the latest toast.
 */
package com.sn.restandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.sn.restandroid.AppTest;
import com.sn.restandroid.R;
import com.sn.restandroid.database.CollectionsDao;
import com.sn.restandroid.database.HistoryDao;
import com.sn.restandroid.database.RequestsDao;
import com.sn.restandroid.fragment.CollectionsFragment;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.history.History;
import com.sn.restandroid.models.request.RealmRequest;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.utils.Constant;
import com.sn.restandroid.utils.Utility;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Collections screen (History and Collections tabs) and the Postman import.
 */
public class CollectionsActivityTest extends AppTest {

    /**
     * The REST request type name, set on every seeded request and collection and expected on
     * imported ones.
     */
    private static final String REST = Constant.requestType.REST_REQUEST.getName();
    /**
     * The tag of the import dialog fragment, used by enterLink to find it and then to check that
     * it is gone.
     */
    private static final String IMPORT = "Import Collection From Postman";

    @Test
    public void historyListsNewestFirstDeletesOneRowAndClearsAll() throws Exception {
        String[] urls = {"http://a.test", "http://b.test", "http://c.test"};
        String[] dates = {"28 Dec 2026 9:15 PM", "30 Dec 2026 7:00 AM", "02 Jan 2027 8:00 AM"};
        for (int i = 0; i < urls.length; i++) {
            History history = new History();
            history.setUrl(urls[i]);
            history.setHttpMethod("GET");
            history.setDate(dates[i]);
            // Both the dates and the insertion order rise from a to c, so the newest-first order
            // asserted below holds whether the list sorts by date or by insertion. Row b gets the
            // cloud messaging type so that the type label is checked on a type other than REST.
            history.setRequestType(i == 1 ? Constant.requestType.CLOUD_MESSAGING_REQUEST.getName() : REST);
            history.setHeaders(new ArrayList<ValuesModel>());
            HistoryDao.addToHistory(Realm.getDefaultInstance(), history);
        }
        CollectionsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerViewRequestsHistory);
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("http://c.test", text(newest, R.id.textViewUrl));
        assertEquals("GET", text(newest, R.id.textViewHttpMethod));
        assertEquals("02 Jan 2027 8:00 AM", text(newest, R.id.textViewDate));
        assertEquals("CLOUD_MESSAGING_REQUEST", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.textViewRequestType));

        // On a history row this button removes the row straight away, with no menu, unlike
        // collection rows, which go through menu(). Removing row 1 (b.test) leaves c and a, in
        // that order.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageMoreOptions).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        List<History> stored = HistoryDao.getAllHistory();
        assertEquals("http://c.test", stored.get(0).getUrl());
        assertEquals("http://a.test", stored.get(1).getUrl());
        assertEquals(2, stored.size());

        // Clear-all empties the store, and the screen swaps the list for the no-history layout.
        activity.findViewById(R.id.layoutDeleteHistory).performClick();
        idle();
        assertTrue(HistoryDao.getAllHistory().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoHistory).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void collectionsRenameMoveRemoveAndDelete() throws Exception {
        collection("Alpha", request("Get one"), request("Get two"));
        collection("Beta", request("Get three"));
        CollectionsActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewPagerCollections)).setCurrentItem(1);
        idle();
        // Index 1 of the fragment manager is taken to be the Collections tab's fragment, which
        // relies on the pager adding its fragments in tab order.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(1);
        ExpandableListView list = activity.findViewById(R.id.expandableListCollections);
        // With no group expanded, list child 0 is the first collection's group row.
        assertEquals("2 Requests", text(list.getChildAt(0), R.id.textViewRequestsNumber));

        // rename Alpha: an empty name is refused, then the new one is kept
        menu(list.getChildAt(0), "Rename");
        // The rename dialog is a child fragment of the collections fragment and opens filled with
        // the current name.
        DialogFragment enter = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("Collection Name");
        EditText name = enter.getView().findViewById(R.id.editTextEnterName);
        assertEquals("Alpha", name.getText().toString());
        name.setText(" ");
        enter.getView().findViewById(R.id.buttonEnterNameOk).performClick();
        // A name of a single space is refused with the value_empty toast, and the dialog stays
        // open so the same field can be edited again.
        assertEquals(activity.getString(R.string.value_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Renamed");
        enter.getView().findViewById(R.id.buttonEnterNameOk).performClick();
        idle();
        assertEquals("Renamed", text(list.getChildAt(0), R.id.textViewCollectionName));
        assertEquals("Renamed", CollectionsDao.getAllCollections().get(0).getName());

        // expand it and move its first request into Beta, its cleared name falling back to the URL
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("Get one", text(list.getChildAt(1), R.id.textViewRequestName));
        menu(list.getChildAt(1), "Edit");
        // The save dialog is tagged with the fragment's class name, and its spinner starts on the
        // request's current collection.
        DialogFragment save = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(CollectionsFragment.class.getName());
        EditText requestName = save.getView().findViewById(R.id.editTextRequestName);
        Spinner spinner = save.getView().findViewById(R.id.spinnerCollections);
        assertEquals("Get one", requestName.getText().toString());
        assertEquals("Renamed", spinner.getSelectedItem().toString());
        requestName.setText("");
        spinner.setSelection(1);
        save.getView().findViewById(R.id.buttonEnterNameOk).performClick();
        idle();
        assertEquals(List.of("Get two"), names(0));
        assertEquals(List.of("Get three", "http://Get.one"), names(1));

        // the other request into a new collection, then remove one from Beta
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        menu(list.getChildAt(1), "Edit");
        save = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(CollectionsFragment.class.getName());
        ((EditText) save.getView().findViewById(R.id.editTextRequestName)).setText("");
        ((EditText) save.getView().findViewById(R.id.editTextCollectionName)).setText("Gamma");
        save.getView().findViewById(R.id.buttonEnterNameOk).performClick();
        idle();
        assertEquals(List.of(), names(0));
        assertEquals("Gamma", CollectionsDao.getAllCollections().get(2).getName());
        assertEquals(List.of("http://Get.two"), names(2));
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        menu(list.getChildAt(2), "Remove");
        assertEquals(List.of("http://Get.one"), names(1));

        // delete the emptied collection
        menu(list.getChildAt(0), "Delete");
        assertEquals(2, CollectionsDao.getAllCollections().size());
        assertEquals("Beta", text(list.getChildAt(0), R.id.textViewCollectionName));
        assertEquals("1 Requests", text(list.getChildAt(0), R.id.textViewRequestsNumber));
    }

    @Test
    public void importsPostmanCollectionFromLink() throws Exception {
        byte[] body;
        try (InputStream in = getClass().getResourceAsStream("/postman_collection.json")) {
            body = in.readAllBytes();
        }
        // The server answers /c with the bundled postman_collection.json; port 0 lets the system
        // pick a free port, which is read back for the link.
        int port = serve("/c", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }).getAddress().getPort();
        CollectionsActivity activity = open();
        enterLink(activity, "http://127.0.0.1:" + port + "/c");
        waitFor(() -> "Successfully Imported Collection".equals(ShadowToast.getTextOfLatestToast()));
        // Advancing the main looper clock by 300 ms runs the delayed posts queued around the
        // success toast before the screen is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPagerCollections)).getCurrentItem());
        ExpandableListView list = activity.findViewById(R.id.expandableListCollections);
        assertEquals("Pets", text(list.getChildAt(0), R.id.textViewCollectionName));
        assertEquals("2 Requests", text(list.getChildAt(0), R.id.textViewRequestsNumber));
        Collection pets = CollectionsDao.getAllCollections().get(0);
        assertEquals(REST, pets.getRequestType());
        RealmRequest first = pets.getRequests().get(0);
        RealmRequest second = pets.getRequests().get(1);
        assertEquals("List pets", first.getName());
        assertEquals("http://127.0.0.1/pets", first.getUrl());
        assertEquals("GET", first.getHttpMethod());
        // Utility.stringToList turns the stored header string back into ValuesModel entries; the
        // GET request stores none.
        assertTrue(Utility.stringToList(first.getHeaders()).isEmpty());
        assertEquals("https://api.example.com/pets", second.getUrl());
        assertEquals("POST", second.getHttpMethod());
        assertEquals("{\"name\":\"Rex\"}", second.getBody());
        List<ValuesModel> headers = Utility.stringToList(second.getHeaders());
        assertEquals(2, headers.size());
        assertEquals("application/json", headers.get(0).getValue());
        assertEquals("Content-Type", headers.get(0).getHeaderType());
        assertEquals("X-Token", headers.get(1).getKey());
        // Content-Type keeps its own header type, while X-Token is stored with the type Custom.
        assertEquals("Custom", headers.get(1).getHeaderType());
    }

    @Test
    public void importRefusesInvalidLinkAndReportsParseAndFetchErrors() throws Exception {
        // Counts the requests that reach /c. A count of 1 shows that the scheme-less link never
        // reached the server and that the parse error came from a single fetch.
        AtomicInteger hits = new AtomicInteger();
        int port = serve("/c", exchange -> {
            hits.incrementAndGet();
            byte[] body = "<html>not a collection</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }).getAddress().getPort();
        CollectionsActivity activity = open();
        // A link without a scheme is refused with the "Invalid URL" toast, and no ProgressDialog
        // is shown, so no fetch starts.
        enterLink(activity, "127.0.0.1:" + port + "/c");
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }

        enterLink(activity, "http://127.0.0.1:" + port + "/c");
        // The HTML body is fetched with status 200 but fails to parse.
        waitFor(() -> "Error parsing Postman Collection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, hits.get());
        enterLink(activity, "http://127.0.0.1:" + port + "/missing");
        // The server has no context matching /missing, so that fetch fails and the generic
        // error_try_again toast is shown. Neither failure stores a collection.
        waitFor(() -> activity.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CollectionsDao.getAllCollections().isEmpty());
    }

    /**
     * Drawer position 2 is the Collections entry; startNext starts the activity that this click
     * asked for.
     */
    private CollectionsActivity open() throws ClassNotFoundException {
        RestAndroidMainActivity main = startMain();
        clickDrawer(main, 2);
        return startNext(main);
    }

    private static void enterLink(CollectionsActivity activity, String link) {
        // Calls the menu handler directly with a RoboMenuItem, so no options menu needs to be
        // inflated or opened.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_import_postman));
        idle();
        View view = dialog(activity, IMPORT).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.textViewNote).getVisibility());
        ((EditText) view.findViewById(R.id.editTextEnterName)).setText(link);
        view.findViewById(R.id.buttonEnterNameOk).performClick();
        idle();
        // The dialog is dismissed after OK in every case, including a refused link.
        assertNull(dialog(activity, IMPORT));
    }

    private static RealmRequest request(String name) {
        Request request = new Request("GET", "http://" + name.replace(' ', '.'), REST, new ArrayList<ValuesModel>(), null);
        request.setName(name);
        return RequestsDao.createOrUpdateRequest(request, Realm.getDefaultInstance());
    }

    private static void collection(String name, RealmRequest... requests) {
        Collection collection = new Collection();
        collection.setName(name);
        collection.setRequestType(REST);
        collection.setRequests(new RealmList<RealmRequest>());
        // The requests go into a fresh RealmList before the collection is created, so they are
        // saved together with it.
        collection.getRequests().addAll(List.of(requests));
        CollectionsDao.createCollection(collection);
    }

    private static List<String> names(int collection) {
        List<String> names = new ArrayList<>();
        // Reads the request names back from the store for the collection at this index, in the
        // order getAllCollections returns.
        for (RealmRequest request : CollectionsDao.getAllCollections().get(collection).getRequests()) {
            names.add(request.getName());
        }
        return names;
    }

    /**
     * Opens a row's popup menu and clicks the item with the given title in its list.
     */
    private static void menu(View row, String title) {
        row.findViewById(R.id.layoutMoreOptions).performClick();
        idle();
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The popup menu opens as a window of its own. The last window view is taken as the newest
        // one, and find() searches it for the menu's ListView.
        ListView items = find(windows.get(windows.size() - 1));
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Only an item whose title matches is clicked; if no title matches, nothing happens
            // and the assertions that follow fail.
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        idle();
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Searches depth first and returns the first ListView found, or null. For a view that is
        // not a ViewGroup, the loop condition ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
