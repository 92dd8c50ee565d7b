/*
 * Two-string analytics reference that can ride in a Parcel: writeToParcel writes refAction then
 * name, and the Parcel constructor reads them back in that order through CREATOR.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an action came from, for analytics: refAction names the action, name its
 * source. An empty refAction means no reference.
 */
public final class ReferenceAction implements Parcelable {
    final String mRefAction;
    final String mName;

    /**
     * No check is made here; an empty or null refAction is stored unchanged.
     */
    public ReferenceAction(String refAction,
                           String name) {
        mRefAction = refAction;
        mName = name;
    }

    public String getRefAction() {
        return mRefAction;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "ReferenceAction{" +
               "mRefAction=" + mRefAction +
               ",mName=" + mName +
               "}";
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds only plain strings, no file descriptors.
        return 0;
    }

    /**
     * Parcel looks up this static CREATOR field to rebuild instances; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<ReferenceAction> CREATOR = new Parcelable.Creator<ReferenceAction>() {
        @Override
        public ReferenceAction createFromParcel(Parcel source) {
            return new ReferenceAction(source);
        }

        @Override
        public ReferenceAction[] newArray(int size) {
            return new ReferenceAction[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ReferenceAction(Parcel source) {
        mRefAction = source.readString();
        mName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRefAction);
        dest.writeString(mName);
    }

}
