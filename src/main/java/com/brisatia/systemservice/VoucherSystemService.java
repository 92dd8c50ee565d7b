/*
 * Checks and redeems voucher codes through two static native calls: check takes only the code,
 * while use also takes a subscription plan id and a customer id as longs.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native voucher check and redemption.
 */
public abstract class VoucherSystemService {

    public static native VoucherSystemServiceCheckData check(String pCode);

    public static native VoucherSystemServiceUseData use(String pCode,
                                                         long pSubscriptionPlanId,
                                                         long pCustomerId);

    public static final class CppProxy extends VoucherSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Refuses a zero reference before storing it, then registers the proxy with
            // NativeObjectManager under that reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
