/*
 * Channel record that travels in a Parcel between Android components. writeToParcel emits seven
 * values: long id, title, long category id, category title, image, thumbnail and stream URL. The
 * Parcel constructor reads them in exactly that sequence, so the two lists must change together.
 * The category is held only as its id and title, not as a RadioCategory.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Radio channel and the category it belongs to; streamUrl is what the player plays.
 */
public final class RadioChannel implements Parcelable {
    final long mId;
    final String mTitle;
    final long mCategoryId;
    final String mCategoryTitle;
    final String mImage;
    final String mThumbnail;
    final String mStreamUrl;

    /**
     * Stores every argument as given; strings may be null, and Parcel writes null strings and
     * reads them back as null.
     */
    public RadioChannel(long id,
                        String title,
                        long categoryId,
                        String categoryTitle,
                        String image,
                        String thumbnail,
                        String streamUrl) {
        mId = id;
        mTitle = title;
        mCategoryId = categoryId;
        mCategoryTitle = categoryTitle;
        mImage = image;
        mThumbnail = thumbnail;
        mStreamUrl = streamUrl;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryTitle() {
        return mCategoryTitle;
    }

    public String getImage() {
        return mImage;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    @Override
    public String toString() {
        return "RadioChannel{" +
               "mId=" + mId +
               ",mTitle=" + mTitle +
               ",mCategoryId=" + mCategoryId +
               ",mCategoryTitle=" + mCategoryTitle +
               ",mImage=" + mImage +
               ",mThumbnail=" + mThumbnail +
               ",mStreamUrl=" + mStreamUrl +
               "}";
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors in the written data.
        return 0;
    }

    public static final Parcelable.Creator<RadioChannel> CREATOR = new Parcelable.Creator<RadioChannel>() {
        @Override
        public RadioChannel createFromParcel(Parcel source) {
            return new RadioChannel(source);
        }

        @Override
        public RadioChannel[] newArray(int size) {
            return new RadioChannel[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public RadioChannel(Parcel source) {
        // Each read takes the next value in the parcel, so a read placed out of step shifts every
        // field after it.
        mId = source.readLong();
        mTitle = source.readString();
        mCategoryId = source.readLong();
        mCategoryTitle = source.readString();
        mImage = source.readString();
        mThumbnail = source.readString();
        mStreamUrl = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads against; a new field
        // must be added at the same position in both places.
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeLong(mCategoryId);
        dest.writeString(mCategoryTitle);
        dest.writeString(mImage);
        dest.writeString(mThumbnail);
        dest.writeString(mStreamUrl);
    }

}
