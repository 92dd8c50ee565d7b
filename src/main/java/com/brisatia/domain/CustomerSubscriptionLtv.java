/*
 * Pairs a currency string with a double amount. It parcels them as a string then a double, and the
 * Parcel constructor reached through CREATOR reads them back in that order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lifetime value of a customer's subscriptions in one currency.
 */
public final class CustomerSubscriptionLtv implements Parcelable {
    final String mCurrency;
    /**
     * This amount only has meaning together with mCurrency; the class never converts or sums
     * amounts across currencies.
     */
    final double mValue;

    public CustomerSubscriptionLtv(String currency,
                                   double value) {
        mCurrency = currency;
        mValue = value;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public double getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "CustomerSubscriptionLtv{" +
               "mCurrency=" + mCurrency +
               ",mValue=" + mValue +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomerSubscriptionLtv> CREATOR = new Parcelable.Creator<CustomerSubscriptionLtv>() {
        @Override
        public CustomerSubscriptionLtv createFromParcel(Parcel source) {
            return new CustomerSubscriptionLtv(source);
        }

        @Override
        public CustomerSubscriptionLtv[] newArray(int size) {
            return new CustomerSubscriptionLtv[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CustomerSubscriptionLtv(Parcel source) {
        // Reading the double before the string would misalign the parcel, since nothing in it
        // marks where each field starts.
        mCurrency = source.readString();
        mValue = source.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCurrency);
        dest.writeDouble(mValue);
    }

}
