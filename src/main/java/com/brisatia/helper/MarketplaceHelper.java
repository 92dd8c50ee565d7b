package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Marketplace;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides marketplace creation, lookup and URL configuration as static native methods. Each
 * set-base-URL method takes a base URL and the matching get method returns a URL, with all
 * handling done natively. Lookups take a remote marketplace id and return either the Marketplace
 * or its URL.
 */
public abstract class MarketplaceHelper {
    public static native Marketplace create();

    public static native void setMarketplaceBaseUrl(String pUrl);

    public static native void setMarketplaceNewsMediaBaseUrl(String pUrl);

    public static native void setMarketplaceMediaBaseUrl(String pUrl);

    public static native void setMarketplaceApiBaseUrl(String pUrl);

    public static native String getMarketplaceUrl();

    public static native String getMarketplaceNewsMediaUrl();

    public static native String getMarketplaceMediaUrl();

    public static native String getMarketplaceApiUrl();

    public static native Marketplace getMarketplaceByRemoteMarketplaceId(long pRemoteMarketplaceId);

    /**
     * Same remote-id lookup as the method above, but returns only the URL string.
     */
    public static native String getMarketplaceUrlByRemoteMarketplaceId(long pMarketplaceRemoteId);

    /**
     * Wraps a native pointer; the constructor rejects zero.
     */
    public static final class CppProxy extends MarketplaceHelper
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
