/*
 * Holds one key/value pair plus a header type, and is Parcelable so rows can travel in Bundles and
 * Intents. writeToParcel and CREATOR must keep the same field order, key then value then
 * headerType, or fields come back swapped.
 */
package com.sn.restandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One key/value row: a header (with its header type) or a body or message entry.
 */
public class ValuesModel implements Parcelable {

    private String key;
    private String value;
    /**
     * One of Constant.HeaderType for headers; rows read from a GCM/FCM body by
     * Utility.getListFromGcmFcmBody leave it null.
     */
    private String headerType;

    /**
     * Leaves all three fields null; Gson can build rows through it when Utility.stringToList reads
     * a list back.
     */
    public ValuesModel() {
    }

    public ValuesModel(String key, String value, String headerType) {
        this.key = key;
        this.value = value;
        this.headerType = headerType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHeaderType() {
        return headerType;
    }

    public void setHeaderType(String headerType) {
        this.headerType = headerType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(headerType);
    }

    public static final Creator<ValuesModel> CREATOR = new Creator<ValuesModel>() {
        @Override
        public ValuesModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readString calls fill key,
            // value and headerType in the order writeToParcel wrote them.
            return new ValuesModel(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ValuesModel[] newArray(int size) {
            return new ValuesModel[size];
        }
    };
}
