/*
 * Immutable value holding one video's title, image and link that can be passed between Android
 * components as a Parcel. The Parcel constructor and writeToParcel must keep the same field order,
 * because Parcel reads are positional and a mismatch would put the image into the title and so on.
 * CREATOR is the entry point the platform uses to rebuild instances.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video entry of a featured section; list element of FeaturedData.
 */
public final class FeaturedDataVideo implements Parcelable {
    final String mTitle;
    final String mImage;
    final String mUrl;

    public FeaturedDataVideo(String title,
                             String image,
                             String url) {
        mTitle = title;
        mImage = image;
        mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImage() {
        return mImage;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "FeaturedDataVideo{" +
               "mTitle=" + mTitle +
               ",mImage=" + mImage +
               ",mUrl=" + mUrl +
               "}";
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The platform looks up this static field by name to unparcel the type; newArray lets it build
     * typed arrays of it.
     */
    public static final Parcelable.Creator<FeaturedDataVideo> CREATOR = new Parcelable.Creator<FeaturedDataVideo>() {
        @Override
        public FeaturedDataVideo createFromParcel(Parcel source) {
            return new FeaturedDataVideo(source);
        }

        @Override
        public FeaturedDataVideo[] newArray(int size) {
            return new FeaturedDataVideo[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public FeaturedDataVideo(Parcel source) {
        mTitle = source.readString();
        mImage = source.readString();
        mUrl = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null through, so any of the three strings can come back
        // null.
        dest.writeString(mTitle);
        dest.writeString(mImage);
        dest.writeString(mUrl);
    }

}
