/*
 * Realm model for a named group of saved requests of one request type, holding them as a RealmList
 * of RealmRequest. Each public getter and setter goes through a realmGet$/realmSet$ method of the
 * proxy interface rather than the field, so a managed proxy that overrides them reads and writes
 * the store while an unmanaged instance uses its own fields. COLUMN supplies the stored field
 * names that queries need.
 */
package com.sn.restandroid.models.collection;

import com.sn.restandroid.models.request.RealmRequest;

import io.realm.CollectionRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A named collection of saved requests of one request type.
 */
public class Collection extends RealmObject implements CollectionRealmProxyInterface {

    /**
     * Each name here must equal the field name exactly; a query given a name that matches no field
     * fails at run time.
     */
    public enum COLUMN {
        COLLECTION_ID("collectionId"),
        REQUEST_TYPE("requestType");

        private final String name;

        COLUMN(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Realm keeps primary keys unique and does not fill them in itself, so each new collection
     * needs a distinct id before it is stored.
     */
    @PrimaryKey
    private int collectionId;
    private String name;
    private String requestType;
    private RealmList<RealmRequest> requests;

    /**
     * Going through realmGet$collectionId, not the field, is what lets a managed instance return
     * the stored value; the same holds for every accessor below.
     */
    public int getCollectionId() {
        return realmGet$collectionId();
    }

    public void setCollectionId(int collectionId) {
        realmSet$collectionId(collectionId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getRequestType() {
        return realmGet$requestType();
    }

    public void setRequestType(String requestType) {
        realmSet$requestType(requestType);
    }

    public RealmList<RealmRequest> getRequests() {
        return realmGet$requests();
    }

    public void setRequests(RealmList<RealmRequest> requests) {
        realmSet$requests(requests);
    }

    @Override
    public int realmGet$collectionId() {
        return collectionId;
    }

    @Override
    public void realmSet$collectionId(int value) {
        collectionId = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public String realmGet$requestType() {
        return requestType;
    }

    @Override
    public void realmSet$requestType(String value) {
        requestType = value;
    }

    @Override
    public RealmList<RealmRequest> realmGet$requests() {
        return requests;
    }

    @Override
    public void realmSet$requests(RealmList<RealmRequest> value) {
        requests = value;
    }

    /**
     * The name, as the collections spinner shows it.
     */
    @Override
    public String toString() {
        // Returns null when no name has been set, and the spinner then shows null for this row.
        return realmGet$name();
    }
}
