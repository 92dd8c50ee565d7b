package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Product;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds and classifies Product objects through static native methods: create returns a new
 * Product, createFromLastProduct takes no argument so its source lives on the native side, and the
 * is and get methods inspect a given Product or map a catalog type string to a content type.
 */
public abstract class ProductHelper {
    public static native Product create();

    public static native Product createFromLastProduct();

    public static native boolean isAllowed(Product pProduct);

    public static native boolean isPodcastType(Product pProduct);

    public static native boolean isActionsType(Product pProduct);

    public static native String getProductMediaType(Product pProduct);

    /**
     * Works on strings only, with no Product needed.
     */
    public static native String getContentTypeFromCatalogType(String pCatalogType);

    public static final class CppProxy extends ProductHelper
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
