/*
 * Bridge to the core's file helper. The path functions are static JNI calls, while
 * setPlatformService is an instance method. Disk-backed calls are wired by fetching the object
 * from shared() and handing it a FileHelperPlatformService such as FileHelperPlatformServiceImpl.
 * CppProxy is the Java wrapper for that native object and forwards the service call through its
 * stored reference.
 */
package com.brisatia.io;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Path utilities and file-system calls of the core. The file-system calls reach the disk through
 * the platform service set on shared().
 */
public abstract class FileHelper {
    public abstract void setPlatformService(FileHelperPlatformService pPlatformService);

    public static native FileHelper shared();

    public static native void createDir(String pPath);

    public static native void removeFile(String pPath);

    public static native String join(String pFirst, String pSecond);

    /**
     * The extension includes its dot (".jpg"), as callers append it to a base name; a path or URL
     * without one gives an empty string.
     */
    public static native String getExtension(String pPath);

    public static native String getFilename(String pPath);

    public static native String getFilenameFromUrl(String pUrl);

    public static final class CppProxy extends FileHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Rejects a zero native reference before storing it, then registers this proxy with
         * NativeObjectManager under that reference.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }
        public static native void nativeDestroy(long nativeRef);

        @Override
        public void setPlatformService(FileHelperPlatformService pPlatformService)
        {
            // The check runs only when JVM assertions are enabled; otherwise the call goes through
            // to native code regardless of the flag.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Forwards the stored native reference and the service to the native implementation.
            native_setPlatformService(this.nativeRef, pPlatformService);
        }
        private native void native_setPlatformService(long _nativeRef, FileHelperPlatformService pPlatformService);
    }
}
