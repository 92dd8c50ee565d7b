/*
 * Five-string record of UTM campaign values that can travel in a Parcel. writeToParcel writes
 * source, medium, campaign, term and content in that order, and the Parcel constructor, invoked
 * through CREATOR, reads them back in the same order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UTM parameters of an app link or install referrer. An empty utmSource means none.
 */
public final class ReferenceUtm implements Parcelable {
    final String mUtmSource;
    final String mUtmMedium;
    final String mUtmCampaign;
    final String mUtmTerm;
    final String mUtmContent;

    /**
     * All five strings are stored as given; nothing here checks utmSource, so an empty or null
     * source is kept like any other value.
     */
    public ReferenceUtm(String utmSource,
                        String utmMedium,
                        String utmCampaign,
                        String utmTerm,
                        String utmContent) {
        mUtmSource = utmSource;
        mUtmMedium = utmMedium;
        mUtmCampaign = utmCampaign;
        mUtmTerm = utmTerm;
        mUtmContent = utmContent;
    }

    public String getUtmSource() {
        return mUtmSource;
    }

    public String getUtmMedium() {
        return mUtmMedium;
    }

    public String getUtmCampaign() {
        return mUtmCampaign;
    }

    public String getUtmTerm() {
        return mUtmTerm;
    }

    public String getUtmContent() {
        return mUtmContent;
    }

    @Override
    public String toString() {
        return "ReferenceUtm{" +
               "mUtmSource=" + mUtmSource +
               ",mUtmMedium=" + mUtmMedium +
               ",mUtmCampaign=" + mUtmCampaign +
               ",mUtmTerm=" + mUtmTerm +
               ",mUtmContent=" + mUtmContent +
               "}";
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds only strings.
        return 0;
    }

    /**
     * Android locates this field by the name CREATOR when unmarshalling; newArray only allocates.
     */
    public static final Parcelable.Creator<ReferenceUtm> CREATOR = new Parcelable.Creator<ReferenceUtm>() {
        @Override
        public ReferenceUtm createFromParcel(Parcel source) {
            return new ReferenceUtm(source);
        }

        @Override
        public ReferenceUtm[] newArray(int size) {
            return new ReferenceUtm[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ReferenceUtm(Parcel source) {
        // Every field is a string, so reads are matched purely by position; reading medium before
        // source, for example, would give mUtmSource the medium value without any error.
        mUtmSource = source.readString();
        mUtmMedium = source.readString();
        mUtmCampaign = source.readString();
        mUtmTerm = source.readString();
        mUtmContent = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUtmSource);
        dest.writeString(mUtmMedium);
        dest.writeString(mUtmCampaign);
        dest.writeString(mUtmTerm);
        dest.writeString(mUtmContent);
    }

}
