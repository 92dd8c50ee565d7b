/*
 * Exposes the app's native core to Java. shared() is a native call that returns an
 * ApplicationCore, and its CppProxy subclass turns each abstract method into a native call that
 * carries the proxy's native pointer. The customer, marketplace, device data and version are
 * fetched from the native side on every call rather than held in Java fields. initialize passes in
 * the start-up data and device data, and setExternalProductSystemService hands the core the Java
 * object for products handled outside it.
 */
package com.brisatia.core;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Customer;
import com.brisatia.domain.DeviceData;
import com.brisatia.domain.InitializationData;
import com.brisatia.domain.Marketplace;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The process-wide core. shared() returns the native instance; its state (current customer,
 * marketplace, device data) lives on the native side.
 */
public abstract class ApplicationCore {
    public abstract void initialize(InitializationData pInitializationData, DeviceData pDeviceData);

    public abstract void setExternalProductSystemService(ExternalProductSystemService pExternalProductSystemService);

    public abstract Customer getCustomer();

    public abstract Marketplace getMarketplace();

    public abstract DeviceData getDeviceData();

    public abstract String getVersion();

    public static native ApplicationCore shared();

    public static final class CppProxy extends ApplicationCore
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Built from native code with the pointer of its native object. A zero pointer is refused
         * with a RuntimeException. Otherwise the proxy is registered with NativeObjectManager
         * under that pointer, which ties the native object's release to this Java object.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }
        /**
         * Releases the native object behind a pointer. It is static, so it needs only the pointer,
         * not a live proxy.
         */
        public static native void nativeDestroy(long nativeRef);

        @Override
        public void initialize(InitializationData pInitializationData, DeviceData pDeviceData)
        {
            // This check runs only when the JVM has assertions enabled; otherwise the call goes
            // straight to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_initialize(this.nativeRef, pInitializationData, pDeviceData);
        }
        private native void native_initialize(long _nativeRef, InitializationData pInitializationData, DeviceData pDeviceData);

        @Override
        public void setExternalProductSystemService(ExternalProductSystemService pExternalProductSystemService)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setExternalProductSystemService(this.nativeRef, pExternalProductSystemService);
        }
        private native void native_setExternalProductSystemService(long _nativeRef, ExternalProductSystemService pExternalProductSystemService);

        @Override
        public Customer getCustomer()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCustomer(this.nativeRef);
        }
        private native Customer native_getCustomer(long _nativeRef);

        @Override
        public Marketplace getMarketplace()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMarketplace(this.nativeRef);
        }
        private native Marketplace native_getMarketplace(long _nativeRef);

        @Override
        public DeviceData getDeviceData()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDeviceData(this.nativeRef);
        }
        private native DeviceData native_getDeviceData(long _nativeRef);

        @Override
        public String getVersion()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVersion(this.nativeRef);
        }
        private native String native_getVersion(long _nativeRef);
    }
}
