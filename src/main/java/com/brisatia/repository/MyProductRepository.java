/*
 * Static native queries over the customer's products, each identified by the pair of catalog id
 * and list id: a fetch that includes the product, a presence test, and a search that takes a
 * MyProductSearchOptions value and returns a list. A caller can test with hasByCatalogIdAndListId
 * before fetching. CppProxy holds a nonzero native reference registered with NativeObjectManager.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyProduct;
import com.brisatia.domain.MyProductSearchOptions;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native-backed store of the customer's products, keyed by catalog id and list id.
 */
public abstract class MyProductRepository {

    public static native MyProduct findWithProductByCatalogIdAndListId(long pCatalogId,
                                                                       long pListId);

    public static native boolean hasByCatalogIdAndListId(long pCatalogId, long pListId);

    public static native ArrayList<MyProduct> search(MyProductSearchOptions pMyProductSearchOptions);

    public static final class CppProxy extends MyProductRepository {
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
