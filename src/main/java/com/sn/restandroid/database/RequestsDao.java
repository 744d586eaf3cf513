package com.sn.restandroid.database;

import android.content.Context;

import com.sn.restandroid.models.request.RealmRequest;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.utils.Utility;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RequestsDao {


    /**
     * Create or Update request in current DB.
     *
     * @param request - new request
     * @param realm   - realm instance
     * @return - the created realm object
     */

    public static RealmRequest createOrUpdateRequest(Request request, Realm realm) {
        // A request that has a stored id keeps it, so insertOrUpdate overwrites that row; a new
        // request (id 0, since keys start at 1) gets its key from getNextRequestKey.
        realm.beginTransaction();
        RealmRequest realmRequest = new RealmRequest();
        realmRequest.setRequestId(request.getRequestId() != 0 ? request.getRequestId() : RealmUtils.getNextRequestKey(realm));
        realmRequest.setName(request.getName());
        realmRequest.setBodyType(request.getBodyType());
        realmRequest.setBody(request.getBody());
        realmRequest.setUrl(request.getUrl());
        realmRequest.setRequestType(request.getRequestType());
        realmRequest.setHeaders(Utility.listToString(request.getHeaders()));
        realmRequest.setHttpMethod(request.getHttpMethod());
        realm.insertOrUpdate(realmRequest);
        realm.commitTransaction();
        // Returns the unmanaged object built here; insertOrUpdate does not attach it to the Realm.
        return realmRequest;
    }

    /**
     * retrieve by request id
     *
     * @param id - request Id
     * @return - RealmRequest corresponding to request Id
     */

    public static RealmRequest getRequestById(int id) {
        Realm realm = Realm.getDefaultInstance();
        // Returns null when no request has that id. The object found stays valid while the
        // caller's own instance is open.
        RealmRequest realmRequest = realm.where(RealmRequest.class).equalTo(RealmRequest.COLUMN.REQUEST_ID.getName(), id).findFirst();
        realm.close();
        return realmRequest;
    }

    /**
     * get all request
     *
     * @param context     - context
     * @param requestType - param to filter results with request type only
     * @return all saved request
     */

    public static ArrayList<Request> getAllRequests(Context context, String requestType) {
        // Filters by request type only; a type with no saved requests gives an empty list.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<RealmRequest> rs = realm.where(RealmRequest.class)
                .equalTo(RealmRequest.COLUMN.REQUEST_TYPE.getName(), requestType).findAll();
        ArrayList<Request> requests = RealmUtils.getRequestsFromRealmList(rs);
        realm.close();
        return requests;
    }

    /**
     * delete request
     *
     * @param request - request to delete
     * @param context - context
     * @return - #of affected request
     */


    public static int deleteRequest(Request request, Context context) {
        Realm realm = Realm.getDefaultInstance();
        // The query is built here but run inside executeTransaction, which commits on success and
        // cancels if execute throws.
        final RealmQuery<RealmRequest> query = realm.where(RealmRequest.class).equalTo(RealmRequest.COLUMN.REQUEST_ID.getName(), request.getRequestId());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmRequest realmRequest = query.findFirst();
                // An id with no matching row is simply a no-op.
                if (realmRequest != null) {
                    realmRequest.deleteFromRealm();
                }
            }
        });
        realm.close();
        // Always 1, whether or not a row matched.
        return 1;
    }
}
