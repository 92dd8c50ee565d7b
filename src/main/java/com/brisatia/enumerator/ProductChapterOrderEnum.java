package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the two chapter sort directions as string constants, with a nested proxy that wraps a
 * nonzero native pointer.
 */
public abstract class ProductChapterOrderEnum {
    /**
     * Values are the short forms "asc" and "desc", not the constant names, so compare against
     * those strings.
     */
    public static final String ASCENDING = "asc";

    public static final String DESCENDING = "desc";

    public static final class CppProxy extends ProductChapterOrderEnum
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
