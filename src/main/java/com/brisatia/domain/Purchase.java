/*
 * Immutable-reference record of one purchase: the constructor copies each argument into a final
 * field, and the getters hand back exactly those references, with toString for logging. The final
 * modifiers fix which objects are held, not what those objects contain.
 */
package com.brisatia.domain;

import java.util.Date;
import java.util.HashMap;

/**
 * Store purchase kept locally until it is uploaded; data holds "token" and "original-json".
 */
public final class Purchase {
    final long mId;
    final String mType;
    final String mOrderId;
    /**
     * Holds the map passed to the constructor itself, not a copy, so puts made through getData or
     * through the caller's own reference change what this purchase reports.
     */
    final HashMap<String, String> mData;
    final boolean mUploaded;
    /**
     * Date is mutable and stored as given, so setTime on a shared instance alters this record too.
     */
    final Date mUpdatedAt;
    final Date mCreatedAt;

    public Purchase(long id,
                    String type,
                    String orderId,
                    HashMap<String, String> data,
                    boolean uploaded,
                    Date updatedAt,
                    Date createdAt) {
        mId = id;
        mType = type;
        mOrderId = orderId;
        mData = data;
        mUploaded = uploaded;
        mUpdatedAt = updatedAt;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public HashMap<String, String> getData() {
        return mData;
    }

    public boolean getUploaded() {
        return mUploaded;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "Purchase{" +
               "mId=" + mId +
               ",mType=" + mType +
               ",mOrderId=" + mOrderId +
               ",mData=" + mData +
               ",mUploaded=" + mUploaded +
               ",mUpdatedAt=" + mUpdatedAt +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

}
