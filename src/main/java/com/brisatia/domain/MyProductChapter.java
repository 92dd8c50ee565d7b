/*
 * Immutable entry in the customer's chapter list: a local row id, the chapter and catalog item it
 * belongs to, a download flag, the full ProductChapter and the time it was added. The chapter and
 * catalog ids are stored apart from mProductChapter and nothing here checks that they agree, so
 * the code that builds one must keep them consistent.
 */
package com.brisatia.domain;

import java.util.Date;

/**
 * Chapter of a product in the customer's list, with its local download flag.
 */
public final class MyProductChapter {
    final long mId;
    final long mChapterId;
    final long mCatalogId;
    /**
     * Only a flag; it carries no file location or completeness of its own.
     */
    final boolean mDownloaded;
    final ProductChapter mProductChapter;
    final Date mCreatedAt;

    public MyProductChapter(long id,
                            long chapterId,
                            long catalogId,
                            boolean downloaded,
                            ProductChapter productChapter,
                            Date createdAt) {
        mId = id;
        mChapterId = chapterId;
        mCatalogId = catalogId;
        mDownloaded = downloaded;
        mProductChapter = productChapter;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public ProductChapter getProductChapter() {
        return mProductChapter;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "MyProductChapter{" +
               "mId=" + mId +
               ",mChapterId=" + mChapterId +
               ",mCatalogId=" + mCatalogId +
               ",mDownloaded=" + mDownloaded +
               ",mProductChapter=" + mProductChapter +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

}
