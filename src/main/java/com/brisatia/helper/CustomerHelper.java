package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Customer;
import com.brisatia.domain.Product;
import com.brisatia.domain.RadioChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Exposes customer session and subscription queries as static native methods, so every call
 * crosses JNI into native code and no Java logic runs here. The three on* methods notify native
 * code of login, logout and customer data changes; the others read back login state, the token,
 * subscription status and whether dialogs or content may be shown. The nested CppProxy only wraps
 * a nonzero native pointer.
 */
public abstract class CustomerHelper {
    public static native void onCustomerLogin(Customer pCustomer);

    public static native void onCustomerLogout();

    public static native void onCustomerDataChanged(Customer pCustomer);

    public static native String getToken();

    public static native boolean isLogged();

    public static native boolean hasSubscription();

    public static native long getSubscriptionId();

    public static native boolean subscriptionActive();

    public static native boolean subscriptionExpired();

    public static native boolean subscriptionCanceled();

    public static native boolean needUpdateEmail(boolean pForced);

    /**
     * Takes the product itself rather than an id, so the whole object is marshalled across JNI on
     * each call.
     */
    public static native boolean needUsePreview(Product pProduct);

    public static native boolean canAccessRadioChannel(RadioChannel pRadioChannel);

    public static native boolean canAccessNewsItem();

    public static native String getCustomerType();

    public static native String getAccessPackageData();

    public static native boolean canShowRatingDialog();

    public static native boolean canShowNpsDialog();

    public static native boolean canShowSubscriptionDialog();

    public static final class CppProxy extends CustomerHelper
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
