/*
 * One static JNI call that builds a SearchItem from a type and text, plus a CppProxy wrapping a
 * registered native pointer.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.SearchItem;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every method is static native; it builds the search-history record without storing it.
 */
public abstract class SearchItemHelper {
    /**
     * Type and text reach native code unchanged, with no Java-side check of the type value.
     */
    public static native SearchItem createWithData(String pType, String pText);

    public static final class CppProxy extends SearchItemHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Rejects a zero native reference before storing it, then registers this proxy with
         * NativeObjectManager under that reference.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }
        /**
         * Static and taking the raw reference, so the release does not depend on a Java proxy
         * still existing.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
