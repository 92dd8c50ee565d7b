/*
 * Carries one customer's account data (ids, profile strings, subscription state, access packages,
 * licenses, counters and two dates) in final fields, as an Android Parcelable. An instance is
 * built either from all thirty values at once or by reading a Parcel, and writeToParcel emits the
 * fields in exactly the order the Parcel constructor consumes them. Nested CustomerSubscription,
 * AccessPackage and CustomerLoginAdditionalData values are written inline through their own
 * writeToParcel and read back through their Parcel constructors, so their layouts are part of this
 * one. Getters return the stored references, lists included, without copying.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public final class Customer implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild a Customer from bytes that writeToParcel produced,
     * and newArray to allocate a typed array of the given size whose slots all start null.
     */
    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override // android.os.Parcelable.Creator
        public Customer createFromParcel(Parcel parcel) {
            return new Customer(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
    final long mCustomerId;
    final String mMarketplace;
    final long mMarketplaceId;
    final String mNickname;
    final String mName;
    final String mEmail;
    final String mFacebookId;
    /**
     * Boolean fields travel through the Parcel as one byte each, 1 for true and 0 for false.
     */
    final boolean mHasSubscription;
    final String mSubscriptionCaption;
    final String mCancelInstructions;
    final String mToken;
    final CustomerSubscription mSubscription;
    final boolean mHasPlanChange;
    final boolean mHasPurchasedLicenses;
    /**
     * List fields hold the exact list passed to the constructor, and their getters return that
     * same list, so a change made through a getter is seen by every holder of this Customer.
     */
    final ArrayList<Long> mPurchasedLicenses;
    final boolean mHasApple;
    final boolean mHasGoogle;
    final AccessPackage mConsolidatedAccessPackage;
    final ArrayList<AccessPackage> mAccessPackages;
    final CustomerLoginAdditionalData mLoginAdditionalData;
    final String mGender;
    final int mTotalSubscriptions;
    final int mTotalBillings;
    final int mTotalPayments;
    final ArrayList<CustomerSubscriptionLtv> mLtv;
    /**
     * Dates are kept as java.util.Date and travel through the Parcel as epoch milliseconds.
     */
    final Date mRegisterDate;
    final ArrayList<SubscriptionAddon> mBundleDigitalLicenses;
    final boolean mHasLicenses;
    final ArrayList<License> mLicenses;
    final Date mCreatedAt;

    /**
     * Assigns each argument straight to its field with no checks or copies. Any caller that later
     * calls writeToParcel must pass non-null subscription, consolidatedAccessPackage,
     * loginAdditionalData, registerDate and createdAt, because writeToParcel dereferences all
     * five.
     */
    public Customer(long customerId, String marketplace, long marketplaceId, String nickname, String name, String email, String facebookId, boolean hasSubscription, String subscriptionCaption, String cancelInstructions, String token, CustomerSubscription subscription, boolean hasPlanChange, boolean hasPurchasedLicenses, ArrayList<Long> purchasedLicenses, boolean hasApple, boolean hasGoogle, AccessPackage consolidatedAccessPackage, ArrayList<AccessPackage> accessPackages, CustomerLoginAdditionalData loginAdditionalData, String gender, int totalSubscriptions, int totalBillings, int totalPayments, ArrayList<CustomerSubscriptionLtv> ltv, Date registerDate, ArrayList<SubscriptionAddon> bundleDigitalLicenses, boolean hasLicenses, ArrayList<License> licenses, Date createdAt) {
        this.mCustomerId = customerId;
        this.mMarketplace = marketplace;
        this.mMarketplaceId = marketplaceId;
        this.mNickname = nickname;
        this.mName = name;
        this.mEmail = email;
        this.mFacebookId = facebookId;
        this.mHasSubscription = hasSubscription;
        this.mSubscriptionCaption = subscriptionCaption;
        this.mCancelInstructions = cancelInstructions;
        this.mToken = token;
        this.mSubscription = subscription;
        this.mHasPlanChange = hasPlanChange;
        this.mHasPurchasedLicenses = hasPurchasedLicenses;
        this.mPurchasedLicenses = purchasedLicenses;
        this.mHasApple = hasApple;
        this.mHasGoogle = hasGoogle;
        this.mConsolidatedAccessPackage = consolidatedAccessPackage;
        this.mAccessPackages = accessPackages;
        this.mLoginAdditionalData = loginAdditionalData;
        this.mGender = gender;
        this.mTotalSubscriptions = totalSubscriptions;
        this.mTotalBillings = totalBillings;
        this.mTotalPayments = totalPayments;
        this.mLtv = ltv;
        this.mRegisterDate = registerDate;
        this.mBundleDigitalLicenses = bundleDigitalLicenses;
        this.mHasLicenses = hasLicenses;
        this.mLicenses = licenses;
        this.mCreatedAt = createdAt;
    }

    public final long getCustomerId() {
        return this.mCustomerId;
    }

    public final String getMarketplace() {
        return this.mMarketplace;
    }

    public final long getMarketplaceId() {
        return this.mMarketplaceId;
    }

    public final String getNickname() {
        return this.mNickname;
    }

    public final String getName() {
        return this.mName;
    }

    public final String getEmail() {
        return this.mEmail;
    }

    public final String getFacebookId() {
        return this.mFacebookId;
    }

    public final boolean getHasSubscription() {
        return this.mHasSubscription;
    }

    public final String getSubscriptionCaption() {
        return this.mSubscriptionCaption;
    }

    public final String getCancelInstructions() {
        return this.mCancelInstructions;
    }

    public final String getToken() {
        return this.mToken;
    }

    public final CustomerSubscription getSubscription() {
        return this.mSubscription;
    }

    public final boolean getHasPlanChange() {
        return this.mHasPlanChange;
    }

    public final boolean getHasPurchasedLicenses() {
        return this.mHasPurchasedLicenses;
    }

    /**
     * Returns the live list; for a Customer rebuilt from a Parcel this is the fresh ArrayList that
     * readList filled.
     */
    public final ArrayList<Long> getPurchasedLicenses() {
        return this.mPurchasedLicenses;
    }

    public final boolean getHasApple() {
        return this.mHasApple;
    }

    public final boolean getHasGoogle() {
        return this.mHasGoogle;
    }

    public final AccessPackage getConsolidatedAccessPackage() {
        return this.mConsolidatedAccessPackage;
    }

    public final ArrayList<AccessPackage> getAccessPackages() {
        return this.mAccessPackages;
    }

    public final CustomerLoginAdditionalData getLoginAdditionalData() {
        return this.mLoginAdditionalData;
    }

    public final String getGender() {
        return this.mGender;
    }

    public final int getTotalSubscriptions() {
        return this.mTotalSubscriptions;
    }

    public final int getTotalBillings() {
        return this.mTotalBillings;
    }

    public final int getTotalPayments() {
        return this.mTotalPayments;
    }

    public final ArrayList<CustomerSubscriptionLtv> getLtv() {
        return this.mLtv;
    }

    public final Date getRegisterDate() {
        return this.mRegisterDate;
    }

    public final ArrayList<SubscriptionAddon> getBundleDigitalLicenses() {
        return this.mBundleDigitalLicenses;
    }

    public final boolean getHasLicenses() {
        return this.mHasLicenses;
    }

    public final ArrayList<License> getLicenses() {
        return this.mLicenses;
    }

    public final Date getCreatedAt() {
        return this.mCreatedAt;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; nested objects and lists render through
        // their own toString, and null references print as the text null.
        return "Customer{mCustomerId=" + this.mCustomerId + ",mMarketplace=" + this.mMarketplace + ",mMarketplaceId=" + this.mMarketplaceId + ",mNickname=" + this.mNickname + ",mName=" + this.mName + ",mEmail=" + this.mEmail + ",mFacebookId=" + this.mFacebookId + ",mHasSubscription=" + this.mHasSubscription + ",mSubscriptionCaption=" + this.mSubscriptionCaption + ",mCancelInstructions=" + this.mCancelInstructions + ",mToken=" + this.mToken + ",mSubscription=" + this.mSubscription + ",mHasPlanChange=" + this.mHasPlanChange + ",mHasPurchasedLicenses=" + this.mHasPurchasedLicenses + ",mPurchasedLicenses=" + this.mPurchasedLicenses + ",mHasApple=" + this.mHasApple + ",mHasGoogle=" + this.mHasGoogle + ",mConsolidatedAccessPackage=" + this.mConsolidatedAccessPackage + ",mAccessPackages=" + this.mAccessPackages + ",mLoginAdditionalData=" + this.mLoginAdditionalData + ",mGender=" + this.mGender + ",mTotalSubscriptions=" + this.mTotalSubscriptions + ",mTotalBillings=" + this.mTotalBillings + ",mTotalPayments=" + this.mTotalPayments + ",mLtv=" + this.mLtv + ",mRegisterDate=" + this.mRegisterDate + ",mBundleDigitalLicenses=" + this.mBundleDigitalLicenses + ",mHasLicenses=" + this.mHasLicenses + ",mLicenses=" + this.mLicenses + ",mCreatedAt=" + this.mCreatedAt + "}";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field must change both methods together, or every later read takes bytes meant for another
     * field.
     */
    public Customer(Parcel parcel) {
        this.mCustomerId = parcel.readLong();
        this.mMarketplace = parcel.readString();
        this.mMarketplaceId = parcel.readLong();
        this.mNickname = parcel.readString();
        this.mName = parcel.readString();
        this.mEmail = parcel.readString();
        this.mFacebookId = parcel.readString();
        // A byte of 0 means false and any other value means true; writeToParcel writes only 1 or
        // 0.
        this.mHasSubscription = parcel.readByte() != 0;
        this.mSubscriptionCaption = parcel.readString();
        this.mCancelInstructions = parcel.readString();
        this.mToken = parcel.readString();
        // The nested subscription is read inline with no type marker, consuming exactly the bytes
        // its own writeToParcel produced at this point.
        this.mSubscription = new CustomerSubscription(parcel);
        this.mHasPlanChange = parcel.readByte() != 0;
        this.mHasPurchasedLicenses = parcel.readByte() != 0;
        // readList appends into the list it is given, so a fresh empty ArrayList is created first;
        // the class loader resolves the element types that writeList recorded.
        this.mPurchasedLicenses = new ArrayList<>();
        parcel.readList(this.mPurchasedLicenses, getClass().getClassLoader());
        this.mHasApple = parcel.readByte() != 0;
        this.mHasGoogle = parcel.readByte() != 0;
        this.mConsolidatedAccessPackage = new AccessPackage(parcel);
        this.mAccessPackages = new ArrayList<>();
        parcel.readList(this.mAccessPackages, getClass().getClassLoader());
        this.mLoginAdditionalData = new CustomerLoginAdditionalData(parcel);
        this.mGender = parcel.readString();
        this.mTotalSubscriptions = parcel.readInt();
        this.mTotalBillings = parcel.readInt();
        this.mTotalPayments = parcel.readInt();
        this.mLtv = new ArrayList<>();
        parcel.readList(this.mLtv, getClass().getClassLoader());
        // The long is epoch milliseconds from getTime, e.g. a stored 1500 rebuilds a Date 1.5
        // seconds after the epoch.
        this.mRegisterDate = new Date(parcel.readLong());
        this.mBundleDigitalLicenses = new ArrayList<>();
        parcel.readList(this.mBundleDigitalLicenses, getClass().getClassLoader());
        this.mHasLicenses = parcel.readByte() != 0;
        this.mLicenses = new ArrayList<>();
        parcel.readList(this.mLicenses, getClass().getClassLoader());
        this.mCreatedAt = new Date(parcel.readLong());
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.mCustomerId);
        parcel.writeString(this.mMarketplace);
        parcel.writeLong(this.mMarketplaceId);
        parcel.writeString(this.mNickname);
        parcel.writeString(this.mName);
        parcel.writeString(this.mEmail);
        parcel.writeString(this.mFacebookId);
        // true writes 1 and false writes 0, so mHasSubscription=true goes out as byte 1 and reads
        // back as 1 != 0, which is true.
        parcel.writeByte(this.mHasSubscription ? (byte) 1 : 0);
        parcel.writeString(this.mSubscriptionCaption);
        parcel.writeString(this.mCancelInstructions);
        parcel.writeString(this.mToken);
        // Written inline rather than through writeParcelable, so no class name precedes it and the
        // reader must already know its type; mSubscription must be non-null here.
        this.mSubscription.writeToParcel(parcel, flags);
        parcel.writeByte(this.mHasPlanChange ? (byte) 1 : 0);
        parcel.writeByte(this.mHasPurchasedLicenses ? (byte) 1 : 0);
        // writeList tags each element with its type, so readList can rebuild Long or Parcelable
        // elements.
        parcel.writeList(this.mPurchasedLicenses);
        parcel.writeByte(this.mHasApple ? (byte) 1 : 0);
        parcel.writeByte(this.mHasGoogle ? (byte) 1 : 0);
        this.mConsolidatedAccessPackage.writeToParcel(parcel, flags);
        parcel.writeList(this.mAccessPackages);
        this.mLoginAdditionalData.writeToParcel(parcel, flags);
        parcel.writeString(this.mGender);
        parcel.writeInt(this.mTotalSubscriptions);
        parcel.writeInt(this.mTotalBillings);
        parcel.writeInt(this.mTotalPayments);
        parcel.writeList(this.mLtv);
        // getTime gives epoch milliseconds; mRegisterDate must be non-null here, as must
        // mCreatedAt below.
        parcel.writeLong(this.mRegisterDate.getTime());
        parcel.writeList(this.mBundleDigitalLicenses);
        parcel.writeByte(this.mHasLicenses ? (byte) 1 : 0);
        parcel.writeList(this.mLicenses);
        parcel.writeLong(this.mCreatedAt.getTime());
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
