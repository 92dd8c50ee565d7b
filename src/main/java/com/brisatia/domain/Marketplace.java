/*
 * Immutable description of the active marketplace: two identifiers, a help page address, a
 * language-keyed image value and one boolean per feature it turns on. Everything is set once by a
 * nineteen-argument constructor whose last fifteen parameters are all booleans, so a caller that
 * swaps two of them still compiles but switches on the wrong features. It is not Parcelable; the
 * getters return the stored values and toString lists every field for logging.
 */
package com.brisatia.domain;

/**
 * Active marketplace and the features it enables. marketplaceId is the short code (for
 * example "mx"); remoteId is the server-side numeric id.
 */
public final class Marketplace {
    /**
     * Two ids coexist, this string code and the numeric mRemoteId; nothing here links them, so
     * both must be taken from the same source.
     */
    final String mMarketplaceId;
    final long mRemoteId;
    final String mFaqUrl;
    /**
     * Held as one string; this class does no per-language lookup itself.
     */
    final String mImageResourceByLanguage;
    /**
     * The login and subscription flags below are independent of each other, so any combination,
     * including all false, can be represented.
     */
    final boolean mHasKidsMode;
    final boolean mHasFacebookLogin;
    final boolean mHasGoogleLogin;
    final boolean mHasGoogleSubscription;
    final boolean mHasVoucherSubscription;
    /**
     * Content flags for the news and radio sections, independent of the featured-section flags
     * that follow.
     */
    final boolean mHasNewsContent;
    final boolean mHasRadioContent;
    /**
     * The eight mHasFeatured flags are separate switches for featured sections; none implies
     * another, so home can be off while a type-specific section is on.
     */
    final boolean mHasFeaturedHome;
    final boolean mHasFeaturedGeneral;
    final boolean mHasFeaturedAudiobook;
    final boolean mHasFeaturedUplay;
    final boolean mHasFeaturedPodcast;
    final boolean mHasFeaturedAbridgment;
    final boolean mHasFeaturedEbook;
    final boolean mHasFeaturedNewsstand;

    /**
     * Arguments must come in the same order as the fields they fill; when adding a flag, insert
     * the parameter, the assignment, the getter and the toString entry in matching places and
     * check every call site.
     */
    public Marketplace(String marketplaceId,
                       long remoteId,
                       String faqUrl,
                       String imageResourceByLanguage,
                       boolean hasKidsMode,
                       boolean hasFacebookLogin,
                       boolean hasGoogleLogin,
                       boolean hasGoogleSubscription,
                       boolean hasVoucherSubscription,
                       boolean hasNewsContent,
                       boolean hasRadioContent,
                       boolean hasFeaturedHome,
                       boolean hasFeaturedGeneral,
                       boolean hasFeaturedAudiobook,
                       boolean hasFeaturedUplay,
                       boolean hasFeaturedPodcast,
                       boolean hasFeaturedAbridgment,
                       boolean hasFeaturedEbook,
                       boolean hasFeaturedNewsstand) {
        mMarketplaceId = marketplaceId;
        mRemoteId = remoteId;
        mFaqUrl = faqUrl;
        mImageResourceByLanguage = imageResourceByLanguage;
        mHasKidsMode = hasKidsMode;
        mHasFacebookLogin = hasFacebookLogin;
        mHasGoogleLogin = hasGoogleLogin;
        mHasGoogleSubscription = hasGoogleSubscription;
        mHasVoucherSubscription = hasVoucherSubscription;
        mHasNewsContent = hasNewsContent;
        mHasRadioContent = hasRadioContent;
        mHasFeaturedHome = hasFeaturedHome;
        mHasFeaturedGeneral = hasFeaturedGeneral;
        mHasFeaturedAudiobook = hasFeaturedAudiobook;
        mHasFeaturedUplay = hasFeaturedUplay;
        mHasFeaturedPodcast = hasFeaturedPodcast;
        mHasFeaturedAbridgment = hasFeaturedAbridgment;
        mHasFeaturedEbook = hasFeaturedEbook;
        mHasFeaturedNewsstand = hasFeaturedNewsstand;
    }

    public String getMarketplaceId() {
        return mMarketplaceId;
    }

    public long getRemoteId() {
        return mRemoteId;
    }

    public String getFaqUrl() {
        return mFaqUrl;
    }

    public String getImageResourceByLanguage() {
        return mImageResourceByLanguage;
    }

    public boolean getHasKidsMode() {
        return mHasKidsMode;
    }

    public boolean getHasFacebookLogin() {
        return mHasFacebookLogin;
    }

    public boolean getHasGoogleLogin() {
        return mHasGoogleLogin;
    }

    public boolean getHasGoogleSubscription() {
        return mHasGoogleSubscription;
    }

    public boolean getHasVoucherSubscription() {
        return mHasVoucherSubscription;
    }

    public boolean getHasNewsContent() {
        return mHasNewsContent;
    }

    public boolean getHasRadioContent() {
        return mHasRadioContent;
    }

    public boolean getHasFeaturedHome() {
        return mHasFeaturedHome;
    }

    public boolean getHasFeaturedGeneral() {
        return mHasFeaturedGeneral;
    }

    public boolean getHasFeaturedAudiobook() {
        return mHasFeaturedAudiobook;
    }

    public boolean getHasFeaturedUplay() {
        return mHasFeaturedUplay;
    }

    public boolean getHasFeaturedPodcast() {
        return mHasFeaturedPodcast;
    }

    public boolean getHasFeaturedAbridgment() {
        return mHasFeaturedAbridgment;
    }

    public boolean getHasFeaturedEbook() {
        return mHasFeaturedEbook;
    }

    public boolean getHasFeaturedNewsstand() {
        return mHasFeaturedNewsstand;
    }

    /**
     * Concatenates every field, so the output grows with each added flag; the format is for
     * reading, not for parsing.
     */
    @Override
    public String toString() {
        return "Marketplace{" +
               "mMarketplaceId=" + mMarketplaceId +
               ",mRemoteId=" + mRemoteId +
               ",mFaqUrl=" + mFaqUrl +
               ",mImageResourceByLanguage=" + mImageResourceByLanguage +
               ",mHasKidsMode=" + mHasKidsMode +
               ",mHasFacebookLogin=" + mHasFacebookLogin +
               ",mHasGoogleLogin=" + mHasGoogleLogin +
               ",mHasGoogleSubscription=" + mHasGoogleSubscription +
               ",mHasVoucherSubscription=" + mHasVoucherSubscription +
               ",mHasNewsContent=" + mHasNewsContent +
               ",mHasRadioContent=" + mHasRadioContent +
               ",mHasFeaturedHome=" + mHasFeaturedHome +
               ",mHasFeaturedGeneral=" + mHasFeaturedGeneral +
               ",mHasFeaturedAudiobook=" + mHasFeaturedAudiobook +
               ",mHasFeaturedUplay=" + mHasFeaturedUplay +
               ",mHasFeaturedPodcast=" + mHasFeaturedPodcast +
               ",mHasFeaturedAbridgment=" + mHasFeaturedAbridgment +
               ",mHasFeaturedEbook=" + mHasFeaturedEbook +
               ",mHasFeaturedNewsstand=" + mHasFeaturedNewsstand +
               "}";
    }

}
