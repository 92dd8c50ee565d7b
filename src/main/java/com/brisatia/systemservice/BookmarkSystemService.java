/*
 * Static native calls that sync bookmarks. add sends one LocalBookmark, and remove sends one and
 * reports the outcome in a BookmarkSystemServiceRemoveData. updateAll works per catalog and takes
 * its id, a catalog type string and a token. Only remove gives the caller a response to inspect,
 * since add and updateAll return nothing. CppProxy wraps a nonzero native reference.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalBookmark;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native bookmark sync with the server; the local copies live in BookmarkRepository.
 */
public abstract class BookmarkSystemService {

    public static native void add(LocalBookmark pLocalBookmark);

    public static native BookmarkSystemServiceRemoveData remove(LocalBookmark pLocalBookmark);

    public static native void updateAll(long pCatalogId, String pCatalogType, String pToken);

    public static final class CppProxy extends BookmarkSystemService {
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
