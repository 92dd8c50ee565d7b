/*
 * Holds one immutable record that pairs a Product with its own ids, three flags, a source string
 * and a creation date, and moves it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor mirror each other: fields are written and read in one fixed order, so the
 * two must change together.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class MyProduct implements Parcelable
{
	// Variables
	final long mId;
	final long mCatalogId;
	final long mListId;
	final boolean mDownloaded;
	final boolean mDownloadedPartial;
	final String mSource;
	final Product mProduct;
	final boolean mRemoved;
	final Date mCreatedAt;
	
	// Constructor
	public MyProduct(long aId, long aCatalogId, long aListId, boolean aDownloaded, boolean aDownloadedPartial, String aSource, Product aProduct, boolean aRemoved, Date aCreatedAt)
	{
		this.mId = aId;
		this.mCatalogId = aCatalogId;
		this.mListId = aListId;
		this.mDownloaded = aDownloaded;
		this.mDownloadedPartial = aDownloadedPartial;
		this.mSource = aSource;
		this.mProduct = aProduct;
		this.mRemoved = aRemoved;
		this.mCreatedAt = aCreatedAt;
	}
	
	// Getters
	public long getId() { return mId; }
	public long getCatalogId() { return mCatalogId; }
	public long getListId() { return mListId; }
	public boolean getDownloaded() { return mDownloaded; }
	public boolean getDownloadedPartial() { return mDownloadedPartial; }
	public String getSource() { return mSource; }
	public Product getProduct() { return mProduct; }
	public boolean getRemoved() { return mRemoved; }
	public Date getCreatedAt() { return mCreatedAt; }
	
	// To String
	@Override
	public String toString()
	{
		return "MyProduct{mId=" + this.mId + ",mCatalogId=" + this.mCatalogId + ",mListId=" + this.mListId 
				+ ",mDownloaded=" + this.mDownloaded + ",mDownloadedPartial=" + this.mDownloadedPartial + ",mSource=" + this.mSource + ",mProduct=" + this.mProduct + ",mRemoved=" + this.mRemoved + ",mCreatedAt=" + this.mCreatedAt + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel aOut, int aFlags) 
	{
		aOut.writeLong(mId);
		aOut.writeLong(mCatalogId);
		aOut.writeLong(mListId);
		// Booleans travel as one byte, 1 or 0, and the reader treats any non-zero byte as true.
		aOut.writeByte((byte)(mDownloaded ? 1 : 0));
		aOut.writeByte((byte)(mDownloadedPartial ? 1 : 0));
		aOut.writeString(mSource);
		// The Product's fields go straight into this parcel with no type marker, which is why the
		// reader can rebuild it with new Product(aIn) at exactly this position; mProduct must be
		// non-null here.
		mProduct.writeToParcel(aOut, aFlags);
		aOut.writeByte((byte)(mRemoved ? 1 : 0));
		// The date travels as milliseconds since the epoch, so a stored 1000 is read back as new
		// Date(1000); mCreatedAt must be non-null.
		aOut.writeLong(mCreatedAt.getTime());
	}
	
	// Construtor Parcel
	public MyProduct(Parcel aIn) 
	{
		mId = aIn.readLong();
		mCatalogId = aIn.readLong();
		mListId = aIn.readLong();
		mDownloaded = (aIn.readByte() != 0);
		mDownloadedPartial = (aIn.readByte() != 0);
		mSource = aIn.readString();
		mProduct = new Product(aIn);
		mRemoved = (aIn.readByte() != 0);
		mCreatedAt = new Date(aIn.readLong());
	}

	/**
	 * Android finds this static field by the name CREATOR to rebuild instances from a parcel and
	 * to make typed arrays of them.
	 */
	public static final Parcelable.Creator<MyProduct> CREATOR
			= new Parcelable.Creator<MyProduct>() 
	{
		public MyProduct createFromParcel(Parcel in) {
			return new MyProduct(in);
		}

		public MyProduct[] newArray(int size) {
			return new MyProduct[size];
		}
	};
}
