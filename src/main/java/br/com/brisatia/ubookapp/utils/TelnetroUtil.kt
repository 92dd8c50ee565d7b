package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.BuildConfig

import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel

object TelnetroUtil {
    /**
     * Sets up the reading system framework. No licence key and secret are set: there are none for
     * this app, so the reading system reports LicenseKeyMissingException when a book is opened
     * with it.
     */
    fun initialize() {
        TelnetroReaderFramework.webViewLogLevel = if (BuildConfig.DEBUG) WebViewLogLevel.DEBUG else WebViewLogLevel.ERROR
        TelnetroReaderFramework.debugEnabled = BuildConfig.DEBUG
        TelnetroReaderFramework.diagnosticsEnabled = false
        TelnetroReaderFramework.useNativeResourceProvider = true
    }
}
