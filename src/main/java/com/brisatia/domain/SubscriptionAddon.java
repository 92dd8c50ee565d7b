/*
 * Subscription add-on record that can cross Android components in a Parcel. writeToParcel writes
 * id, bundle id, name and then the list of library ids, and the Parcel constructor, reached via
 * CREATOR, reads them back in that order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Digital-licence bundle added to a subscription, with the libraries it covers.
 */
public final class SubscriptionAddon implements Parcelable {
    final long mId;
    final long mBundleId;
    final String mName;
    /**
     * Holds the list it was given, not a copy, so changes made through getLibraryIds are seen by
     * this object.
     */
    final ArrayList<Long> mLibraryIds;

    public SubscriptionAddon(long id,
                             long bundleId,
                             String name,
                             ArrayList<Long> libraryIds) {
        mId = id;
        mBundleId = bundleId;
        mName = name;
        mLibraryIds = libraryIds;
    }

    public long getId() {
        return mId;
    }

    public long getBundleId() {
        return mBundleId;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<Long> getLibraryIds() {
        return mLibraryIds;
    }

    @Override
    public String toString() {
        return "SubscriptionAddon{" +
               "mId=" + mId +
               ",mBundleId=" + mBundleId +
               ",mName=" + mName +
               ",mLibraryIds=" + mLibraryIds +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SubscriptionAddon> CREATOR = new Parcelable.Creator<SubscriptionAddon>() {
        @Override
        public SubscriptionAddon createFromParcel(Parcel source) {
            return new SubscriptionAddon(source);
        }

        @Override
        public SubscriptionAddon[] newArray(int size) {
            return new SubscriptionAddon[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public SubscriptionAddon(Parcel source) {
        mId = source.readLong();
        mBundleId = source.readLong();
        mName = source.readString();
        // readList appends into an existing list, so an empty one is created first; mLibraryIds is
        // therefore always a non-null ArrayList after this constructor.
        mLibraryIds = new ArrayList<Long>();
        source.readList(mLibraryIds, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mBundleId);
        dest.writeString(mName);
        // writeList writes each element as a tagged value, which readList uses to rebuild the Long
        // objects.
        dest.writeList(mLibraryIds);
    }

}
