/*
 * Holds one pause record as a value object: chapter and catalog ids, a catalog type, an int time,
 * the moment of pausing, the reporting device's name and unique id, a type string and a
 * string-to-string map. Fields are set once, in either constructor, and read through plain
 * getters. Parcelable lets Android copy it across components: writeToParcel flattens the fields
 * and CREATOR rebuilds them through the Parcel constructor, so both must keep the same field
 * order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

public final class RemotePause implements Parcelable {

    final long mChapterId;

    final long mCatalogId;

    final String mCatalogType;

    final int mTime;

    final Date mPausedAt;

    final String mDeviceName;

    final String mDeviceUniqueId;

    final String mType;

    /**
     * Stored by reference: the map given to the constructor is the same one getData returns, so
     * changes made through either are seen by both.
     */
    final HashMap<String, String> mData;

    public RemotePause(long pChapterId,
                       long pCatalogId,
                       String pCatalogType,
                       int pTime,
                       Date pPausedAt,
                       String pDeviceName,
                       String pDeviceUniqueId,
                       String pType,
                       HashMap<String, String> pData) {
      mChapterId = pChapterId;
      mCatalogId = pCatalogId;
      mCatalogType = pCatalogType;
      mTime = pTime;
      mPausedAt = pPausedAt;
      mDeviceName = pDeviceName;
      mDeviceUniqueId = pDeviceUniqueId;
      mType = pType;
      mData = pData;
    }

    public long getChapterId() {
        return this.mChapterId;
    }

    public long getCatalogId() {
        return this.mCatalogId;
    }

    public String getCatalogType() {
        return this.mCatalogType;
    }

    public int getTime() {
        return this.mTime;
    }

    public Date getPausedAt() {
        return this.mPausedAt;
    }

    public String getDeviceName() {
        return this.mDeviceName;
    }

    public String getDeviceUniqueId() {
        return this.mDeviceUniqueId;
    }

    public String getType() {
        return this.mType;
    }

    public HashMap<String, String> getData() {
        return this.mData;
    }

    @Override
    public String toString() {

        return "RemotePause{" +
            "mChapterId=" + mChapterId + "," +
            "mCatalogId=" + mCatalogId + "," +
            "mCatalogType=" + mCatalogType + "," +
            "mTime=" + mTime + "," +
            "mPausedAt=" + mPausedAt + "," +
            "mDeviceName=" + mDeviceName + "," +
            "mDeviceUniqueId=" + mDeviceUniqueId + "," +
            "mType=" + mType + "," +
            "mData=" + mData +
        "}";

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (long, long, string, int, long,
     * three strings, map); any mismatch shifts every later read.
     */
    public RemotePause(final Parcel in) {

        mChapterId = in.readLong();
        mCatalogId = in.readLong();
        mCatalogType = in.readString();
        mTime = in.readInt();
        // The pause moment travels as epoch milliseconds, so a new Date with the same instant is
        // built here.
        mPausedAt = new Date(in.readLong());
        mDeviceName = in.readString();
        mDeviceUniqueId = in.readString();
        mType = in.readString();
        mData = new HashMap<>();
        in.readMap(mData,getClass().getClassLoader());

    }

    @Override
    public int describeContents() {

        return 0;

    }

    /**
     * mPausedAt must be non-null here, since its getTime() result is what gets written.
     */
    @Override
    public void writeToParcel(final Parcel to, int flags) {

        to.writeLong(mChapterId);
        to.writeLong(mCatalogId);
        to.writeString(mCatalogType);
        to.writeInt(mTime);
        to.writeLong(mPausedAt.getTime());
        to.writeString(mDeviceName);
        to.writeString(mDeviceUniqueId);
        to.writeString(mType);
        to.writeMap(mData);

    }

    public static final Creator<RemotePause> CREATOR = new Creator<RemotePause>() {
        @Override
        public RemotePause createFromParcel(final Parcel parcel) {
            return new RemotePause(parcel);
        }

        @Override
        public RemotePause[] newArray(int i) {
            return new RemotePause[i];
        }
    };

}
