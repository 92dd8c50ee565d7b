/*
 * Bundles seventeen values describing the device, screen, locale and app build into one object
 * whose fields are all final. Nothing here validates or derives them: each getter returns its
 * field unchanged, and toString prints every one. Unlike the other domain classes it does not
 * implement Parcelable, so it cannot be written to a Parcel as it is.
 */
package com.brisatia.domain;

/**
 * Description of the device and app build, handed to ApplicationCore.initialize.
 * appVersion is the version code as text and appShortVersion the version name.
 */
public final class DeviceData {
    final String mUniqueIdentifier;
    final String mModel;
    final String mPlatform;
    final String mSystemVersion;
    final String mDeviceName;
    final String mDeviceCode;
    final String mAppVersion;
    final String mAppShortVersion;
    final String mAppName;
    /**
     * The three screen values are stored exactly as passed. No scale is applied to width or
     * height, so a width of 1080 and a scale of 3 stay as two separate numbers.
     */
    final float mScreenWidth;
    final float mScreenHeight;
    final float mScreenScale;
    final String mOs;
    final String mLanguage;
    final String mImei;
    final String mRegionCode;
    final String mStoreName;

    /**
     * The argument order must match the fields exactly. Neighbouring parameters share a type, so
     * swapping, say, model and platform, or width and height, still compiles and silently stores
     * the wrong values.
     */
    public DeviceData(String uniqueIdentifier,
                      String model,
                      String platform,
                      String systemVersion,
                      String deviceName,
                      String deviceCode,
                      String appVersion,
                      String appShortVersion,
                      String appName,
                      float screenWidth,
                      float screenHeight,
                      float screenScale,
                      String os,
                      String language,
                      String imei,
                      String regionCode,
                      String storeName) {
        mUniqueIdentifier = uniqueIdentifier;
        mModel = model;
        mPlatform = platform;
        mSystemVersion = systemVersion;
        mDeviceName = deviceName;
        mDeviceCode = deviceCode;
        mAppVersion = appVersion;
        mAppShortVersion = appShortVersion;
        mAppName = appName;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mScreenScale = screenScale;
        mOs = os;
        mLanguage = language;
        mImei = imei;
        mRegionCode = regionCode;
        mStoreName = storeName;
    }

    public String getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    public String getModel() {
        return mModel;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getSystemVersion() {
        return mSystemVersion;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceCode() {
        return mDeviceCode;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getAppShortVersion() {
        return mAppShortVersion;
    }

    public String getAppName() {
        return mAppName;
    }

    public float getScreenWidth() {
        return mScreenWidth;
    }

    public float getScreenHeight() {
        return mScreenHeight;
    }

    public float getScreenScale() {
        return mScreenScale;
    }

    public String getOs() {
        return mOs;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getImei() {
        return mImei;
    }

    public String getRegionCode() {
        return mRegionCode;
    }

    public String getStoreName() {
        return mStoreName;
    }

    @Override
    public String toString() {
        // mUniqueIdentifier and mImei appear here in plain text, so anything that logs this object
        // records them as well.
        return "DeviceData{" +
               "mUniqueIdentifier=" + mUniqueIdentifier +
               ",mModel=" + mModel +
               ",mPlatform=" + mPlatform +
               ",mSystemVersion=" + mSystemVersion +
               ",mDeviceName=" + mDeviceName +
               ",mDeviceCode=" + mDeviceCode +
               ",mAppVersion=" + mAppVersion +
               ",mAppShortVersion=" + mAppShortVersion +
               ",mAppName=" + mAppName +
               ",mScreenWidth=" + mScreenWidth +
               ",mScreenHeight=" + mScreenHeight +
               ",mScreenScale=" + mScreenScale +
               ",mOs=" + mOs +
               ",mLanguage=" + mLanguage +
               ",mImei=" + mImei +
               ",mRegionCode=" + mRegionCode +
               ",mStoreName=" + mStoreName +
               "}";
    }

}
