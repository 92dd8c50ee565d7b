/*
 * Declares three static native queries: one news item by id, a list by channel id, and results for
 * a text query. Each is sent with a token and returns its own result holder.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native news item queries.
 */
public abstract class NewsSystemService {

    public static native NewsSystemServiceGetData get(long pNewsItemId, String pToken);

    public static native NewsSystemServiceGetListByChannelData getListByChannel(long pNewsChannelId, String pToken);

    public static native NewsSystemServiceSearchData search(String pQuery, String pToken);

    public static final class CppProxy extends NewsSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero pointer throws before anything is stored, so no proxy is registered without a
            // native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // djinni's NativeObjectManager ties the native object's release through nativeDestroy
            // to this proxy's lifetime.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
