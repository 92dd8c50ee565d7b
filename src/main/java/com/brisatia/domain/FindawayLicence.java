/*
 * Immutable record tying a stored licence string to a catalog item by id, with the time it was
 * saved. It is not Parcelable, so it is not passed between components as a Parcel. getCreatedAt
 * returns the stored Date itself, so a caller that changes that Date changes this record too.
 */
package com.brisatia.domain;

import java.util.Date;

/**
 * Findaway licence stored for a catalog item; an id of 0 means none is stored.
 */
public final class FindawayLicence {
    final long mId;
    final long mCatalogId;
    final String mLicence;
    final Date mCreatedAt;

    public FindawayLicence(long id,
                           long catalogId,
                           String licence,
                           Date createdAt) {
        mId = id;
        mCatalogId = catalogId;
        mLicence = licence;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getLicence() {
        return mLicence;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "FindawayLicence{" +
               "mId=" + mId +
               ",mCatalogId=" + mCatalogId +
               ",mLicence=" + mLicence +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

}
