/*
 * Holds a category's id, name and image string. It moves them through a Parcel as a long followed
 * by two strings, and the Parcel constructor that CREATOR calls reads them back in the same order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Catalogue category shown on the explore screen.
 */
public final class Category implements Parcelable {
    final long mId;
    final String mName;
    final String mImage;

    public Category(long id,
                    String name,
                    String image) {
        mId = id;
        mName = name;
        mImage = image;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    @Override
    public String toString() {
        return "Category{" +
               "mId=" + mId +
               ",mName=" + mName +
               ",mImage=" + mImage +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Category(Parcel source) {
        mId = source.readLong();
        mName = source.readString();
        // Swapping this read with the one above would silently exchange name and image, since both
        // are strings and the parcel carries no field tags.
        mImage = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mImage);
    }

}
