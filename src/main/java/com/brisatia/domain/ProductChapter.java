/*
 * Holds one immutable chapter of a product: ids, a title, a sequence number, file and audio
 * references, revision, duration and size numbers, and two dates. Instances are built from plain
 * values or from a Parcel. writeToParcel writes the sixteen fields in the same order the Parcel
 * constructor reads them, so the two must be edited together.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class ProductChapter implements Parcelable
{
	// Variables
	final long mId;
	final long mChapterId;
	final long mCatalogId;
	final String mTitle;
	final int mSequence;
	final String mFileUrl;
	final int mRevision;
	final int mDuration;
	final int mKbSize;
	final String mCoverImage;
	final String mSynopsis;
	final String mAudio;
	final String mAudioType;
	final String mMostCommonColor;
	final Date mPubDate;
	final Date mCreatedAt;
	
	// Constructor
	public ProductChapter(long aId, long aChapterId, long aCatalogId, String aTitle, int aSequence, 
			String aFileUrl, int aRevision, int aDuration, int aKbSize, String aCoverImage, 
			String aSynopsis, String aAudio, String aAudioType, String aMostCommonColor, 
			Date aPubDate, Date aCreatedAt)
	{
		// Stores each argument as given without checks. String fields may be null, since Parcel
		// writes and reads null strings, but both dates must be non-null by the time writeToParcel
		// runs.
		this.mId = aId;
		this.mChapterId = aChapterId;
		this.mCatalogId = aCatalogId;
		this.mTitle = aTitle;
		this.mSequence = aSequence;
		this.mFileUrl = aFileUrl;
		this.mRevision = aRevision;
		this.mDuration = aDuration;
		this.mKbSize = aKbSize;
		this.mCoverImage = aCoverImage;
		this.mSynopsis = aSynopsis;
		this.mAudio = aAudio;
		this.mAudioType = aAudioType;
		this.mMostCommonColor = aMostCommonColor;
		this.mPubDate = aPubDate;
		this.mCreatedAt = aCreatedAt;
	}
	
	// Getters
	public long getId() { return this.mId; }
	public long getChapterId() { return this.mChapterId; }
	public long getCatalogId() { return this.mCatalogId; }
	public String getTitle() { return this.mTitle; }
	public int getSequence() { return this.mSequence; }
	public String getFileUrl() { return this.mFileUrl; }
	public int getRevision() { return this.mRevision; }
	public int getDuration() { return this.mDuration; }
	public int getKbSize() { return this.mKbSize; }
	public String getCoverImage() { return this.mCoverImage; }
	public String getSynopsis() { return this.mSynopsis; }
	public String getAudio() { return this.mAudio; }
	public String getAudioType() { return this.mAudioType; }
	public String getMostCommonColor() { return this.mMostCommonColor; }
	public Date getPubDate() { return this.mPubDate; }
	public Date getCreatedAt() { return this.mCreatedAt; }
	
	// To String
	@Override
	public String toString()
	{
		return "ProductChapter{mId=" + this.mId + ",mChapterId=" + this.mChapterId + 
				",mCatalogId=" + this.mCatalogId + ",mTitle=" + this.mTitle + 
				",mSequence=" + this.mSequence + ",mFileUrl=" + this.mFileUrl + 
				",mRevision=" + this.mRevision + ",mDuration=" + this.mDuration + 
				",mKbSize=" + this.mKbSize + ",mCoverImage=" + this.mCoverImage + 
				",mSynopsis=" + this.mSynopsis + ",mAudio=" + this.mAudio + 
				",mAudioType=" + this.mAudioType + ",mMostCommonColor=" + this.mMostCommonColor + 
				",mPubDate=" + this.mPubDate + ",mCreatedAt=" + this.mCreatedAt + "}";
	}
	
	// Construtor Parcel
	public ProductChapter(Parcel in) 
	{
		// Field order here mirrors writeToParcel: three longs, then title, sequence, file url,
		// three ints, five strings and two dates. Changing one side without the other misaligns
		// every later read.
		mId = in.readLong();
		mChapterId = in.readLong();
		mCatalogId = in.readLong();
		mTitle = in.readString();
		mSequence = in.readInt();
		mFileUrl = in.readString();
		mRevision = in.readInt();
		mDuration = in.readInt();
		mKbSize = in.readInt();
		mCoverImage = in.readString();
		mSynopsis = in.readString();
		mAudio = in.readString();
		mAudioType = in.readString();
		mMostCommonColor = in.readString();
		// Each date comes back from the epoch milliseconds written by getTime, so a stored 1000
		// becomes new Date(1000).
		mPubDate = new Date(in.readLong());
		mCreatedAt = new Date(in.readLong());
	}

	/**
	 * Android reads this static CREATOR field to rebuild ProductChapter instances and to make
	 * typed arrays of them.
	 */
	public static final Parcelable.Creator<ProductChapter> CREATOR
			= new Parcelable.Creator<ProductChapter>() 
	{
		public ProductChapter createFromParcel(Parcel in) {
			return new ProductChapter(in);
		}

		public ProductChapter[] newArray(int size) {
			return new ProductChapter[size];
		}
	};

	// Parcel
	@Override
	public int describeContents() {
		// Returns zero because none of the parceled fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeLong(mId);
		out.writeLong(mChapterId);
		out.writeLong(mCatalogId);
		out.writeString(mTitle);
		out.writeInt(mSequence);
		out.writeString(mFileUrl);
		out.writeInt(mRevision);
		out.writeInt(mDuration);
		out.writeInt(mKbSize);
		out.writeString(mCoverImage);
		out.writeString(mSynopsis);
		out.writeString(mAudio);
		out.writeString(mAudioType);
		out.writeString(mMostCommonColor);
		// getTime is called on both dates here, so a chapter built with a null date fails when it
		// is parceled.
		out.writeLong(mPubDate.getTime());
		out.writeLong(mCreatedAt.getTime());
	}
}
