package com.sn.restandroid.models.history;

import com.sn.restandroid.models.request.RealmRequest;

import io.realm.RealmHistoryRealmProxyInterface;

/**
 * A history entry as the store keeps it: a request and the date it was sent.
 */
public class RealmHistory extends RealmRequest implements RealmHistoryRealmProxyInterface {

    private String date;

    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        realmSet$date(date);
    }

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(String value) {
        date = value;
    }
}
