/*
 * A snapshot of one queue entry: its DownloadStateEnum state, the item and sub-items it targets,
 * counts, progress, the time of the last progress update, error text, URL, engine and a map of
 * extra data. All fields are final and set only by the constructor, so any change to the entry
 * means building a new instance. The class does not implement Parcelable, and toString is its only
 * behaviour beyond the getters.
 */
package com.brisatia.domain;

import com.brisatia.enumerator.DownloadStateEnum;

import java.util.Date;
import java.util.HashMap;

/**
 * Entry of the download queue. downloadItemType is "catalog" or "news"; an itemId of 0
 * marks an empty entry. extData holds "list-id".
 */
public final class DownloadQueueItem {
    /**
     * Unlike the long item and sub-item ids, this id is a String, so it is compared with equals
     * rather than ==.
     */
    final String mId;
    final String mDownloadItemType;
    final DownloadStateEnum mState;
    final long mItemId;
    final String mItemType;
    final long mSubItemId;
    final long mCurrentSubItemId;
    /**
     * The totals are plain ints with no check that the downloaded count stays within
     * mSubItemsTotal. Three of ten is stored as the pair (10, 3), and no fraction is derived here.
     */
    final int mSubItemsTotal;
    final int mSubItemsTotalDownloaded;
    final int mProgress;
    /**
     * The Date is kept by reference and Date is mutable, so later changes by the caller show
     * through getLatestProgressUpdate.
     */
    final Date mLatestProgressUpdate;
    final String mErrorMessage;
    final String mUrl;
    /**
     * The map is kept by reference, so entries added later by whoever built the item stay visible
     * through getExtData.
     */
    final HashMap<String, String> mExtData;
    final String mEngine;

    /**
     * Parameters of the same type sit next to each other, such as the three long ids and the three
     * ints, so a call with two of them swapped still compiles.
     */
    public DownloadQueueItem(String id,
                             String downloadItemType,
                             DownloadStateEnum state,
                             long itemId,
                             String itemType,
                             long subItemId,
                             long currentSubItemId,
                             int subItemsTotal,
                             int subItemsTotalDownloaded,
                             int progress,
                             Date latestProgressUpdate,
                             String errorMessage,
                             String url,
                             HashMap<String, String> extData,
                             String engine) {
        mId = id;
        mDownloadItemType = downloadItemType;
        mState = state;
        mItemId = itemId;
        mItemType = itemType;
        mSubItemId = subItemId;
        mCurrentSubItemId = currentSubItemId;
        mSubItemsTotal = subItemsTotal;
        mSubItemsTotalDownloaded = subItemsTotalDownloaded;
        mProgress = progress;
        mLatestProgressUpdate = latestProgressUpdate;
        mErrorMessage = errorMessage;
        mUrl = url;
        mExtData = extData;
        mEngine = engine;
    }

    public String getId() {
        return mId;
    }

    public String getDownloadItemType() {
        return mDownloadItemType;
    }

    public DownloadStateEnum getState() {
        return mState;
    }

    public long getItemId() {
        return mItemId;
    }

    public String getItemType() {
        return mItemType;
    }

    public long getSubItemId() {
        return mSubItemId;
    }

    public long getCurrentSubItemId() {
        return mCurrentSubItemId;
    }

    public int getSubItemsTotal() {
        return mSubItemsTotal;
    }

    public int getSubItemsTotalDownloaded() {
        return mSubItemsTotalDownloaded;
    }

    public int getProgress() {
        return mProgress;
    }

    public Date getLatestProgressUpdate() {
        return mLatestProgressUpdate;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getUrl() {
        return mUrl;
    }

    public HashMap<String, String> getExtData() {
        return mExtData;
    }

    public String getEngine() {
        return mEngine;
    }

    @Override
    public String toString() {
        return "DownloadQueueItem{" +
               "mId=" + mId +
               ",mDownloadItemType=" + mDownloadItemType +
               ",mState=" + mState +
               ",mItemId=" + mItemId +
               ",mItemType=" + mItemType +
               ",mSubItemId=" + mSubItemId +
               ",mCurrentSubItemId=" + mCurrentSubItemId +
               ",mSubItemsTotal=" + mSubItemsTotal +
               ",mSubItemsTotalDownloaded=" + mSubItemsTotalDownloaded +
               ",mProgress=" + mProgress +
               ",mLatestProgressUpdate=" + mLatestProgressUpdate +
               ",mErrorMessage=" + mErrorMessage +
               ",mUrl=" + mUrl +
               ",mExtData=" + mExtData +
               ",mEngine=" + mEngine +
               "}";
    }

}
