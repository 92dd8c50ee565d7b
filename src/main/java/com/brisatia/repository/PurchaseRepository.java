/*
 * Static native store for purchases. insert returns a long, findAllNotUploaded lists pending
 * records, setUploadedById marks one, and findByOrderId looks one up by its order string.
 * setUploadedById is keyed by the local long id, not the order string, so an upload pass needs the
 * local id of each record it marks. truncate is a separate native call with no arguments. CppProxy
 * wraps a nonzero native reference.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Purchase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native-backed store of in-app purchases waiting for upload; findByOrderId returns an empty
 * record (id 0) when none matches.
 */
public abstract class PurchaseRepository {

    public static native void truncate();

    public static native long insert(Purchase pPurchase);

    public static native ArrayList<Purchase> findAllNotUploaded();

    public static native Purchase findByOrderId(String pOrderId);

    public static native void setUploadedById(long pLocalId, boolean pUploaded);

    public static final class CppProxy extends PurchaseRepository {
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
