/*
 * Offers one static native lookup of a licence record by catalog id. Callers tell a miss from a
 * hit by the id of the returned record, not by null. CppProxy wraps a nonzero native reference
 * registered with NativeObjectManager and forwards nothing.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.FindawayLicence;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native-backed store of Findaway licences; findByCatalogId returns an empty record (id 0) when
 * none is stored.
 */
public abstract class FindawayLicenceRepository {

    public static native FindawayLicence findByCatalogId(long pCatalogId);

    public static final class CppProxy extends FindawayLicenceRepository {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
