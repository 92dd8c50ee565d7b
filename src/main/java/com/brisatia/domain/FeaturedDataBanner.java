/*
 * Holds one banner record: a type, pixel size, image, linked Product, url, description text and
 * page layout id, all fixed at construction and read through getters. It travels through an
 * Android Parcel: writeToParcel writes the fields in one order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, with the nested Product written and
 * read inline in the middle of the stream.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class FeaturedDataBanner implements Parcelable {
    final String mType;
    final int mWidth;
    final int mHeight;
    final String mImage;
    final Product mProduct;
    final String mUrl;
    final String mDescriptionText;
    final long mPageLayoutId;

    /**
     * Stores each argument as given with no checks, so null strings or a null product are kept as
     * they are.
     */
    public FeaturedDataBanner(String type,
                              int width,
                              int height,
                              String image,
                              Product product,
                              String url,
                              String descriptionText,
                              long pageLayoutId) {
        mType = type;
        mWidth = width;
        mHeight = height;
        mImage = image;
        mProduct = product;
        mUrl = url;
        mDescriptionText = descriptionText;
        mPageLayoutId = pageLayoutId;
    }

    public String getType() {
        return mType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getImage() {
        return mImage;
    }

    public Product getProduct() {
        return mProduct;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDescriptionText() {
        return mDescriptionText;
    }

    public long getPageLayoutId() {
        return mPageLayoutId;
    }

    @Override
    public String toString() {
        return "FeaturedDataBanner{" +
               "mType=" + mType +
               ",mWidth=" + mWidth +
               ",mHeight=" + mHeight +
               ",mImage=" + mImage +
               ",mProduct=" + mProduct +
               ",mUrl=" + mUrl +
               ",mDescriptionText=" + mDescriptionText +
               ",mPageLayoutId=" + mPageLayoutId +
               "}";
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled form carries no special objects such as file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<FeaturedDataBanner> CREATOR = new Parcelable.Creator<FeaturedDataBanner>() {
        @Override
        public FeaturedDataBanner createFromParcel(Parcel source) {
            return new FeaturedDataBanner(source);
        }

        @Override
        public FeaturedDataBanner[] newArray(int size) {
            return new FeaturedDataBanner[size];
        }
    };

    /**
     * Reads must match writeToParcel field for field; for example the two readInt calls take width
     * then height, so swapping them on either side would silently exchange the two values.
     */
    public FeaturedDataBanner(Parcel source) {
        mType = source.readString();
        mWidth = source.readInt();
        mHeight = source.readInt();
        mImage = source.readString();
        // Product's Parcel constructor has to consume exactly what its writeToParcel emits, or
        // every field after it, starting with mUrl, is read from the wrong position.
        mProduct = new Product(source);
        mUrl = source.readString();
        mDescriptionText = source.readString();
        mPageLayoutId = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mImage);
        // mProduct is dereferenced here, so a banner built with a null product cannot be written.
        mProduct.writeToParcel(dest, flags);
        dest.writeString(mUrl);
        dest.writeString(mDescriptionText);
        dest.writeLong(mPageLayoutId);
    }

}
