/*
 * Keeps a history of sent requests as RealmHistory rows. addToHistory copies a History into a new
 * row keyed by RealmUtils.getNextHistoryKey. The read methods return History copies, newest first.
 * The delete methods remove a single row by id or every row.
 */
package com.sn.restandroid.database;

import com.sn.restandroid.models.history.History;
import com.sn.restandroid.models.history.RealmHistory;
import com.sn.restandroid.utils.Utility;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class HistoryDao {

    /**
     * Uses the caller's Realm, which must not already be inside a transaction because Realm
     * forbids nested ones. The caller also closes it.
     */
    public static void addToHistory(Realm realm, History history) {
        realm.beginTransaction();
        RealmHistory realmHistory = new RealmHistory();
        realmHistory.setRequestId(RealmUtils.getNextHistoryKey(realm));
        realmHistory.setName(history.getName());
        realmHistory.setBodyType(history.getBodyType());
        realmHistory.setBody(history.getBody());
        realmHistory.setUrl(history.getUrl());
        realmHistory.setRequestType(history.getRequestType());
        // The header list is flattened into one string by Utility.listToString; RealmUtils turns
        // it back with stringToList when reading.
        realmHistory.setHeaders(Utility.listToString(history.getHeaders()));
        realmHistory.setHttpMethod(history.getHttpMethod());
        realmHistory.setDate(history.getDate());
        realm.insertOrUpdate(realmHistory);
        realm.commitTransaction();
    }

    public static ArrayList<History> getAllHistory() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<RealmHistory> rs = realm.where(RealmHistory.class)
                .findAllSorted(RealmHistory.COLUMN.REQUEST_ID.getName(), Sort.DESCENDING);
        // Rows are copied before close, so the returned list stays usable after the instance
        // closes.
        ArrayList<History> history = RealmUtils.getHistoryFromRealmList(rs);
        realm.close();
        return history;
    }

    public static ArrayList<History> getAllHistoryByRequestType(String requestType) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<RealmHistory> rs = realm.where(RealmHistory.class).equalTo(RealmHistory.COLUMN.REQUEST_TYPE.getName(), requestType)
                .findAllSorted(RealmHistory.COLUMN.REQUEST_ID.getName(), Sort.DESCENDING);
        ArrayList<History> history = RealmUtils.getHistoryFromRealmList(rs);
        realm.close();
        return history;
    }

    public static void deleteHistoryItem(int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Looks up the single row whose request id equals the given id.
        RealmHistory realmHistory = realm.where(RealmHistory.class).equalTo(RealmHistory.COLUMN.REQUEST_ID.getName(), id).findFirst();
        realmHistory.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Clear all history
     */

    public static void clearHistory() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<RealmHistory> rs = realm.where(RealmHistory.class).findAll();
        // Removes every history row regardless of request type.
        rs.deleteAllFromRealm();
        realm.commitTransaction();
    }
}
