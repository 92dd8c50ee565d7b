package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Defines string codes for download eligibility outcomes, including NONE for no reason and codes
 * for not logged, disallowed product type or engine, and unauthorized; they are Strings, so
 * compare them with equals().
 */
public abstract class CanDownloadReasonEnum {
    public static final String NONE = "";

    public static final String NOT_LOGGED = "not-logged";

    public static final String PRODUCT_TYPE_NOT_ALLOWED = "product-type-not-allowed";

    public static final String PRODUCT_ENGINE_NOT_ALLOWED = "product-engine-not-allowed";

    public static final String UNAUTHORIZED = "unauthorized";

    public static final class CppProxy extends CanDownloadReasonEnum
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef)
        {
            // A zero pointer is rejected before registration, so every proxy holds a nonzero
            // native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }
        public static native void nativeDestroy(long nativeRef);
    }
}
