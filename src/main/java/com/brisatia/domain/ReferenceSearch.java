/*
 * Single-term analytics reference that can be sent in a Parcel: writeToParcel writes the term, and
 * the Parcel constructor, reached via CREATOR, reads it back.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search an action came from, for analytics.
 */
public final class ReferenceSearch implements Parcelable {
    final String mTerm;

    /**
     * Stores the term unchanged, with no trimming or emptiness check.
     */
    public ReferenceSearch(String term) {
        mTerm = term;
    }

    public String getTerm() {
        return mTerm;
    }

    @Override
    public String toString() {
        return "ReferenceSearch{" +
               "mTerm=" + mTerm +
               "}";
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors.
        return 0;
    }

    /**
     * Parcel needs this public static field named CREATOR to recreate instances and arrays.
     */
    public static final Parcelable.Creator<ReferenceSearch> CREATOR = new Parcelable.Creator<ReferenceSearch>() {
        @Override
        public ReferenceSearch createFromParcel(Parcel source) {
            return new ReferenceSearch(source);
        }

        @Override
        public ReferenceSearch[] newArray(int size) {
            return new ReferenceSearch[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ReferenceSearch(Parcel source) {
        mTerm = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTerm);
    }

}
