/*
 * Immutable pair of a library's id and name that can be passed between Android components as a
 * Parcel. The Parcel constructor reads the long then the string, matching writeToParcel, and
 * CREATOR is the hook the platform uses to rebuild instances and typed arrays of them.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Library a product belongs to; list element of Product.
 */
public final class ProductLibrary implements Parcelable {
    final long mId;
    final String mName;

    public ProductLibrary(long id,
                          String name) {
        mId = id;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "ProductLibrary{" +
               "mId=" + mId +
               ",mName=" + mName +
               "}";
    }

    @Override
    public int describeContents() {
        // Returns 0 because neither field is a file descriptor.
        return 0;
    }

    public static final Parcelable.Creator<ProductLibrary> CREATOR = new Parcelable.Creator<ProductLibrary>() {
        @Override
        public ProductLibrary createFromParcel(Parcel source) {
            return new ProductLibrary(source);
        }

        @Override
        public ProductLibrary[] newArray(int size) {
            return new ProductLibrary[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ProductLibrary(Parcel source) {
        mId = source.readLong();
        // A null name written by writeString comes back as null here.
        mName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
    }

}
