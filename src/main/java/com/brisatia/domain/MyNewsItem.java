/*
 * Immutable entry in the customer's saved news list that pairs a local row id with the news item
 * it refers to, both by id and as a full NewsItem, plus a download flag and the time it was saved.
 * Nothing checks that mNewsItemId matches the news item id inside mNewsItem, so whoever builds one
 * must keep the two in step.
 */
package com.brisatia.domain;

import java.util.Date;

/**
 * News item saved to the customer's list, with its local download flag.
 */
public final class MyNewsItem {
    final long mId;
    final long mNewsItemId;
    final boolean mDownloaded;
    final NewsItem mNewsItem;
    final Date mCreatedAt;

    public MyNewsItem(long id,
                      long newsItemId,
                      boolean downloaded,
                      NewsItem newsItem,
                      Date createdAt) {
        mId = id;
        mNewsItemId = newsItemId;
        mDownloaded = downloaded;
        mNewsItem = newsItem;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "MyNewsItem{" +
               "mId=" + mId +
               ",mNewsItemId=" + mNewsItemId +
               ",mDownloaded=" + mDownloaded +
               ",mNewsItem=" + mNewsItem +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

}
