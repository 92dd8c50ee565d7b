/*
 * Analytics reference to a product, carried across Android components in a Parcel. It holds a long
 * id plus four strings: type, name, category and subcategory. writeToParcel writes them in that
 * sequence, and the Parcel constructor, reached through CREATOR, reads them in the same one.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product an analytics event refers to: id is the catalog id and name the title.
 */
public final class ReferenceProduct implements Parcelable {
    final long mId;
    final String mType;
    final String mName;
    final String mCategoryName;
    final String mSubcategoryName;

    /**
     * No field is validated; null strings survive a parcel round trip as null.
     */
    public ReferenceProduct(long id,
                            String type,
                            String name,
                            String categoryName,
                            String subcategoryName) {
        mId = id;
        mType = type;
        mName = name;
        mCategoryName = categoryName;
        mSubcategoryName = subcategoryName;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getSubcategoryName() {
        return mSubcategoryName;
    }

    @Override
    public String toString() {
        return "ReferenceProduct{" +
               "mId=" + mId +
               ",mType=" + mType +
               ",mName=" + mName +
               ",mCategoryName=" + mCategoryName +
               ",mSubcategoryName=" + mSubcategoryName +
               "}";
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors.
        return 0;
    }

    /**
     * Parcel finds this field by its required name, CREATOR, when unmarshalling; newArray returns
     * an array whose slots are all null.
     */
    public static final Parcelable.Creator<ReferenceProduct> CREATOR = new Parcelable.Creator<ReferenceProduct>() {
        @Override
        public ReferenceProduct createFromParcel(Parcel source) {
            return new ReferenceProduct(source);
        }

        @Override
        public ReferenceProduct[] newArray(int size) {
            return new ReferenceProduct[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ReferenceProduct(Parcel source) {
        // The four strings are read by position and share one type, so a misordered read would not
        // fail but would silently swap, say, the category and subcategory names.
        mId = source.readLong();
        mType = source.readString();
        mName = source.readString();
        mCategoryName = source.readString();
        mSubcategoryName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mType);
        dest.writeString(mName);
        dest.writeString(mCategoryName);
        dest.writeString(mSubcategoryName);
    }

}
