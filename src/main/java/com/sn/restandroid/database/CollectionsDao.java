/*
 * Stores Collection objects in the default Realm through static methods. createCollection copies
 * the given object into a new one keyed by RealmUtils.getNextCollectionKey. The read methods turn
 * query results into plain Collection copies through RealmUtils. The write methods open a
 * transaction, look the collection up by id through getCollectionById, then change it and commit.
 */
package com.sn.restandroid.database;

import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.request.RealmRequest;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;

public class CollectionsDao {

    /**
     * create collection
     *
     * @param collection - collection to create
     */

    public static void createCollection(Collection collection) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Collection realmCollection = new Collection();
        realmCollection.setName(collection.getName());
        realmCollection.setRequestType(collection.getRequestType());
        // The key is read inside the transaction as the current maximum id plus one. For example,
        // stored ids 1, 2 and 4 give 5, and an empty table gives 1.
        realmCollection.setCollectionId(RealmUtils.getNextCollectionKey(realm));
        // The incoming request list is attached as given, so it is not copied item by item.
        realmCollection.setRequests(collection.getRequests());
        realm.insertOrUpdate(realmCollection);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * update requests
     *
     * @param collectionId - collectionId to update
     * @param requests     - requests to update
     */

    public static void updateCollectionRequests(int collectionId, RealmList<RealmRequest> requests) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Collection collection = getCollectionById(collectionId);
        // Appends to the existing list rather than replacing it.
        collection.getRequests().addAll(requests);
        realm.commitTransaction();
    }

    /**
     * remove request from collection
     *
     * @param collectionId - collectionId to remove request
     * @param requestId    - requestId to remove
     */

    public static void deleteRequestFromCollection(int collectionId, int requestId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Collection collection = getCollectionById(collectionId);
        RealmRequest realmRequest = RequestsDao.getRequestById(requestId);
        // Removes the first matching entry from the collection's list only; the request row itself
        // stays in Realm.
        collection.getRequests().remove(realmRequest);
        realm.commitTransaction();
    }


    /**
     * get all collections
     *
     * @return - all collection
     */

    public static ArrayList<Collection> getAllCollections() {
        Realm realm = Realm.getDefaultInstance();
        // Results are copied into new Collection objects, so callers get plain objects rather than
        // live query results.
        RealmResults<Collection> rs = realm.where(Collection.class).findAll();
        return RealmUtils.getCollectionsFromRealmList(rs);
    }

    /**
     * get all collections by request type
     */

    public static ArrayList<Collection> getAllCollectionsByRequestType(String requestType) {
        Realm realm = Realm.getDefaultInstance();
        // Exact match on the request type column; an unknown type yields an empty list.
        RealmResults<Collection> rs = realm.where(Collection.class)
                .equalTo(Collection.COLUMN.REQUEST_TYPE.getName(), requestType)
                .findAll();
        return RealmUtils.getCollectionsFromRealmList(rs);
    }

    /**
     * rename collection
     *
     * @param id   - collection
     * @param name - new name
     * @return - isSuccess
     */

    public static boolean renameCollection(int id, String name) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        int rowsUpdated;
        Collection collection = getCollectionById(id);
        // On a match the name change is committed. Otherwise the open transaction is cancelled so
        // it is not left pending, and the method returns false.
        if (collection != null) {
            rowsUpdated = 1;
            collection.setName(name);
            realm.commitTransaction();
        } else {
            rowsUpdated = 0;
            realm.cancelTransaction();
        }
        return rowsUpdated == 1;
    }

    /**
     * retrieve collection id
     *
     * @param collectionId - id
     * @return - item
     */

    private static Collection getCollectionById(int collectionId) {
        Realm realm = Realm.getDefaultInstance();
        // findFirst returns null when no collection has this id; renameCollection and
        // deleteCollection check for that.
        return realm.where(Collection.class).equalTo(Collection.COLUMN.COLLECTION_ID.getName(), collectionId).findFirst();
    }

    /**
     * Delete collection
     *
     * @param id - collectionId
     * @return - isSuccess
     */

    public static boolean deleteCollection(int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        int rowsDeleted;
        Collection collection = getCollectionById(id);
        if (collection != null) {
            rowsDeleted = 1;
            // deleteFromRealm needs the transaction begun above to be open.
            collection.deleteFromRealm();
            realm.commitTransaction();
        } else {
            rowsDeleted = 0;
            realm.cancelTransaction();
        }
        return rowsDeleted == 1;
    }
}
