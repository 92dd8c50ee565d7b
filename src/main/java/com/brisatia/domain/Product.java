/*
 * Holds one immutable catalog product: ids, texts such as title and synopsis, sizes and durations,
 * flags, a string map, two typed lists and dates. Values come from either the long constructor or
 * a Parcel. writeToParcel emits every field in exactly the order the Parcel constructor reads
 * them, and MyProduct depends on this when it writes a Product inline inside its own parcel.
 * Adding, removing or reordering a field therefore means editing the field list, both
 * constructors, writeToParcel and toString together.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class Product implements Parcelable
{
	// Variables
	final long mId;
	final long mCatalogId;
	final String mCatalogType;
	final String mStatus;
	final String mCoverImage;
	final String mTitle;
	final String mSubtitle;
	final String mAuthor;
	final String mPublisher;
	final String mNarrator;
	final String mSynopsis;
	final int mRevision;
	final int mKbSize;
	final boolean mFreeContent;
	final String mEngine;
	/**
	 * Taken in and handed out by reference, like the two lists, so a caller that changes the map
	 * returned by getEngineData changes this product too.
	 */
	final HashMap<String, String> mEngineData;
	final int mDuration;
	/**
	 * Parcel can carry the strings as null. The three Date fields, however, are turned into longs
	 * with getTime when written, so all three must be non-null for writeToParcel to succeed.
	 */
	final Date mExpireDate;
	final boolean mNotifyExpiration;
	final String mSampleAudio;
	final String mEpubPreview;
	final String mPdfPreview;
	final ArrayList<ProductLibrary> mLibraries;
	final boolean mIsSerie;
	final long mSerieId;
	final String mProductUrl;
	final String mMostCommonColor;
	final String mChapterSequenceOrder;
	final boolean mBusinessModelCustomerSale;
	final ArrayList<Plan> mSuggestedPlans;
	final String mAnalyticsCategoryName;
	final String mAnalyticsSubcategoryName;
	final Date mCreatedAt;
	
	// Constructor
	public Product(long aId, long aCatalogId, String aCatalogType, String aStatus,
			String aCoverImage, String aTitle, String aSubtitle, String aAuthor, 
			String aPublisher, String aNarrator, String aSynopsis, int aRevision, int aKbSize, 
			boolean aFreeContent, String aEngine, HashMap<String, String> aEngineData, int aDuration, Date aExpireDate, 
			boolean aNotifyExpiration, String aSampleAudio, String aEpubPreview, String aPdfPreview, 
			ArrayList<ProductLibrary> aLibraries, boolean aIsSerie, long aSerieId, String aProductUrl,
			String aMostCommonColor, String aChapterSequenceOrder, boolean aBusinessModelCustomerSale, ArrayList<Plan> aSuggestedPlans,
			String aAnalyticsCategoryName, String aAnalyticsSubcategoryName, Date aCreatedAt)
	{
		// Assigns every argument unchanged, with no checks or copies, so nulls are accepted here
		// and only matter once the product is written to a parcel.
		this.mId = aId;
		this.mCatalogId = aCatalogId;
		this.mCatalogType = aCatalogType;
		this.mStatus = aStatus;
		this.mCoverImage = aCoverImage;
		this.mTitle = aTitle;
		this.mSubtitle = aSubtitle;
		this.mAuthor = aAuthor;
		this.mPublisher = aPublisher;
		this.mNarrator = aNarrator;
		this.mSynopsis = aSynopsis;
		this.mRevision = aRevision;
		this.mKbSize = aKbSize;
		this.mFreeContent = aFreeContent;
		this.mEngine = aEngine;
		this.mEngineData = aEngineData;
		this.mDuration = aDuration;
		this.mExpireDate = aExpireDate;
		this.mNotifyExpiration = aNotifyExpiration;
		this.mSampleAudio = aSampleAudio;
		this.mEpubPreview = aEpubPreview;
		this.mPdfPreview = aPdfPreview;
		this.mLibraries = aLibraries;
		this.mIsSerie = aIsSerie;
		this.mSerieId = aSerieId;
		this.mProductUrl = aProductUrl;
		this.mMostCommonColor = aMostCommonColor;
		this.mChapterSequenceOrder = aChapterSequenceOrder;
		this.mBusinessModelCustomerSale = aBusinessModelCustomerSale;
		this.mSuggestedPlans = aSuggestedPlans;
		this.mAnalyticsCategoryName = aAnalyticsCategoryName;
		this.mAnalyticsSubcategoryName = aAnalyticsSubcategoryName;
		this.mCreatedAt = aCreatedAt;
	}
	
	// Getters
	public long getId() { return this.mId; }
	public long getCatalogId() { return this.mCatalogId; }
	public String getCatalogType() { return this.mCatalogType; }
	public String getStatus() { return this.mStatus; }
	public String getCoverImage() { return this.mCoverImage; }
	public String getTitle() { return this.mTitle; }
	public String getSubtitle() { return this.mSubtitle; }
	public String getAuthor() { return this.mAuthor; }
	public String getPublisher() { return this.mPublisher; }
	public String getNarrator() { return this.mNarrator; }
	public String getSynopsis() { return this.mSynopsis; }
	public int getRevision() { return this.mRevision; }
	public int getKbSize() { return this.mKbSize; }
	public boolean getFreeContent() { return this.mFreeContent; }
	public String getEngine() { return this.mEngine; }
	public HashMap<String, String> getEngineData() { return this.mEngineData; }
	public int getDuration() { return this.mDuration; }
	public Date getExpireDate() { return this.mExpireDate; }
	public boolean getNotifyExpiration() { return this.mNotifyExpiration; }
	public String getSampleAudio() { return this.mSampleAudio; }
	public String getEpubPreview() { return this.mEpubPreview; }
	public String getPdfPreview() { return this.mPdfPreview; }
	public ArrayList<ProductLibrary> getLibraries() { return this.mLibraries; }
	public boolean getIsSerie() { return this.mIsSerie; }
	public long getSerieId() { return this.mSerieId; }
	public String getProductUrl() { return this.mProductUrl; }
	public String getMostCommonColor() { return this.mMostCommonColor; }
	public String getChapterSequenceOrder() { return this.mChapterSequenceOrder; }
	public boolean getBusinessModelCustomerSale() { return this.mBusinessModelCustomerSale; }
	public ArrayList<Plan> getSuggestedPlans() { return this.mSuggestedPlans; }
	public String getAnalyticsCategoryName() { return this.mAnalyticsCategoryName; }
	public String getAnalyticsSubcategoryName() { return this.mAnalyticsSubcategoryName; }
	public Date getCreatedAt() { return this.mCreatedAt; }
	
	// To String
	@Override
	public String toString()
	{
		// Concatenates every field for logging; the map and lists print through their own
		// toString, so ProductLibrary and Plan elements appear however those classes render
		// themselves.
		return "Product{mId=" + this.mId + ",mCatalogId=" + this.mCatalogId + ",mCatalogType=" + this.mCatalogType + ",mStatus=" + this.mStatus + 
				",mCoverImage=" + this.mCoverImage + ",mTitle=" + this.mTitle + ",mSubtitle=" + this.mSubtitle + ",mAuthor=" + this.mAuthor +  
				",mPublisher=" + this.mPublisher + ",mNarrator=" + this.mNarrator + ",mSynopsis=" + this.mSynopsis + 
				",mRevision=" + this.mRevision + ",mKbSize=" + this.mKbSize + ",mFreeContent=" + this.mFreeContent + ",mEngine=" + this.mEngine +
				",mEngineData=" + this.mEngineData + ",mDuration=" + this.mDuration + ",mExpireDate=" + this.mExpireDate + 
				",mNotifyExpiration=" + this.mNotifyExpiration + ",mSampleAudio=" + this.mSampleAudio + ",mEpubPreview=" + this.mEpubPreview + 
				",mPdfPreview=" + this.mPdfPreview + ",mLibraries=" + this.mLibraries +  
				",mIsSerie=" + this.mIsSerie + ",mSerieId=" + this.mSerieId + ",mProductUrl=" + this.mProductUrl + 
				",mMostCommonColor=" + this.mMostCommonColor + ",mChapterSequenceOrder=" + this.mChapterSequenceOrder + 
				",mBusinessModelCustomerSale=" + this.mBusinessModelCustomerSale + 
				",mSuggestedPlans=" + this.mSuggestedPlans + ",mAnalyticsCategoryName=" + this.mAnalyticsCategoryName + ",mAnalyticsSubcategoryName=" + this.mAnalyticsSubcategoryName +
				",mCreatedAt=" + this.mCreatedAt + "}";
	}
	
	// Construtor Parcel
	@SuppressWarnings("unchecked")
	public Product(Parcel in) 
	{
		// Reads fields in the same sequence writeToParcel writes them; one read out of place
		// shifts every later field and yields wrong values or a failed read.
		mId = in.readLong();
		mCatalogId = in.readLong();
		mCatalogType = in.readString();
		mStatus = in.readString();
		mCoverImage = in.readString();
		mTitle = in.readString();
		mSubtitle = in.readString();
		mAuthor = in.readString();
		mPublisher = in.readString();
		mNarrator = in.readString();
		mSynopsis = in.readString();
		mRevision = in.readInt();
		mKbSize = in.readInt();
		// Any non-zero byte is read as true, matching the 1 or 0 that writeToParcel stores.
		mFreeContent = (in.readByte() != 0);
		mEngine = in.readString();
		// The map is created empty because Parcel.readMap adds entries to an existing map; this
		// class's loader resolves the stored value types.
		mEngineData = new HashMap<String, String>();
		in.readMap(this.mEngineData, getClass().getClassLoader());
		mDuration = in.readInt();
		// Epoch milliseconds become a Date again, so a stored 86400000 gives one day after the
		// epoch.
		mExpireDate = new Date(in.readLong());
		mNotifyExpiration = (in.readByte() != 0);
		mSampleAudio = in.readString();
		mEpubPreview = in.readString();
		mPdfPreview = in.readString();
		// Parcel.readList appends to an existing list, so it starts empty; a list written as null
		// reads back as empty, not null, and each element is resolved with this class's loader.
		mLibraries = new ArrayList<ProductLibrary>();
		in.readList(this.mLibraries, getClass().getClassLoader());
		mIsSerie = (in.readByte() != 0);
		mSerieId = in.readLong();
		mProductUrl = in.readString();
		mMostCommonColor = in.readString();
		mChapterSequenceOrder = in.readString();
		mBusinessModelCustomerSale = (in.readByte() != 0);
		mSuggestedPlans = new ArrayList<Plan>();
		in.readList(this.mSuggestedPlans, getClass().getClassLoader());
		mAnalyticsCategoryName = in.readString();
		mAnalyticsSubcategoryName = in.readString();
		mCreatedAt = new Date(in.readLong());
	}

	/**
	 * Android looks up this static CREATOR field to turn a parcel back into a Product or to make a
	 * typed array of them.
	 */
	public static final Parcelable.Creator<Product> CREATOR
			= new Parcelable.Creator<Product>() 
	{
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

	// Parcel
	@Override
	public int describeContents() {
		// Zero means none of the written contents carry file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeLong(this.mId);
		out.writeLong(this.mCatalogId);
		out.writeString(this.mCatalogType);
		out.writeString(this.mStatus);
		out.writeString(this.mCoverImage);
		out.writeString(this.mTitle);
		out.writeString(this.mSubtitle);
		out.writeString(this.mAuthor);
		out.writeString(this.mPublisher);
		out.writeString(this.mNarrator);
		out.writeString(this.mSynopsis);
		out.writeInt(this.mRevision);
		out.writeInt(this.mKbSize);
		out.writeByte((byte)(this.mFreeContent ? 1 : 0));
		out.writeString(this.mEngine);
		// writeMap stores the entry count followed by each key and value as tagged values, so the
		// reader needs only a class loader to restore them.
		out.writeMap(this.mEngineData);
		out.writeInt(this.mDuration);
		out.writeLong(this.mExpireDate.getTime());
		out.writeByte((byte)(this.mNotifyExpiration ? 1 : 0));
		out.writeString(this.mSampleAudio);
		out.writeString(this.mEpubPreview);
		out.writeString(this.mPdfPreview);
		// writeList tags each element with its type through writeValue, so ProductLibrary and Plan
		// elements must be types Parcel can write, for example Parcelable.
		out.writeList(this.mLibraries);
		out.writeByte((byte)(this.mIsSerie ? 1 : 0));
		out.writeLong(this.mSerieId);
		out.writeString(this.mProductUrl);
		out.writeString(this.mMostCommonColor);
		out.writeString(this.mChapterSequenceOrder);
		out.writeByte((byte)(this.mBusinessModelCustomerSale ? 1 : 0));
		out.writeList(this.mSuggestedPlans);
		out.writeString(this.mAnalyticsCategoryName);
		out.writeString(this.mAnalyticsSubcategoryName);
		// This is the last field written and also the last one read by the Parcel constructor, so
		// any field added after it must be read after it too.
		out.writeLong(this.mCreatedAt.getTime());
	}
}
