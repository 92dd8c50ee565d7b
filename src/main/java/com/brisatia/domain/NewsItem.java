/*
 * Immutable news article holding a local id, the server item id and its channel id, text fields,
 * an image file name, an audio link with duration, and two timestamps. It can be passed between
 * Android components as a Parcel; the Parcel constructor reads back exactly the twelve values
 * writeToParcel writes, in the same order and with the same types. MyNewsItem holds one of these
 * by reference.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * News article; hasAudio tells whether audioUrl can be played.
 */
public final class NewsItem implements Parcelable {
    final long mId;
    final long mNewsItemId;
    final long mNewsChannelId;
    final String mTitle;
    final String mContent;
    final String mAuthorDescription;
    final String mImageFilename;
    final String mAudioUrl;
    /**
     * An int with no unit fixed by this class and no link to mHasAudio, so a nonzero duration does
     * not by itself mean there is audio.
     */
    final int mDuration;
    /**
     * The constructor stores this flag and mAudioUrl as given and never reconciles them, so the
     * URL may still be set when the flag is false.
     */
    final boolean mHasAudio;
    final Date mNewsUpdatedAt;
    final Date mCreatedAt;

    public NewsItem(long id,
                    long newsItemId,
                    long newsChannelId,
                    String title,
                    String content,
                    String authorDescription,
                    String imageFilename,
                    String audioUrl,
                    int duration,
                    boolean hasAudio,
                    Date newsUpdatedAt,
                    Date createdAt) {
        mId = id;
        mNewsItemId = newsItemId;
        mNewsChannelId = newsChannelId;
        mTitle = title;
        mContent = content;
        mAuthorDescription = authorDescription;
        mImageFilename = imageFilename;
        mAudioUrl = audioUrl;
        mDuration = duration;
        mHasAudio = hasAudio;
        mNewsUpdatedAt = newsUpdatedAt;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getAuthorDescription() {
        return mAuthorDescription;
    }

    public String getImageFilename() {
        return mImageFilename;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean getHasAudio() {
        return mHasAudio;
    }

    public Date getNewsUpdatedAt() {
        return mNewsUpdatedAt;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "NewsItem{" +
               "mId=" + mId +
               ",mNewsItemId=" + mNewsItemId +
               ",mNewsChannelId=" + mNewsChannelId +
               ",mTitle=" + mTitle +
               ",mContent=" + mContent +
               ",mAuthorDescription=" + mAuthorDescription +
               ",mImageFilename=" + mImageFilename +
               ",mAudioUrl=" + mAudioUrl +
               ",mDuration=" + mDuration +
               ",mHasAudio=" + mHasAudio +
               ",mNewsUpdatedAt=" + mNewsUpdatedAt +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Platform hook for rebuilding instances; createFromParcel delegates to the Parcel constructor
     * so the field order is kept in one place.
     */
    public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel source) {
            return new NewsItem(source);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public NewsItem(Parcel source) {
        mId = source.readLong();
        mNewsItemId = source.readLong();
        mNewsChannelId = source.readLong();
        mTitle = source.readString();
        mContent = source.readString();
        mAuthorDescription = source.readString();
        mImageFilename = source.readString();
        mAudioUrl = source.readString();
        mDuration = source.readInt();
        // The boolean travels as one byte, 1 or 0; any nonzero byte reads back as true.
        mHasAudio = source.readByte() != 0;
        // Both timestamps come back as new Date objects built from milliseconds, so only the
        // instant survives, not the object identity.
        mNewsUpdatedAt = new Date(source.readLong());
        mCreatedAt = new Date(source.readLong());
    }

    /**
     * Dates are written as epoch milliseconds and must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mNewsItemId);
        dest.writeLong(mNewsChannelId);
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeString(mAuthorDescription);
        dest.writeString(mImageFilename);
        // writeString accepts null, so a missing audio URL, or any other string field, comes back
        // as null.
        dest.writeString(mAudioUrl);
        dest.writeInt(mDuration);
        dest.writeByte((byte) (mHasAudio ? 1 : 0));
        dest.writeLong(mNewsUpdatedAt.getTime());
        dest.writeLong(mCreatedAt.getTime());
    }

}
