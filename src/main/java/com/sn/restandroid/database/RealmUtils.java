package com.sn.restandroid.database;

import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.history.History;
import com.sn.restandroid.models.history.RealmHistory;
import com.sn.restandroid.models.request.RealmRequest;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.utils.Utility;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Key generation plus conversion of Realm objects into plain model objects.
 */
public class RealmUtils {

    /**
     * Primary key for RealmRequest class
     *
     * @param realm realm instance
     * @return next request id
     */

    static int getNextRequestKey(Realm realm) {
        try {
            // The next key is the current max plus one. For ids 1, 2 and 7 it gives 8; after
            // deleting 7 it gives 3, so a deleted top id can come back.
            return realm.where(RealmRequest.class).max(RealmRequest.COLUMN.REQUEST_ID.getName()).intValue() + 1;
        } catch (Exception e) {
            // maybe there are no objects in Realm yet -), so let's return start value
            return 1;
        }
    }

    /**
     * Primary key for Collection class
     *
     * @param realm - realm instance
     * @return - next collection id
     */

    static int getNextCollectionKey(Realm realm) {
        try {
            // Same max-plus-one scheme as the request key.
            return realm.where(Collection.class).max(Collection.COLUMN.COLLECTION_ID.getName()).intValue() + 1;
        } catch (Exception e) {
            // maybe there are no objects in Realm yet -), so let's return start value
            return 1;
        }
    }

    /**
     * Primary key for History class
     *
     * @param realm realm instance
     * @return next history id
     */

    static int getNextHistoryKey(Realm realm) {
        try {
            // Same max-plus-one scheme, but over history ids, independent of request ids.
            return realm.where(RealmHistory.class).max(RealmHistory.COLUMN.REQUEST_ID.getName()).intValue() + 1;
        } catch (Exception e) {
            // maybe there are no objects in Realm yet -), so let's return start value
            return 1;
        }
    }

    /**
     * Request extraction
     *
     * @param realmRequest realm entry
     * @return request object that has same data with realm entry
     */

    public static Request getRequestFromRealmRequest(RealmRequest realmRequest) {
        Request request = new Request();
        request.setRequestId(realmRequest.getRequestId());
        request.setUrl(realmRequest.getUrl());
        request.setRequestType(realmRequest.getRequestType());
        request.setName(realmRequest.getName());
        request.setHttpMethod(realmRequest.getHttpMethod());
        request.setBody(realmRequest.getBody());
        request.setBodyType(realmRequest.getBodyType());
        // Headers are stored as one string and split back into a list here.
        request.setHeaders(Utility.stringToList(realmRequest.getHeaders()));
        return request;
    }

    /**
     * History extraction
     *
     * @param history history entry
     * @return request object that has same data with history entry
     */

    public static Request getRequestFromHistoryItem(History history) {
        Request request = new Request();
        // This id comes from the history key sequence, so it need not match any saved RealmRequest
        // id.
        request.setRequestId(history.getRequestId());
        request.setUrl(history.getUrl());
        request.setRequestType(history.getRequestType());
        request.setName(history.getName());
        request.setHttpMethod(history.getHttpMethod());
        request.setBody(history.getBody());
        request.setBodyType(history.getBodyType());
        // History already holds headers as a list, so no string conversion is needed here.
        request.setHeaders(history.getHeaders());
        return request;
    }

    /**
     * Request list extraction
     *
     * @param realmRequests realm entries
     * @return request objects that have same data with realm entries
     */

    static ArrayList<Request> getRequestsFromRealmList(RealmResults<RealmRequest> realmRequests) {

        // Same field mapping as getRequestFromRealmRequest. Keep the two in step when fields
        // change.
        ArrayList<Request> requests = new ArrayList<Request>();

        for (RealmRequest realmRequest : realmRequests) {
            Request request = new Request();
            request.setRequestId(realmRequest.getRequestId());
            request.setUrl(realmRequest.getUrl());
            request.setRequestType(realmRequest.getRequestType());
            request.setName(realmRequest.getName());
            request.setHttpMethod(realmRequest.getHttpMethod());
            request.setBody(realmRequest.getBody());
            request.setBodyType(realmRequest.getBodyType());
            request.setHeaders(Utility.stringToList(realmRequest.getHeaders()));
            requests.add(request);
        }
        return requests;
    }

    /**
     * Collection list extraction
     *
     * @param realmResults - realm entries
     * @return - collections
     */

    static ArrayList<Collection> getCollectionsFromRealmList(RealmResults<Collection> realmResults) {

        ArrayList<Collection> collections = new ArrayList<>();

        for (Collection realmCollection : realmResults) {
            Collection collection = new Collection();
            collection.setCollectionId(realmCollection.getCollectionId());
            collection.setRequestType(realmCollection.getRequestType());
            collection.setName(realmCollection.getName());
            // The copy receives the list returned by the managed collection, not a rebuilt list.
            collection.setRequests(realmCollection.getRequests());
            collections.add(collection);
        }
        return collections;
    }

    /**
     * History list extraction
     *
     * @param realmHistoryItems history entries
     * @return history objects that have same data with history entries
     */

    static ArrayList<History> getHistoryFromRealmList(RealmResults<RealmHistory> realmHistoryItems) {

        ArrayList<History> historyItems = new ArrayList<History>();

        for (RealmHistory realmHistory : realmHistoryItems) {
            History history = new History();
            history.setRequestId(realmHistory.getRequestId());
            history.setUrl(realmHistory.getUrl());
            history.setRequestType(realmHistory.getRequestType());
            history.setName(realmHistory.getName());
            history.setHttpMethod(realmHistory.getHttpMethod());
            history.setBody(realmHistory.getBody());
            history.setBodyType(realmHistory.getBodyType());
            // Headers come back as a list parsed from the stored string; the date is copied so
            // callers can sort or show it.
            history.setHeaders(Utility.stringToList(realmHistory.getHeaders()));
            history.setDate(realmHistory.getDate());
            historyItems.add(history);
        }
        return historyItems;
    }
}
