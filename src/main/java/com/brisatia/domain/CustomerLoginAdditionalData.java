/*
 * Pairs a login action name with a string map of its data. It parcels them as a string followed by
 * a map, and the Parcel constructor reads them back in that order into a new HashMap.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Extra instruction returned with a login (an action name and its data),
 * parcelled inline by Customer.
 */
public final class CustomerLoginAdditionalData implements Parcelable {
    final String mAction;
    final HashMap<String, String> mData;

    public CustomerLoginAdditionalData(String action,
                                       HashMap<String, String> data) {
        mAction = action;
        mData = data;
    }

    public String getAction() {
        return mAction;
    }

    public HashMap<String, String> getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "CustomerLoginAdditionalData{" +
               "mAction=" + mAction +
               ",mData=" + mData +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomerLoginAdditionalData> CREATOR = new Parcelable.Creator<CustomerLoginAdditionalData>() {
        @Override
        public CustomerLoginAdditionalData createFromParcel(Parcel source) {
            return new CustomerLoginAdditionalData(source);
        }

        @Override
        public CustomerLoginAdditionalData[] newArray(int size) {
            return new CustomerLoginAdditionalData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CustomerLoginAdditionalData(Parcel source) {
        mAction = source.readString();
        // readMap adds entries into the map it is given, so an empty HashMap is created first to
        // receive them.
        mData = new HashMap<String, String>();
        source.readMap(mData, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAction);
        // writeMap writes the map's entries rather than the HashMap object, so the reading side
        // gets an equal map but never the same instance.
        dest.writeMap(mData);
    }

}
