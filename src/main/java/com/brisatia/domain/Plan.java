/*
 * Immutable plan offer holding an id, name, price, currency code and trial length that can be
 * passed between Android components as a Parcel. writeToParcel and the Parcel constructor form a
 * positional pair of long, string, double, string, int, so a new field must take the same slot in
 * both.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Subscription plan suggested for a product; list element of Product.
 */
public final class Plan implements Parcelable {
    final long mPlanId;
    final String mName;
    /**
     * A binary double, so a price such as 9.99 is held as the nearest double rather than exactly;
     * writeDouble and readDouble carry that value across bit for bit.
     */
    final double mPrice;
    final String mCurrency;
    /**
     * Stored as given; this class attaches no unit to it and treats 0 like any other value.
     */
    final int mTrialPeriod;

    public Plan(long planId,
                String name,
                double price,
                String currency,
                int trialPeriod) {
        mPlanId = planId;
        mName = name;
        mPrice = price;
        mCurrency = currency;
        mTrialPeriod = trialPeriod;
    }

    public long getPlanId() {
        return mPlanId;
    }

    public String getName() {
        return mName;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public int getTrialPeriod() {
        return mTrialPeriod;
    }

    @Override
    public String toString() {
        return "Plan{" +
               "mPlanId=" + mPlanId +
               ",mName=" + mName +
               ",mPrice=" + mPrice +
               ",mCurrency=" + mCurrency +
               ",mTrialPeriod=" + mTrialPeriod +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel source) {
            return new Plan(source);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Plan(Parcel source) {
        mPlanId = source.readLong();
        mName = source.readString();
        // Must stay between the two string reads; reading in any other order would take the price
        // bytes as string data and shift the rest.
        mPrice = source.readDouble();
        mCurrency = source.readString();
        mTrialPeriod = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mPlanId);
        dest.writeString(mName);
        dest.writeDouble(mPrice);
        dest.writeString(mCurrency);
        dest.writeInt(mTrialPeriod);
    }

}
