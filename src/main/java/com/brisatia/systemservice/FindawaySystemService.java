/*
 * Declares two static native calls, getSession and getLicence, each taking a token string and a
 * pStore flag and returning its own result holder. getSession also takes a pRenew flag and its
 * holder carries a session string; getLicence takes a catalog id and its holder carries a
 * FindawayLicence.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native Findaway session and licence requests; getLicence stores the licence, which callers read
 * back through FindawayLicenceRepository.
 */
public abstract class FindawaySystemService {

    public static native FindawaySystemServiceGetSessionData getSession(boolean pRenew,
                                                                        String pToken,
                                                                        boolean pStore);

    public static native FindawaySystemServiceGetLicenceData getLicence(long pCatalogId,
                                                                        String pToken,
                                                                        boolean pStore);

    public static final class CppProxy extends FindawaySystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero pointer throws before the field is set, so NativeObjectManager never sees it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Hands this proxy and its pointer to djinni's NativeObjectManager, which ties the
            // native object's cleanup through nativeDestroy to this proxy's lifetime.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
