package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Customer;
import com.brisatia.domain.LastProduct;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads and writes app-wide stored values through static native methods, with no Java state. The
 * first group tracks named events: plain, per-day and per-session checks, expirations in seconds
 * and counts, each with single-name and remove-all variants. The customer, marketplace and last
 * product each have a getter, a setter and an argument-free store call; the rest are get/set pairs
 * for preferences, dialog timestamps, push tokens and flags.
 */
public abstract class SharedDataHelper {
    public static native boolean hasEventCheck(String pEventName);

    public static native void eventCheckRemove(String pEventName);

    public static native void eventCheckRemoveAll();

    public static native boolean hasEventCheckByDay(String pEventName);

    public static native boolean hasEventCheckBySession(String pEventName);

    public static native void eventCheckByDayRemove(String pEventName);

    public static native void eventCheckByDayRemoveAll();

    public static native void eventCheckBySessionRemove(String pEventName);

    public static native void eventCheckBySessionRemoveAll();

    public static native boolean hasEventExpireByName(String pEventName);

    /**
     * The expiry is given as an int number of seconds and tied to the event name.
     */
    public static native void setEventExpireSecondsByName(String pEventName, int pSeconds);

    public static native void eventExpireRemove(String pEventName);

    public static native void eventExpireRemoveAll();

    public static native void eventCountRemove(String pEventName);

    public static native void eventCountRemoveAll();

    /**
     * Combines several conditions in one call: a seconds window plus flags for checking the day,
     * the session and non-expiry, all passed to native code.
     */
    public static native boolean getEventCheckExists(String pEventName, int pSeconds, boolean pCheckDay, boolean pCheckSession, boolean pCheckIfNotExpired);

    /**
     * Same kind of check as above, but the day is given as pDate rather than a seconds window.
     */
    public static native boolean getEventCheckExistsByDay(String pEventName, Date pDate, boolean pCheckSession, boolean pCheckIfNotExpired);

    public static native boolean getEventCheckExistsBySession(String pEventName, String pSession, boolean pCheckDay, boolean pCheckIfNotExpired);

    /**
     * Returns a long count for the day of pDate; pMaximum and pAutoIncrement are passed through,
     * so whether the call also bumps the count is decided natively by that flag.
     */
    public static native long getEventCountByDay(String pEventName, Date pDate, long pMaximum, boolean pCheckSession, boolean pAutoIncrement);

    public static native boolean getEventExpireHasExpiredByName(String pEventName);

    /**
     * Takes no argument, so it acts on customer data held natively, not on a value passed here.
     */
    public static native void storeCustomer();

    public static native Customer getCustomer();

    public static native void setCustomer(Customer pCustomer);

    public static native void storeMarketplace();

    public static native String getMarketplace();

    public static native void setMarketplace(String pMarketplace);

    public static native void storeLastProduct();

    public static native LastProduct getLastProduct();

    /**
     * Last-product data moves as a LastProduct object in both directions.
     */
    public static native void setLastProduct(LastProduct pLastProduct);

    public static native String getTheme();

    public static native void setTheme(String pTheme);

    public static native boolean getAutoPlayOnlyOnWifi();

    public static native void setAutoPlayOnlyOnWifi(boolean pAutoPlayOnlyOnWifi);

    public static native boolean getDownloadOnlyOnWifi();

    public static native void setDownloadOnlyOnWifi(boolean pDownloadOnlyOnWifi);

    public static native String getReaderSettings();

    public static native void setReaderSettings(String pReaderSettings);

    public static native float getPlayerSpeedValue();

    public static native void setPlayerSpeedValue(float pPlayerSpeedValue);

    public static native int getPlayerRewindTime();

    public static native void setPlayerRewindTime(int pPlayerRewindTime);

    /**
     * Pairs with setPlayerFowardTime; both use the name spelled this way.
     */
    public static native int getPlayerFowardTime();

    public static native void setPlayerFowardTime(int pPlayerFowardTime);

    public static native float getNewsDetailsFontSize();

    public static native void setNewsDetailsFontSize(float pNewsDetailsFontSize);

    public static native boolean getIsFirstNewsOpen();

    public static native void setIsFirstNewsOpen(boolean pIsFirstNewsOpen);

    public static native boolean getConsumedFirstNews();

    /**
     * Takes no argument and there is no call here to reset the flag, so through this class it can
     * only be set.
     */
    public static native void setConsumedFirstNews();

    public static native boolean getConsumedFirstChapterOfCatalogType(String pCatalogType);

    /**
     * Takes the catalog type string, matching the getter, so the flag is looked up by type.
     */
    public static native void setConsumedFirstChapterOfCatalogType(String pCatalogType);

    /**
     * Dialog timestamps cross JNI as Date objects.
     */
    public static native Date getRatingDialogOpenedAt();

    public static native void setRatingDialogOpenedAt(Date pRatingDialogOpenedAt);

    public static native boolean getRatingDialogFinished();

    public static native void setRatingDialogFinished(boolean pRatingDialogFinished);

    public static native Date getSubscriptionDialogOpenedAt();

    public static native void setSubscriptionDialogOpenedAt(Date pSubscriptionDialogOpenedAt);

    public static native void setCollectedInstallReferrer(boolean pCollectedInstallReferrer);

    public static native boolean getCollectedInstallReferrer();

    /**
     * This token and the one from getPushNotificationToken are kept through separate get/set
     * pairs.
     */
    public static native String getFirebasePushNotificationToken();

    public static native void setFirebasePushNotificationToken(String pPushNotificationToken);

    public static native String getPushNotificationToken();

    public static native void setPushNotificationToken(String pPushNotificationToken);

    public static native boolean getStartOnKidsMode();

    public static native void setStartOnKidsMode(boolean pStartOnKidsMode);

    public static native boolean getPushNotificationSent();

    public static native void setPushNotificationSent(boolean pPushNotificationSent);

    public static native String getFindawaySession();

    public static native void setFindawaySession(String pFindawaySession);

    public static native String getRestoreMarketplaceId();

    public static native void setRestoreMarketplaceId(String pRestoreMarketplaceId);

    public static native boolean getUpdateEmailSkip();

    public static native void setUpdateEmailSkip(boolean pUpdateEmailSkip);

    /**
     * Wraps a native pointer, rejecting zero with a RuntimeException before registering it.
     */
    public static final class CppProxy extends SharedDataHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }
        public static native void nativeDestroy(long nativeRef);
    }
}
