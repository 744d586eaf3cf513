/*
 * Runs once on the IntentService's worker thread: reads every row of the old SQLite request table,
 * turns each into a Request, stores it through RequestsDao, and groups the stored RealmRequests by
 * request type. It then creates one collection named "Old Requests" per type found, holding that
 * type's requests, and sets the Import_Old_Requests preference so later calls return at once.
 */
package com.sn.restandroid.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sn.restandroid.database.CollectionsDao;
import com.sn.restandroid.database.DatabaseHelper;
import com.sn.restandroid.database.RequestsDao;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.request.RealmRequest;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.utils.Utility;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copies the requests of the old SQLite Request table into the store, one "Old Requests"
 * collection per request type, then marks the import done; once marked it does nothing, so it
 * runs once.
 */
public class ImportOldRequestsService extends IntentService {

    public ImportOldRequestsService() {
        super("ImportOldRequestsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = getSharedPreferences("SN_RestAndroid", Context.MODE_PRIVATE);
        // The flag is written only after every step below, so an import stopped before the end
        // starts over on the next call.
        if (preferences.getBoolean("Import_Old_Requests", false)) {
            return;
        }
        // Realm instances belong to the thread that opens them, so this one is opened here on the
        // worker thread that uses it.
        Realm realm = Realm.getDefaultInstance();
        // LinkedHashMap keeps the order in which types first appear, so rows of types A, B, A give
        // collection A with two requests, created before B with one.
        Map<String, RealmList<RealmRequest>> requestsByType = new LinkedHashMap<>();

        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
        // All columns and all rows, with no filter or sort order.
        Cursor cursor = db.query(DatabaseHelper.TABLE_REQUEST, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Request request = new Request();
            request.setName(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_NAME)));
            request.setRequestType(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_REQUESTTYPE)));
            request.setHttpMethod(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_METHOD)));
            request.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_URL)));
            // The column holds listToString's JSON text; a null or empty value gives an empty
            // header list, not null.
            request.setHeaders(Utility.stringToList(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_HEADERS))));
            request.setBody(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_BODY)));
            request.setBodyType(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_BODYTYPE)));

            // The first request of a type starts a new, still unmanaged RealmList for that type.
            if (!requestsByType.containsKey(request.getRequestType())) {
                requestsByType.put(request.getRequestType(), new RealmList<RealmRequest>());
            }
            requestsByType.get(request.getRequestType()).add(RequestsDao.createOrUpdateRequest(request, realm));
        }
        // Cursor and database are closed before any collection is written; only the Realm objects
        // are needed from here on.
        cursor.close();
        db.close();

        for (Map.Entry<String, RealmList<RealmRequest>> entry : requestsByType.entrySet()) {
            Collection collection = new Collection();
            collection.setName("Old Requests");
            collection.setRequestType(entry.getKey());
            collection.setRequests(entry.getValue());
            // Every collection made here has the same name, "Old Requests"; only the request type
            // tells them apart.
            CollectionsDao.createCollection(collection);
        }

        // apply() updates the in-memory preference at once and writes to disk in the background.
        preferences.edit().putBoolean("Import_Old_Requests", true).apply();
    }
}
