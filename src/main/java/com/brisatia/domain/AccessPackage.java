/*
 * Holds one access package and round-trips it through an Android Parcel. writeToParcel emits the
 * id, the name, the two lists and the expiry as a long, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The constructor stores the lists and the
 * date as given, so callers share those objects with whoever built the package.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Content a customer may access: the catalog types and libraries a package grants.
 * Parcelled inline by Customer (consolidated package) and as list elements.
 */
public final class AccessPackage implements Parcelable {
    final long mId;
    final String mName;
    final ArrayList<String> mCatalogTypes;
    final ArrayList<Long> mLibraryIds;
    final Date mExpireDate;

    public AccessPackage(long id,
                         String name,
                         ArrayList<String> catalogTypes,
                         ArrayList<Long> libraryIds,
                         Date expireDate) {
        mId = id;
        mName = name;
        mCatalogTypes = catalogTypes;
        mLibraryIds = libraryIds;
        mExpireDate = expireDate;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<String> getCatalogTypes() {
        return mCatalogTypes;
    }

    public ArrayList<Long> getLibraryIds() {
        return mLibraryIds;
    }

    public Date getExpireDate() {
        return mExpireDate;
    }

    @Override
    public String toString() {
        return "AccessPackage{" +
               "mId=" + mId +
               ",mName=" + mName +
               ",mCatalogTypes=" + mCatalogTypes +
               ",mLibraryIds=" + mLibraryIds +
               ",mExpireDate=" + mExpireDate +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static field; newArray lets typed arrays of the class be
     * rebuilt from a parcel.
     */
    public static final Parcelable.Creator<AccessPackage> CREATOR = new Parcelable.Creator<AccessPackage>() {
        @Override
        public AccessPackage createFromParcel(Parcel source) {
            return new AccessPackage(source);
        }

        @Override
        public AccessPackage[] newArray(int size) {
            return new AccessPackage[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public AccessPackage(Parcel source) {
        mId = source.readLong();
        mName = source.readString();
        // readList appends into an existing list, so an empty list has to be created before it is
        // filled.
        mCatalogTypes = new ArrayList<String>();
        // The elements here are String and Long, which Parcel writes as its own value types; the
        // class loader is passed along for readList to use when resolving elements.
        source.readList(mCatalogTypes, getClass().getClassLoader());
        mLibraryIds = new ArrayList<Long>();
        source.readList(mLibraryIds, getClass().getClassLoader());
        // Building a new Date from the milliseconds means the unparcelled object never shares its
        // Date with the writer; a written value of 0 comes back as the epoch itself.
        mExpireDate = new Date(source.readLong());
    }

    /**
     * Dates are written as epoch milliseconds and must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeList(mCatalogTypes);
        dest.writeList(mLibraryIds);
        // This must stay the last write, because the Parcel constructor reads the expiry last;
        // moving it would shift every field read after it.
        dest.writeLong(mExpireDate.getTime());
    }

}
