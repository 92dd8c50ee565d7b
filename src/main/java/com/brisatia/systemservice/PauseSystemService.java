/*
 * Exposes the pause upload as a single static call, save, which takes a LocalPause and returns a
 * PauseSystemServiceSaveData; the nested CppProxy only wraps a native reference.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalPause;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native pause upload; the local copy lives in PauseRepository.
 */
public abstract class PauseSystemService {

    public static native PauseSystemServiceSaveData save(LocalPause pLocalPause);

    public static final class CppProxy extends PauseSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero reference stops construction with a RuntimeException before the field is set
            // or the proxy is registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
