/*
 * Describes one featured block, with an id, type, width and height, title, template name, lists of
 * products, banners and videos, and see-more settings, as an Android Parcelable with final fields.
 * An instance comes either from the twelve-argument constructor or from a Parcel, and
 * writeToParcel writes the fields in exactly the order the Parcel constructor reads them back.
 * Getters return the stored values and lists directly.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class FeaturedData implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild a FeaturedData from writeToParcel's bytes, and
     * newArray to allocate a typed array whose slots all start null.
     */
    public static final Parcelable.Creator<FeaturedData> CREATOR = new Parcelable.Creator<FeaturedData>() {
        @Override // android.os.Parcelable.Creator
        public FeaturedData createFromParcel(Parcel parcel) {
            return new FeaturedData(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public FeaturedData[] newArray(int size) {
            return new FeaturedData[size];
        }
    };
    final long mId;
    final String mType;
    /**
     * Width and height are plain ints stored as given; nothing here checks their sign or range.
     */
    final int mWidth;
    final int mHeight;
    final String mTitle;
    final String mAppTemplate;
    /**
     * The three lists are held by reference as passed in and returned as-is by their getters, so
     * changes through a getter are shared with every holder.
     */
    final ArrayList<Product> mProducts;
    final ArrayList<FeaturedDataBanner> mBanners;
    final ArrayList<FeaturedDataVideo> mVideos;
    final boolean mShowSeeMore;
    final String mSeeMoreStyle;
    final boolean mRemoteConfigOnly;

    /**
     * Assigns each argument to its field without checks or copies.
     */
    public FeaturedData(long id, String type, int width, int height, String title, String appTemplate, ArrayList<Product> products, ArrayList<FeaturedDataBanner> banners, ArrayList<FeaturedDataVideo> videos, boolean showSeeMore, String seeMoreStyle, boolean remoteConfigOnly) {
        this.mId = id;
        this.mType = type;
        this.mWidth = width;
        this.mHeight = height;
        this.mTitle = title;
        this.mAppTemplate = appTemplate;
        this.mProducts = products;
        this.mBanners = banners;
        this.mVideos = videos;
        this.mShowSeeMore = showSeeMore;
        this.mSeeMoreStyle = seeMoreStyle;
        this.mRemoteConfigOnly = remoteConfigOnly;
    }

    public final long getId() {
        return this.mId;
    }

    public final String getType() {
        return this.mType;
    }

    public final int getWidth() {
        return this.mWidth;
    }

    public final int getHeight() {
        return this.mHeight;
    }

    public final String getTitle() {
        return this.mTitle;
    }

    public final String getAppTemplate() {
        return this.mAppTemplate;
    }

    public final ArrayList<Product> getProducts() {
        return this.mProducts;
    }

    public final ArrayList<FeaturedDataBanner> getBanners() {
        return this.mBanners;
    }

    public final ArrayList<FeaturedDataVideo> getVideos() {
        return this.mVideos;
    }

    public final boolean getShowSeeMore() {
        return this.mShowSeeMore;
    }

    public final String getSeeMoreStyle() {
        return this.mSeeMoreStyle;
    }

    public final boolean getRemoteConfigOnly() {
        return this.mRemoteConfigOnly;
    }

    @Override
    public String toString() {
        return "FeaturedData{mId=" + this.mId + ",mType=" + this.mType + ",mWidth=" + this.mWidth + ",mHeight=" + this.mHeight + ",mTitle=" + this.mTitle + ",mAppTemplate=" + this.mAppTemplate + ",mProducts=" + this.mProducts + ",mBanners=" + this.mBanners + ",mVideos=" + this.mVideos + ",mShowSeeMore=" + this.mShowSeeMore + ",mSeeMoreStyle=" + this.mSeeMoreStyle + ",mRemoteConfigOnly=" + this.mRemoteConfigOnly + "}";
    }

    /**
     * Reads in the same order writeToParcel writes; changing one method without the other shifts
     * every later field onto the wrong bytes.
     */
    public FeaturedData(Parcel parcel) {
        this.mId = parcel.readLong();
        this.mType = parcel.readString();
        this.mWidth = parcel.readInt();
        this.mHeight = parcel.readInt();
        this.mTitle = parcel.readString();
        this.mAppTemplate = parcel.readString();
        // readList appends into the list it receives, so each list starts as a fresh empty
        // ArrayList; the class loader resolves element types that writeList tagged.
        this.mProducts = new ArrayList<>();
        parcel.readList(this.mProducts, getClass().getClassLoader());
        this.mBanners = new ArrayList<>();
        parcel.readList(this.mBanners, getClass().getClassLoader());
        this.mVideos = new ArrayList<>();
        parcel.readList(this.mVideos, getClass().getClassLoader());
        // A byte of 0 gives false and any other value gives true; writeToParcel writes only 1 or
        // 0.
        this.mShowSeeMore = parcel.readByte() != 0;
        this.mSeeMoreStyle = parcel.readString();
        this.mRemoteConfigOnly = parcel.readByte() != 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.mId);
        parcel.writeString(this.mType);
        parcel.writeInt(this.mWidth);
        parcel.writeInt(this.mHeight);
        parcel.writeString(this.mTitle);
        parcel.writeString(this.mAppTemplate);
        parcel.writeList(this.mProducts);
        parcel.writeList(this.mBanners);
        parcel.writeList(this.mVideos);
        // true writes 1 and false writes 0, e.g. mShowSeeMore=false goes out as 0 and reads back
        // as 0 != 0, which is false.
        parcel.writeByte(this.mShowSeeMore ? (byte) 1 : 0);
        parcel.writeString(this.mSeeMoreStyle);
        parcel.writeByte(this.mRemoteConfigOnly ? (byte) 1 : 0);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
