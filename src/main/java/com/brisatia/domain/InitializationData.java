/*
 * Immutable bundle of start-up values that the caller builds and that is read back through
 * getters; besides the id, flavor and storage path it carries an integer environment code and a
 * debug flag. Nothing here checks the values, so empty or null strings pass through unchanged to
 * whatever reads them.
 */
package com.brisatia.domain;

/**
 * Start-up settings handed to ApplicationCore.initialize: the application id, the
 * brand flavor and the directory where the core keeps its files.
 */
public final class InitializationData {
    final String mAppId;
    final String mFlavor;
    final String mStoragePath;
    /**
     * A plain int with no constants or range check in this class; its meaning is set by the code
     * that reads it.
     */
    final int mEnvironment;
    final boolean mDebug;

    public InitializationData(String appId,
                              String flavor,
                              String storagePath,
                              int environment,
                              boolean debug) {
        mAppId = appId;
        mFlavor = flavor;
        mStoragePath = storagePath;
        mEnvironment = environment;
        mDebug = debug;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getFlavor() {
        return mFlavor;
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    public int getEnvironment() {
        return mEnvironment;
    }

    public boolean getDebug() {
        return mDebug;
    }

    @Override
    public String toString() {
        return "InitializationData{" +
               "mAppId=" + mAppId +
               ",mFlavor=" + mFlavor +
               ",mStoragePath=" + mStoragePath +
               ",mEnvironment=" + mEnvironment +
               ",mDebug=" + mDebug +
               "}";
    }

}
