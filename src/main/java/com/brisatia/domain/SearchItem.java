/*
 * Search-history record: id, type, text and creation time are stored once in final fields and
 * returned by the getters.
 */
package com.brisatia.domain;

import java.util.Date;

/**
 * Search-history entry; type is "product" or "my-product".
 */
public final class SearchItem {
    final long mId;
    /**
     * The type string is stored without checking it against any set of values.
     */
    final String mType;
    final String mText;
    /**
     * The Date is kept by reference, so changing the instance passed in also changes this item's
     * creation time.
     */
    final Date mCreatedAt;

    public SearchItem(long id,
                      String type,
                      String text,
                      Date createdAt) {
        mId = id;
        mType = type;
        mText = text;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getText() {
        return mText;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "SearchItem{" +
               "mId=" + mId +
               ",mType=" + mType +
               ",mText=" + mText +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

}
