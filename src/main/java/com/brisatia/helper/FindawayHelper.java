/*
 * Static JNI calls that derive two numbers for a ProductChapter, plus a CppProxy that binds a
 * native pointer and registers it with NativeObjectManager.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ProductChapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every method is static native. The numbers are returned as decimal text, which callers convert
 * with toInt().
 */
public abstract class FindawayHelper {
    /**
     * Each call crosses into native code with the chapter; no result is kept on the Java side, so
     * repeated calls redo the work.
     */
    public static native String getPartNumber(ProductChapter pProductChapter);

    public static native String getChapterNumber(ProductChapter pProductChapter);

    public static final class CppProxy extends FindawayHelper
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
         * Static and given the raw reference, so it can release the native object without a proxy
         * instance.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
