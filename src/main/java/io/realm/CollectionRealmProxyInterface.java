/*
 * Declares paired accessors for a stored collection's id, name, request type and requests.
 */
package io.realm;

import com.sn.restandroid.models.request.RealmRequest;

public interface CollectionRealmProxyInterface {
    public int realmGet$collectionId();
    public void realmSet$collectionId(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$requestType();
    public void realmSet$requestType(String value);
    /**
     * Requests come back as a RealmList, Realm's list type for stored objects.
     */
    public RealmList<RealmRequest> realmGet$requests();
    public void realmSet$requests(RealmList<RealmRequest> value);
}
