/*
 * Passes Google in-app billing purchases to the native core through two static calls, one for a
 * single Purchase and one for a list, each taking an acknowledge flag and returning a holder that
 * carries only a Response.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Purchase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native upload of Google in-app billing purchases.
 */
public abstract class SubscriptionSystemService {

    public static native SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchase(Purchase pPurchase,
                                                                                                boolean pAcknowledge);

    /**
     * Takes the whole ArrayList in one call and also takes pToken, which the single-purchase call
     * does not.
     */
    public static native SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData recoveryGoogleIabPurchaseList(ArrayList<Purchase> pPurchaseList,
                                                                                                                  boolean pAcknowledge,
                                                                                                                  String pToken);

    public static final class CppProxy extends SubscriptionSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Zero is rejected before the field is assigned, so a proxy that is built never holds
            // a zero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
