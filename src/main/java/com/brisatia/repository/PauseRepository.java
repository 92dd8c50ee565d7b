/*
 * Static native store for LocalPause records: add saves one, findByCatalogId reads one back, and
 * findAllNotUploaded collects those still waiting for upload. add returns nothing, unlike the
 * insert calls of the other repositories, so no local id comes back to the caller. CppProxy wraps
 * a nonzero native reference registered with NativeObjectManager.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalPause;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native-backed store of local pauses; findByCatalogId returns an empty record (id 0) when none is
 * stored.
 */
public abstract class PauseRepository {

    public static native LocalPause findByCatalogId(long pCatalogId);

    public static native void add(LocalPause pLocalPause);

    /**
     * The stored pauses not yet uploaded to the server.
     */
    public static native ArrayList<LocalPause> findAllNotUploaded();


    public static final class CppProxy extends PauseRepository {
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
