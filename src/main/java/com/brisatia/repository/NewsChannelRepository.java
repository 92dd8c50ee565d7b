/*
 * Static native access to news channels: a lookup by id, two lists named by weight order (all
 * channels, or only followed ones), a batch update from NewsChannelForUpdate values, and
 * per-channel setters for the following and notify flags. The batch update sends the whole list in
 * one native call, while each setter changes one flag on one channel. CppProxy only keeps a
 * nonzero native reference registered with NativeObjectManager.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.NewsChannel;
import com.brisatia.domain.NewsChannelForUpdate;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native-backed store of news channels and the customer's settings for them.
 */
public abstract class NewsChannelRepository {

    public static native NewsChannel findByNewsChannelId(long pNewsChannelId);

    public static native java.util.ArrayList<NewsChannel> findAllFollowingOrderByWeight();

    public static native java.util.ArrayList<NewsChannel> findAllOrderByWeight();

    public static native void updateForChannels(java.util.ArrayList<NewsChannelForUpdate> pChannels);

    public static native void setFollowingByNewsChannelId(long pNewsChannelId, boolean pFollowing);

    public static native void setNotifyByNewsChannelId(long pNewsChannelId, boolean pNotify);

    public static final class CppProxy extends NewsChannelRepository {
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
