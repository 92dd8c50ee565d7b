/*
 * A static entry point that triggers the native library's one-time setup; the private constructor
 * keeps the class from being instantiated.
 */
package com.brisatia.djinni;

/**
 * Called once right after System.loadLibrary("brisatia"). The native side caches the classes and
 * method ids it needs, so that threads the core attaches later can reach the app's classes.
 */
public final class JNILoader {

    private JNILoader() {
    }

    public static void load() {
        nativeLoad();
    }

    private static native void nativeLoad();
}
