/*
 * Records one local pause: chapter and catalog ids, a time, pause and creation dates, a token, an
 * uploaded flag, a type and a string map, all final after construction. The object is moved
 * through an Android Parcel by writeToParcel and read back by the Parcel constructor that CREATOR
 * calls; both walk the eleven fields in the same order, turning dates into epoch milliseconds and
 * the flag into one byte.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

public final class LocalPause implements Parcelable {
    final long mId;
    final long mChapterId;
    final long mCatalogId;
    final String mCatalogType;
    final int mTime;
    final Date mPausedAt;
    final String mToken;
    final boolean mUploaded;
    final String mType;
    /**
     * getData returns this map itself, so a caller that changes it changes what this object later
     * writes.
     */
    final HashMap<String, String> mData;
    final Date mCreatedAt;

    public LocalPause(long id,
                      long chapterId,
                      long catalogId,
                      String catalogType,
                      int time,
                      Date pausedAt,
                      String token,
                      boolean uploaded,
                      String type,
                      HashMap<String, String> data,
                      Date createdAt) {
        mId = id;
        mChapterId = chapterId;
        mCatalogId = catalogId;
        mCatalogType = catalogType;
        mTime = time;
        mPausedAt = pausedAt;
        mToken = token;
        mUploaded = uploaded;
        mType = type;
        mData = data;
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

    public String getCatalogType() {
        return mCatalogType;
    }

    public int getTime() {
        return mTime;
    }

    public Date getPausedAt() {
        return mPausedAt;
    }

    public String getToken() {
        return mToken;
    }

    public boolean getUploaded() {
        return mUploaded;
    }

    public String getType() {
        return mType;
    }

    public HashMap<String, String> getData() {
        return mData;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "LocalPause{" +
               "mId=" + mId +
               ",mChapterId=" + mChapterId +
               ",mCatalogId=" + mCatalogId +
               ",mCatalogType=" + mCatalogType +
               ",mTime=" + mTime +
               ",mPausedAt=" + mPausedAt +
               ",mToken=" + mToken +
               ",mUploaded=" + mUploaded +
               ",mType=" + mType +
               ",mData=" + mData +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LocalPause> CREATOR = new Parcelable.Creator<LocalPause>() {
        @Override
        public LocalPause createFromParcel(Parcel source) {
            return new LocalPause(source);
        }

        @Override
        public LocalPause[] newArray(int size) {
            return new LocalPause[size];
        }
    };

    public LocalPause(Parcel source) {
        mId = source.readLong();
        mChapterId = source.readLong();
        mCatalogId = source.readLong();
        mCatalogType = source.readString();
        mTime = source.readInt();
        // The date is rebuilt from its millisecond value: 1000 written by getTime becomes new
        // Date(1000), the same instant.
        mPausedAt = new Date((source.readLong()));
        mToken = source.readString();
        // Any nonzero byte reads as true; writeToParcel stores true as 1 and false as 0, so true
        // goes out as 1 and comes back as true.
        mUploaded = source.readByte() != 0;
        mType = source.readString();
        // The map is created empty before readMap fills it, since readMap adds entries into the
        // map it is given; this class's loader is passed for decoding the values.
        mData = new HashMap<String, String>();
        source.readMap(mData, this.getClass().getClassLoader());
        mCreatedAt = new Date((source.readLong()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mChapterId);
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeInt(mTime);
        // Both dates are dereferenced while writing, so a null pausedAt or createdAt cannot be
        // written.
        dest.writeLong(mPausedAt.getTime());
        dest.writeString(mToken);
        dest.writeByte((byte) (mUploaded ? 1 : 0));
        dest.writeString(mType);
        dest.writeMap(mData);
        dest.writeLong(mCreatedAt.getTime());
    }

}
