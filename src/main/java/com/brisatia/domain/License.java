/*
 * Immutable licence record holding an id, a product id, a catalog type and an expiry, which can be
 * passed between Android components as a Parcel. writeToParcel and the Parcel constructor form a
 * positional pair: two longs, one string, then the expiry as a long, so any new field must take
 * the same slot in both.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Licence a customer holds for one product.
 */
public final class License implements Parcelable {
    final long mId;
    final long mProductId;
    final String mCatalogType;
    final Date mExpireDate;

    public License(long id,
                   long productId,
                   String catalogType,
                   Date expireDate) {
        mId = id;
        mProductId = productId;
        mCatalogType = catalogType;
        mExpireDate = expireDate;
    }

    public long getId() {
        return mId;
    }

    public long getProductId() {
        return mProductId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public Date getExpireDate() {
        return mExpireDate;
    }

    @Override
    public String toString() {
        return "License{" +
               "mId=" + mId +
               ",mProductId=" + mProductId +
               ",mCatalogType=" + mCatalogType +
               ",mExpireDate=" + mExpireDate +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Platform hook for rebuilding instances; createFromParcel delegates to the Parcel constructor
     * so the field order is kept in that one place.
     */
    public static final Parcelable.Creator<License> CREATOR = new Parcelable.Creator<License>() {
        @Override
        public License createFromParcel(Parcel source) {
            return new License(source);
        }

        @Override
        public License[] newArray(int size) {
            return new License[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public License(Parcel source) {
        mId = source.readLong();
        mProductId = source.readLong();
        mCatalogType = source.readString();
        // The expiry is rebuilt from milliseconds, so the result is a new Date equal in time to
        // the one written, not the same object; a written 0 comes back as the epoch start, never
        // null.
        mExpireDate = new Date(source.readLong());
    }

    /**
     * Dates are written as epoch milliseconds and must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mProductId);
        dest.writeString(mCatalogType);
        dest.writeLong(mExpireDate.getTime());
    }

}
