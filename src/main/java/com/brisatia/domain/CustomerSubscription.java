/*
 * Carries a customer's current subscription and passes it through a Parcel. writeToParcel and the
 * Parcel constructor list the fourteen fields in the same order and with the same primitive
 * widths, because the parcel holds only raw values with no names. CREATOR is the entry point
 * Android uses to rebuild instances. The Date field is sent as epoch milliseconds and the boolean
 * as a single byte, so both must be converted back on the reading side.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Current subscription of a customer, parcelled inline by Customer.
 */
public final class CustomerSubscription implements Parcelable {
    final long mId;
    final long mPlanId;
    final String mPlanName;
    final String mCustomerCluster;
    final String mLifecycle;
    final String mGatewayName;
    final int mRecurrence;
    final String mRecurrenceType;
    final String mPlanPaymentMethod;
    final double mPrice;
    final String mPlanCurrency;
    final boolean mAutoRenew;
    /**
     * Unlike mCreditCardExpireDate, which stays a string, this is a Date and is parcelled as its
     * millisecond value.
     */
    final Date mExpireDate;
    /**
     * Kept as text: nothing here parses it, and it is parcelled with writeString like the other
     * text fields.
     */
    final String mCreditCardExpireDate;

    public CustomerSubscription(long id,
                                long planId,
                                String planName,
                                String customerCluster,
                                String lifecycle,
                                String gatewayName,
                                int recurrence,
                                String recurrenceType,
                                String planPaymentMethod,
                                double price,
                                String planCurrency,
                                boolean autoRenew,
                                Date expireDate,
                                String creditCardExpireDate) {
        mId = id;
        mPlanId = planId;
        mPlanName = planName;
        mCustomerCluster = customerCluster;
        mLifecycle = lifecycle;
        mGatewayName = gatewayName;
        mRecurrence = recurrence;
        mRecurrenceType = recurrenceType;
        mPlanPaymentMethod = planPaymentMethod;
        mPrice = price;
        mPlanCurrency = planCurrency;
        mAutoRenew = autoRenew;
        mExpireDate = expireDate;
        mCreditCardExpireDate = creditCardExpireDate;
    }

    public long getId() {
        return mId;
    }

    public long getPlanId() {
        return mPlanId;
    }

    public String getPlanName() {
        return mPlanName;
    }

    public String getCustomerCluster() {
        return mCustomerCluster;
    }

    public String getLifecycle() {
        return mLifecycle;
    }

    public String getGatewayName() {
        return mGatewayName;
    }

    public int getRecurrence() {
        return mRecurrence;
    }

    public String getRecurrenceType() {
        return mRecurrenceType;
    }

    public String getPlanPaymentMethod() {
        return mPlanPaymentMethod;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getPlanCurrency() {
        return mPlanCurrency;
    }

    public boolean getAutoRenew() {
        return mAutoRenew;
    }

    /**
     * Returns the stored Date itself, and Date is mutable, so changing the returned object changes
     * this subscription's expiry too.
     */
    public Date getExpireDate() {
        return mExpireDate;
    }

    public String getCreditCardExpireDate() {
        return mCreditCardExpireDate;
    }

    @Override
    public String toString() {
        return "CustomerSubscription{" +
               "mId=" + mId +
               ",mPlanId=" + mPlanId +
               ",mPlanName=" + mPlanName +
               ",mCustomerCluster=" + mCustomerCluster +
               ",mLifecycle=" + mLifecycle +
               ",mGatewayName=" + mGatewayName +
               ",mRecurrence=" + mRecurrence +
               ",mRecurrenceType=" + mRecurrenceType +
               ",mPlanPaymentMethod=" + mPlanPaymentMethod +
               ",mPrice=" + mPrice +
               ",mPlanCurrency=" + mPlanCurrency +
               ",mAutoRenew=" + mAutoRenew +
               ",mExpireDate=" + mExpireDate +
               ",mCreditCardExpireDate=" + mCreditCardExpireDate +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomerSubscription> CREATOR = new Parcelable.Creator<CustomerSubscription>() {
        @Override
        public CustomerSubscription createFromParcel(Parcel source) {
            return new CustomerSubscription(source);
        }

        @Override
        public CustomerSubscription[] newArray(int size) {
            return new CustomerSubscription[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CustomerSubscription(Parcel source) {
        mId = source.readLong();
        mPlanId = source.readLong();
        mPlanName = source.readString();
        mCustomerCluster = source.readString();
        mLifecycle = source.readString();
        mGatewayName = source.readString();
        mRecurrence = source.readInt();
        mRecurrenceType = source.readString();
        mPlanPaymentMethod = source.readString();
        // readDouble must follow the two string reads exactly as writeDouble follows writeString
        // in writeToParcel; reading an int or a long here would shift every later field.
        mPrice = source.readDouble();
        mPlanCurrency = source.readString();
        // The flag travels as a byte: writeToParcel stores 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        mAutoRenew = source.readByte() != 0;
        // The Date is rebuilt from the parcelled milliseconds; for example, a value of 86400000
        // gives one day after the epoch.
        mExpireDate = new Date(source.readLong());
        mCreditCardExpireDate = source.readString();
    }

    /**
     * Dates are written as epoch milliseconds and must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mPlanId);
        dest.writeString(mPlanName);
        dest.writeString(mCustomerCluster);
        dest.writeString(mLifecycle);
        dest.writeString(mGatewayName);
        dest.writeInt(mRecurrence);
        dest.writeString(mRecurrenceType);
        dest.writeString(mPlanPaymentMethod);
        dest.writeDouble(mPrice);
        dest.writeString(mPlanCurrency);
        // The explicit byte cast keeps the flag at one byte, matching the readByte in the Parcel
        // constructor.
        dest.writeByte((byte) (mAutoRenew ? 1 : 0));
        dest.writeLong(mExpireDate.getTime());
        dest.writeString(mCreditCardExpireDate);
    }

}
