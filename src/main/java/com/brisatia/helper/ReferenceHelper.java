/*
 * Static JNI calls that turn a URL into ReferenceAction and ReferenceUtm records, alongside a
 * CppProxy that holds a registered native pointer.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ReferenceAction;
import com.brisatia.domain.ReferenceUtm;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every method is static native. Both parse the query of a URL and never return null: absent
 * values come back as empty strings.
 */
public abstract class ReferenceHelper {
    /**
     * Parsing happens in native code; the Java side passes the URL through without checking it for
     * null or format.
     */
    public static native ReferenceAction getReferenceActionByUrl(String pUrl);

    public static native ReferenceUtm getReferenceUtmByUrl(String pUrl);

    public static final class CppProxy extends ReferenceHelper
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
         * Takes the raw native reference rather than a proxy, so a native object can be freed
         * without a live Java instance.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
