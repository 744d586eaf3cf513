/*
 * Seeds three rows into the old request table through DatabaseHelper, starts the main screen twice
 * so two import service starts are queued, and runs each queued intent through
 * ImportOldRequestsService by hand. It then opens the collections screen and reads its adapter to
 * check that the rows arrive grouped by request type, in insertion order and with their fields
 * intact. The counts 2 and 1 show that the second run added no duplicates, and a final start
 * checks that no further import is queued.
 */
package com.sn.restandroid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListView;

import com.sn.restandroid.AppTest;
import com.sn.restandroid.R;
import com.sn.restandroid.activity.CollectionsActivity;
import com.sn.restandroid.activity.RestAndroidMainActivity;
import com.sn.restandroid.database.DatabaseHelper;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * On a first start, the requests of the old RestAndroid.db are copied into the store, once.
 */
public class ImportOldRequestsServiceTest extends AppTest {

    /**
     * Writes one old-style row in which only name, type and url vary; method POST, body "{}", body
     * type Raw and a single Accept: text/plain header serialized with Utility.listToString are the
     * same for every row.
     */
    private static void addOldRequest(SQLiteDatabase db, String name, String type, String url) {
        ContentValues row = new ContentValues();
        row.put(DatabaseHelper.COLUMN_NAME, name);
        row.put(DatabaseHelper.COLUMN_REQUESTTYPE, type);
        row.put(DatabaseHelper.COLUMN_METHOD, "POST");
        row.put(DatabaseHelper.COLUMN_URL, url);
        ArrayList<ValuesModel> headers = new ArrayList<>();
        headers.add(new ValuesModel("Accept", "text/plain", "Accept"));
        row.put(DatabaseHelper.COLUMN_HEADERS, Utility.listToString(headers));
        row.put(DatabaseHelper.COLUMN_BODY, "{}");
        row.put(DatabaseHelper.COLUMN_BODYTYPE, "Raw");
        db.insert(DatabaseHelper.TABLE_REQUEST, null, row);
    }

    @Test
    public void oldRequestsShowOnTheCollectionsScreenAfterTheFirstStartOnly() throws Exception {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        addOldRequest(db, "one", "REST_REQUEST", "http://a.example/1");
        addOldRequest(db, "two", "REST_REQUEST", "http://a.example/2");
        // A different request type from the first two rows, so the import has to produce a second
        // collection for it.
        addOldRequest(db, "push", "CLOUD_MESSAGING_REQUEST", "https://fcm.googleapis.com/fcm/send");
        db.close();

        // the main screen is created twice (a rotation) before the first import has run
        startMain();
        RestAndroidMainActivity main = startMain();
        // Two passes, one for each service start queued by the two startMain calls;
        // getNextStartedService hands out the queued intents one at a time.
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildIntentService(ImportOldRequestsService.class, intent).create().handleIntent();
        }

        // Drawer entry 2 is the one that the next line expects to start CollectionsActivity.
        clickDrawer(main, 2);
        CollectionsActivity collections = startNext(main);
        ExpandableListView list = collections.findViewById(R.id.expandableListCollections);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            Collection collection = (Collection) list.getExpandableListAdapter().getGroup(i);
            shown.add(collection.getName() + " " + collection.getRequestType() + " " + collection.getRequests().size());
        }
        // Each group is named "Old Requests", and REST_REQUEST comes before
        // CLOUD_MESSAGING_REQUEST; 2 and 1 match the inserted rows even though the import ran
        // twice.
        assertEquals(List.of("Old Requests REST_REQUEST 2", "Old Requests CLOUD_MESSAGING_REQUEST 1"), shown);
        Collection rest = (Collection) list.getExpandableListAdapter().getGroup(0);
        // Index 1 holds the second inserted row, so the import keeps insertion order within a
        // collection.
        assertEquals("http://a.example/2", rest.getRequests().get(1).getUrl());
        // The header list survives the round trip from listToString in the old table to
        // stringToList on the imported request.
        assertEquals("text/plain", Utility.stringToList(rest.getRequests().get(1).getHeaders()).get(0).getValue());

        // A start after the import has run must queue no service at all.
        startMain();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
