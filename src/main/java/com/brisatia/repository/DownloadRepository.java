/*
 * Exposes the native download store as static calls. insert returns a long, and the two finders
 * look up a Download either by catalog and chapter id or by news item id. The nested CppProxy only
 * wraps a nonzero native reference and registers it with NativeObjectManager.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Download;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native-backed store of downloaded files; the finders return an empty record (id 0) when nothing
 * matches.
 */
public abstract class DownloadRepository {

    public static native long insert(Download pDownload);

    public static native Download findByCatalogIdAndChapterId(long pCatalogId, long pChapterId);

    public static native Download findByNewsItemId(long pNewsItemId);

    public static final class CppProxy extends DownloadRepository {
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
