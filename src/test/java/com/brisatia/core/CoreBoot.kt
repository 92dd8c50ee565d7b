/*
 * Loads the native library and brings the core up, so each test gets a core wired to
 * Android-backed logging, shared-data storage, HTTP and file services before initialize runs.
 * Calling it again initializes the core anew over the same files directory, which the tests use as
 * an app restart or to switch flavor.
 */
package com.brisatia.core

import android.content.Context
import com.brisatia.data.SharedData
import com.brisatia.data.SharedDataPlatformServiceImpl
import com.brisatia.djinni.JNILoader
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.io.FileHelper
import com.brisatia.io.FileHelperPlatformServiceImpl
import com.brisatia.net.http.HttpClient
import com.brisatia.net.http.HttpClientPlatformServiceImpl
import com.brisatia.util.Logger
import com.brisatia.util.LoggerLevel
import com.brisatia.util.LoggerPlatformServiceImpl

/** Boots the native core with the calls and in the order of Application.onCreate. */
object CoreBoot {
    fun boot(context: Context, flavor: String = "brisatiaNews") {
        // Loaded first, since every call below goes into native code.
        System.loadLibrary("brisatia")
        JNILoader.load()
        Logger.shared().setPlatformService(LoggerPlatformServiceImpl("test"))
        Logger.shared().setLevel(LoggerLevel.ERROR)
        SharedData.shared().setPlatformService(SharedDataPlatformServiceImpl(context))
        HttpClient.shared().setPlatformService(HttpClientPlatformServiceImpl())
        FileHelper.shared().setPlatformService(FileHelperPlatformServiceImpl())
        // initialize comes last, after every platform service is set; the flavor given here
        // decides the EnvironmentHelper brand flags, and filesDir is the root of the download
        // paths it builds.
        ApplicationCore.shared().initialize(
            InitializationData(context.packageName, flavor, context.filesDir.absolutePath, 0, false),
            DeviceData("id", "model", "Android", "15", "dev", "dev", "576", "11.2.0", "app", 1080f, 1920f, 2f, "android", "pt", "", "BR", "google")
        )
    }
}
