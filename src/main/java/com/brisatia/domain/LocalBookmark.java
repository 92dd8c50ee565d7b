/*
 * Immutable snapshot of one stored bookmark: where it points (chapter, catalog item, time offset),
 * its sync bookkeeping (remote id, revision, uploaded and removed flags), notes, a token and a
 * free-form string map. It can be passed between Android components as a Parcel; writeToParcel and
 * the Parcel constructor must list all sixteen fields in the same order and with the same types,
 * because Parcel reads are positional and one mismatch shifts every later field.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

/**
 * Bookmark kept in local storage. remoteId is 0 until the server has it; type is "audio"
 * or "ebook", and data holds the reader position keys.
 */
public final class LocalBookmark implements Parcelable {
    final long mId;
    final long mChapterId;
    final long mCatalogId;
    final String mCatalogType;
    /**
     * An int, unlike the long ids around it, so it travels with writeInt and readInt; changing its
     * type means changing both methods.
     */
    final int mTime;
    final long mRemoteId;
    final Date mBookmarkedAt;
    final String mToken;
    final String mNotes;
    /**
     * Stored as given; this class neither increments nor compares revisions.
     */
    final int mRevision;
    final boolean mUploaded;
    /**
     * A removed bookmark is still a full object with its ids and data, so readers must check this
     * flag themselves.
     */
    final boolean mRemoved;
    final String mType;
    /**
     * The map instance is shared with the caller and returned as is by getData, so the object is
     * only shallowly immutable; edits to the map show up in every holder.
     */
    final HashMap<String, String> mData;
    final Date mUpdatedAt;
    final Date mCreatedAt;

    public LocalBookmark(long id,
                         long chapterId,
                         long catalogId,
                         String catalogType,
                         int time,
                         long remoteId,
                         Date bookmarkedAt,
                         String token,
                         String notes,
                         int revision,
                         boolean uploaded,
                         boolean removed,
                         String type,
                         HashMap<String, String> data,
                         Date updatedAt,
                         Date createdAt) {
        mId = id;
        mChapterId = chapterId;
        mCatalogId = catalogId;
        mCatalogType = catalogType;
        mTime = time;
        mRemoteId = remoteId;
        mBookmarkedAt = bookmarkedAt;
        mToken = token;
        mNotes = notes;
        mRevision = revision;
        mUploaded = uploaded;
        mRemoved = removed;
        mType = type;
        mData = data;
        mUpdatedAt = updatedAt;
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

    public long getRemoteId() {
        return mRemoteId;
    }

    public Date getBookmarkedAt() {
        return mBookmarkedAt;
    }

    public String getToken() {
        return mToken;
    }

    public String getNotes() {
        return mNotes;
    }

    public int getRevision() {
        return mRevision;
    }

    public boolean getUploaded() {
        return mUploaded;
    }

    public boolean getRemoved() {
        return mRemoved;
    }

    public String getType() {
        return mType;
    }

    public HashMap<String, String> getData() {
        return mData;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "LocalBookmark{" +
               "mId=" + mId +
               ",mChapterId=" + mChapterId +
               ",mCatalogId=" + mCatalogId +
               ",mCatalogType=" + mCatalogType +
               ",mTime=" + mTime +
               ",mRemoteId=" + mRemoteId +
               ",mBookmarkedAt=" + mBookmarkedAt +
               ",mToken=" + mToken +
               ",mNotes=" + mNotes +
               ",mRevision=" + mRevision +
               ",mUploaded=" + mUploaded +
               ",mRemoved=" + mRemoved +
               ",mType=" + mType +
               ",mData=" + mData +
               ",mUpdatedAt=" + mUpdatedAt +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LocalBookmark> CREATOR = new Parcelable.Creator<LocalBookmark>() {
        @Override
        public LocalBookmark createFromParcel(Parcel source) {
            return new LocalBookmark(source);
        }

        @Override
        public LocalBookmark[] newArray(int size) {
            return new LocalBookmark[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public LocalBookmark(Parcel source) {
        mId = source.readLong();
        mChapterId = source.readLong();
        mCatalogId = source.readLong();
        mCatalogType = source.readString();
        mTime = source.readInt();
        mRemoteId = source.readLong();
        // Each Date comes back as a new object built from the written milliseconds, so only the
        // instant survives the round trip, not the identity.
        mBookmarkedAt = new Date(source.readLong());
        mToken = source.readString();
        mNotes = source.readString();
        mRevision = source.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        mUploaded = source.readByte() != 0;
        mRemoved = source.readByte() != 0;
        mType = source.readString();
        // readMap fills a map it is given rather than returning one, so an empty HashMap is
        // created first; because of this mData is never null after unparceling, even when the map
        // written was empty.
        mData = new HashMap<String, String>();
        // The class loader of this class is passed for any value that needs one; for String keys
        // and values it is not otherwise used.
        source.readMap(mData, getClass().getClassLoader());
        mUpdatedAt = new Date(source.readLong());
        mCreatedAt = new Date(source.readLong());
    }

    /**
     * Dates are written as epoch milliseconds and must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mChapterId);
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeInt(mTime);
        dest.writeLong(mRemoteId);
        dest.writeLong(mBookmarkedAt.getTime());
        dest.writeString(mToken);
        dest.writeString(mNotes);
        dest.writeInt(mRevision);
        dest.writeByte((byte) (mUploaded ? 1 : 0));
        dest.writeByte((byte) (mRemoved ? 1 : 0));
        dest.writeString(mType);
        // Must sit between the type string and the two trailing dates, matching the readMap call
        // in the Parcel constructor.
        dest.writeMap(mData);
        dest.writeLong(mUpdatedAt.getTime());
        dest.writeLong(mCreatedAt.getTime());
    }

}
