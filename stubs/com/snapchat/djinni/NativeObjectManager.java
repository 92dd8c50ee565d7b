/*
 * The destroyer is looked up once per proxy class and cached. A class with no static
 * nativeDestroy(long) therefore fails in register with IllegalArgumentException. The daemon thread
 * blocks on the queue and ignores interrupts. It drops each collected reference from the pending
 * set and then calls the destroyer. An exception from nativeDestroy is logged as a warning, and
 * the thread goes on.
 */
package com.snapchat.djinni;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the djinni support library's NativeObjectManager, which is not served by any
 * registry. Each CppProxy registers itself with its native reference; once the proxy has been
 * collected, a daemon thread calls the static {@code nativeDestroy(long)} of the proxy's class with
 * that reference, so the C++ object behind it is freed.
 */
public final class NativeObjectManager {

    private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();

    /** Keeps the phantom references themselves reachable until their proxy is collected. */
    private static final Set<ProxyReference> PENDING = ConcurrentHashMap.newKeySet();

    private static final ConcurrentHashMap<Class<?>, Method> DESTROYERS = new ConcurrentHashMap<>();

    static {
        Thread cleaner = new Thread(NativeObjectManager::drain, "djinni-native-object-manager");
        cleaner.setDaemon(true);
        cleaner.start();
    }

    private NativeObjectManager() {
    }

    public static void register(Object proxy, long nativeRef) {
        if (proxy == null) throw new NullPointerException("proxy");
        Method destroyer = DESTROYERS.computeIfAbsent(proxy.getClass(), NativeObjectManager::findDestroyer);
        PENDING.add(new ProxyReference(proxy, QUEUE, nativeRef, destroyer));
    }

    private static Method findDestroyer(Class<?> proxyClass) {
        try {
            Method method = proxyClass.getDeclaredMethod("nativeDestroy", long.class);
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new IllegalArgumentException(proxyClass.getName() + ".nativeDestroy(long) is not static");
            }
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(proxyClass.getName() + " declares no nativeDestroy(long)", e);
        }
    }

    private static void drain() {
        while (true) {
            Reference<?> reference;
            try {
                reference = QUEUE.remove();
            } catch (InterruptedException e) {
                continue;
            }
            ProxyReference proxyReference = (ProxyReference) reference;
            PENDING.remove(proxyReference);
            proxyReference.destroy();
        }
    }

    private static final class ProxyReference extends PhantomReference<Object> {
        private final long nativeRef;
        private final Method destroyer;

        ProxyReference(Object proxy, ReferenceQueue<Object> queue, long nativeRef, Method destroyer) {
            super(proxy, queue);
            this.nativeRef = nativeRef;
            this.destroyer = destroyer;
        }

        void destroy() {
            try {
                destroyer.invoke(null, nativeRef);
            } catch (InvocationTargetException e) {
                report(e.getCause());
            } catch (IllegalAccessException | RuntimeException e) {
                report(e);
            }
        }

        private void report(Throwable error) {
            Logger.getLogger(NativeObjectManager.class.getName()).log(Level.WARNING,
                    "nativeDestroy failed in " + destroyer.getDeclaringClass().getName(), error);
        }
    }
}
