/*
 * Type-and-name analytics reference that moves through a Parcel: writeToParcel writes type then
 * name, and the Parcel constructor, invoked by CREATOR, reads them in that order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Screen an action came from, for analytics.
 */
public final class ReferenceScreen implements Parcelable {
    final String mType;
    final String mName;

    /**
     * Both strings are kept as given, null or empty included.
     */
    public ReferenceScreen(String type,
                           String name) {
        mType = type;
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "ReferenceScreen{" +
               "mType=" + mType +
               ",mName=" + mName +
               "}";
    }

    @Override
    public int describeContents() {
        // Zero: nothing in the parcel is a file descriptor.
        return 0;
    }

    public static final Parcelable.Creator<ReferenceScreen> CREATOR = new Parcelable.Creator<ReferenceScreen>() {
        @Override
        public ReferenceScreen createFromParcel(Parcel source) {
            return new ReferenceScreen(source);
        }

        @Override
        public ReferenceScreen[] newArray(int size) {
            return new ReferenceScreen[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ReferenceScreen(Parcel source) {
        // Both fields are strings, so reading them in swapped order would not fail; it would
        // exchange type and name.
        mType = source.readString();
        mName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mName);
    }

}
