/*
 * Holds a chapter's title, index and position string. It parcels them as string, int, string, and
 * the Parcel constructor that CREATOR invokes reads them back in that order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Table-of-contents entry of an e-book; chapterPos is a serialized locator or empty.
 */
public final class EbookChapter implements Parcelable {
    final String mName;
    final int mChapterIndex;
    /**
     * This class treats the locator text as opaque: it is stored and parcelled without parsing,
     * and an empty string is carried like any other.
     */
    final String mChapterPos;

    public EbookChapter(String name,
                        int chapterIndex,
                        String chapterPos) {
        mName = name;
        mChapterIndex = chapterIndex;
        mChapterPos = chapterPos;
    }

    public String getName() {
        return mName;
    }

    public int getChapterIndex() {
        return mChapterIndex;
    }

    public String getChapterPos() {
        return mChapterPos;
    }

    @Override
    public String toString() {
        return "EbookChapter{" +
               "mName=" + mName +
               ",mChapterIndex=" + mChapterIndex +
               ",mChapterPos=" + mChapterPos +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EbookChapter> CREATOR = new Parcelable.Creator<EbookChapter>() {
        @Override
        public EbookChapter createFromParcel(Parcel source) {
            return new EbookChapter(source);
        }

        @Override
        public EbookChapter[] newArray(int size) {
            return new EbookChapter[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EbookChapter(Parcel source) {
        mName = source.readString();
        // The int sits between the two strings in the parcel, so reading it in any other position
        // would pair the name and the locator with the wrong bytes.
        mChapterIndex = source.readInt();
        mChapterPos = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mChapterIndex);
        dest.writeString(mChapterPos);
    }

}
