/*
 * Describes one downloaded file and parcels all eleven fields in a fixed order; the Parcel
 * constructor, reached through CREATOR, mirrors writeToParcel field by field. Both the catalog and
 * the news ids are always present as longs, so the one that does not apply to the record's type is
 * still written and read. The file location lives in the string map rather than in a field of its
 * own.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

/**
 * Downloaded file record: type is "catalog" (catalogId and chapterId set) or "news"
 * (newsItemId set); data holds "file-url".
 */
public final class Download implements Parcelable {
    final long mId;
    final String mType;
    final long mCatalogId;
    final String mCatalogType;
    final long mChapterId;
    final long mNewsItemId;
    final String mEngine;
    final HashMap<String, String> mData;
    final int mRevision;
    /**
     * The flag is final, so a record built with false stays false; reflecting a finished download
     * means building a new Download.
     */
    final boolean mDownloaded;
    final Date mCreatedAt;

    public Download(long id,
                    String type,
                    long catalogId,
                    String catalogType,
                    long chapterId,
                    long newsItemId,
                    String engine,
                    HashMap<String, String> data,
                    int revision,
                    boolean downloaded,
                    Date createdAt) {
        mId = id;
        mType = type;
        mCatalogId = catalogId;
        mCatalogType = catalogType;
        mChapterId = chapterId;
        mNewsItemId = newsItemId;
        mEngine = engine;
        mData = data;
        mRevision = revision;
        mDownloaded = downloaded;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public String getEngine() {
        return mEngine;
    }

    /**
     * Returns the live map held by this record, so entries put into it are visible to every holder
     * and are included the next time it is parcelled.
     */
    public HashMap<String, String> getData() {
        return mData;
    }

    public int getRevision() {
        return mRevision;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "Download{" +
               "mId=" + mId +
               ",mType=" + mType +
               ",mCatalogId=" + mCatalogId +
               ",mCatalogType=" + mCatalogType +
               ",mChapterId=" + mChapterId +
               ",mNewsItemId=" + mNewsItemId +
               ",mEngine=" + mEngine +
               ",mData=" + mData +
               ",mRevision=" + mRevision +
               ",mDownloaded=" + mDownloaded +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel source) {
            return new Download(source);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Download(Parcel source) {
        mId = source.readLong();
        mType = source.readString();
        mCatalogId = source.readLong();
        mCatalogType = source.readString();
        mChapterId = source.readLong();
        // This is read as a long even for catalog downloads, because writeToParcel always writes
        // it; skipping it when unused would shift mEngine and every later field.
        mNewsItemId = source.readLong();
        mEngine = source.readString();
        // readMap fills an existing map, so an empty HashMap is made before the entries are read
        // into it.
        mData = new HashMap<String, String>();
        source.readMap(mData, getClass().getClassLoader());
        mRevision = source.readInt();
        // Any non-zero byte means downloaded; writeToParcel writes exactly 1 or 0.
        mDownloaded = source.readByte() != 0;
        // Rebuilt from epoch milliseconds, so a written value of 1000 gives one second past the
        // epoch.
        mCreatedAt = new Date(source.readLong());
    }

    /**
     * Dates are written as epoch milliseconds and must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mType);
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeLong(mChapterId);
        dest.writeLong(mNewsItemId);
        dest.writeString(mEngine);
        dest.writeMap(mData);
        dest.writeInt(mRevision);
        dest.writeByte((byte) (mDownloaded ? 1 : 0));
        dest.writeLong(mCreatedAt.getTime());
    }

}
