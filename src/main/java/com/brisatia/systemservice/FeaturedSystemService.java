/*
 * Offers one static native query that takes a page layout id and a remote config file version
 * string and returns a FeaturedSystemServiceGetDataByIdData. The nested CppProxy wraps a native
 * pointer for djinni.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native featured page queries.
 */
public abstract class FeaturedSystemService {

    public static native FeaturedSystemServiceGetDataByIdData getDataById(long pPageLayoutId,
                                                                          String pRemoteConfigFileVersion);

    public static final class CppProxy extends FeaturedSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Checks the pointer first so a zero value throws and never reaches
            // NativeObjectManager.register.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
