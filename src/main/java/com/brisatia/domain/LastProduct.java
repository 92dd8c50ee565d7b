/*
 * Holds a reference to a catalog entry: its id and type, a cover image, and news item and radio
 * channel ids, all set once and read through getters. writeToParcel and the Parcel constructor,
 * which CREATOR calls, move the five fields through an Android Parcel in one shared order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class LastProduct implements Parcelable {
    final long mCatalogId;
    final String mCatalogType;
    final String mCoverImage;
    final long mNewsItemId;
    final long mRadioChannelId;

    /**
     * Keeps the values as given; nothing here checks the three long ids, so any value, including
     * zero or negative, is stored.
     */
    public LastProduct(long catalogId,
                       String catalogType,
                       String coverImage,
                       long newsItemId,
                       long radioChannelId) {
        mCatalogId = catalogId;
        mCatalogType = catalogType;
        mCoverImage = coverImage;
        mNewsItemId = newsItemId;
        mRadioChannelId = radioChannelId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public String getCoverImage() {
        return mCoverImage;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public long getRadioChannelId() {
        return mRadioChannelId;
    }

    @Override
    public String toString() {
        return "LastProduct{" +
               "mCatalogId=" + mCatalogId +
               ",mCatalogType=" + mCatalogType +
               ",mCoverImage=" + mCoverImage +
               ",mNewsItemId=" + mNewsItemId +
               ",mRadioChannelId=" + mRadioChannelId +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<LastProduct> CREATOR = new Parcelable.Creator<LastProduct>() {
        @Override
        public LastProduct createFromParcel(Parcel source) {
            return new LastProduct(source);
        }

        @Override
        public LastProduct[] newArray(int size) {
            return new LastProduct[size];
        }
    };

    /**
     * Reads the fields in the exact order writeToParcel wrote them, long, string, string, long,
     * long; changing the order in one method without the other mixes up the three ids.
     */
    public LastProduct(Parcel source) {
        mCatalogId = source.readLong();
        mCatalogType = source.readString();
        mCoverImage = source.readString();
        mNewsItemId = source.readLong();
        mRadioChannelId = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeString(mCoverImage);
        dest.writeLong(mNewsItemId);
        dest.writeLong(mRadioChannelId);
    }

}
