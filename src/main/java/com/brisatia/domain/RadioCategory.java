/*
 * Category record that Android can pass between components in a Parcel: writeToParcel writes id,
 * title and image in that order, and CREATOR rebuilds an instance by calling the Parcel
 * constructor, which reads them back in the same order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Radio category.
 */
public final class RadioCategory implements Parcelable {
    final long mId;
    final String mTitle;
    final String mImage;

    public RadioCategory(long id,
                         String title,
                         String image) {
        mId = id;
        mTitle = title;
        mImage = image;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImage() {
        return mImage;
    }

    @Override
    public String toString() {
        return "RadioCategory{" +
               "mId=" + mId +
               ",mTitle=" + mTitle +
               ",mImage=" + mImage +
               "}";
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR; Parcel finds it by that name to
     * unmarshal instances and uses newArray for arrays.
     */
    public static final Parcelable.Creator<RadioCategory> CREATOR = new Parcelable.Creator<RadioCategory>() {
        @Override
        public RadioCategory createFromParcel(Parcel source) {
            return new RadioCategory(source);
        }

        @Override
        public RadioCategory[] newArray(int size) {
            return new RadioCategory[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public RadioCategory(Parcel source) {
        mId = source.readLong();
        mTitle = source.readString();
        mImage = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mImage);
    }

}
