/*
 * Carries the options of a product search as an immutable Parcelable: a list of catalog type
 * strings, an order field with its ascending setting, a source, a downloaded filter, free text and
 * a list id. The plain constructor builds it in code, while writeToParcel and the Parcel
 * constructor move it between components and must keep the same field order. Both enums travel as
 * their ordinal, so writer and reader must share one enum declaration order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisatia.enumerator.SearchParamDownloadedTypeEnum;
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum;

import java.util.ArrayList;

public final class MyProductSearchOptions implements Parcelable
{
	// Variables
	final ArrayList<String> mCatalogTypeList;
	final String mOrderField;
	final SearchParamOrderAscendingTypeEnum mOrderAscensing;
	final String mSource;
	final SearchParamDownloadedTypeEnum mDownloaded;
	final String mText;
	final long mListId;
	
	// Constructor
	public MyProductSearchOptions(ArrayList<String> mCatalogTypeList, String mOrderField,
			SearchParamOrderAscendingTypeEnum mOrderAscensing, String mSource,
			SearchParamDownloadedTypeEnum mDownloaded, String mText, long listId)
	{
		// The list is stored as given, not copied, and getCatalogTypeList returns that same list,
		// so edits made through either reference show in this object.
		this.mCatalogTypeList = mCatalogTypeList;
		this.mOrderField = mOrderField;
		this.mOrderAscensing = mOrderAscensing;
		this.mSource = mSource;
		this.mDownloaded = mDownloaded;
		this.mText = mText;
		this.mListId = listId;
	}
	
	// Getters
	public ArrayList<String> getCatalogTypeList() {
		return mCatalogTypeList;
	}

	public String getOrderField() {
		return mOrderField;
	}

	public SearchParamOrderAscendingTypeEnum getOrderAscensing() {
		return mOrderAscensing;
	}

	public String getSource() {
		return mSource;
	}

	public SearchParamDownloadedTypeEnum getDownloaded() {
		return mDownloaded;
	}

	public String getText() {
		return mText;
	}

	public long getListId() {
		return mListId;
	}
	
	// To String
	@Override
	public String toString()
	{
		return 	"MyProductSearchOptions{mCatalogTypeList=" + this.mCatalogTypeList + ",mOrderField=" + this.mOrderField + 
				",mOrderAscensing=" + this.mOrderAscensing + ",mSource=" + this.mSource + 
				",mDownloaded=" + this.mDownloaded + ",mText=" + this.mText + ",mListId=" + this.mListId + "}";
	}
	
	// Construtor Parcel
	@SuppressWarnings("unchecked")
	public MyProductSearchOptions(Parcel in) 
	{
		// The list starts empty because Parcel.readList fills an existing list; a list written as
		// null comes back here as an empty list.
		mCatalogTypeList = new ArrayList<String>();
		in.readList(this.mCatalogTypeList, getClass().getClassLoader());
		
		mOrderField = in.readString();
		// Rebuilds the enum from its ordinal: a constant at position 2 is written as 2 and read as
		// values()[2], and an ordinal outside the array throws ArrayIndexOutOfBoundsException.
		mOrderAscensing = SearchParamOrderAscendingTypeEnum.values()[in.readInt()];
		mSource = in.readString();
		mDownloaded = SearchParamDownloadedTypeEnum.values()[in.readInt()];
		mText = in.readString();
		mListId = in.readLong();
	}

	public static final Parcelable.Creator<MyProductSearchOptions> CREATOR
			= new Parcelable.Creator<MyProductSearchOptions>() 
	{
		public MyProductSearchOptions createFromParcel(Parcel in) {
			return new MyProductSearchOptions(in);
		}

		public MyProductSearchOptions[] newArray(int size) {
			return new MyProductSearchOptions[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel aOut, int flags) 
	{
		aOut.writeList(this.mCatalogTypeList);
		aOut.writeString(this.mOrderField);
		// mOrderAscensing and mDownloaded must be non-null here, since ordinal() is called on
		// them.
		aOut.writeInt(this.mOrderAscensing.ordinal());
		aOut.writeString(this.mSource);
		aOut.writeInt(this.mDownloaded.ordinal());
		aOut.writeString(this.mText);
		aOut.writeLong(this.mListId);
	}
}
