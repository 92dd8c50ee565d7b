package com.telnetro.readingsystem.base

import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import errors.LicenseKeyAlreadySetException
import errors.LicenseKeyMissingException

object TelnetroReaderFramework {
    /**
     * Version code for the reader framework.
     */
    const val versionCode: Long = 1119L

    /**
     * Version name for the reader framework.
     */
    const val versionName: String = "3.1.1"

    /**
     * The reader framework api key.
     */
    private var apiKeyPrivate: String? = null
    private var apiSecretPrivate: String? = null
    private val apiKey: String
        get() = apiKeyPrivate ?: throw LicenseKeyMissingException()
    private val apiSecret: String
        get() = apiSecretPrivate ?: throw LicenseKeyMissingException()

    /**
     * Regex expression to validate the api key.
     */
    private val apiKeyRegex = Regex("[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}")

    /**
     * Determines the logging level for script logs coming from the JavaScript execution environment within the WebView
     */
    var webViewLogLevel = WebViewLogLevel.ERROR

    /**
     * Controls whether the native resource provider should be used.
     */
    var useNativeResourceProvider = true

    /**
     * Determine whether to enable debug logging
     */
    var debugEnabled = false

    /**
     * Determine whether to enable diagnostics events
     */
    var diagnosticsEnabled = false

    // Clears the stored api key
    internal fun clear() {
        // Only the key is cleared; the secret stays, and a later setLicenseOptions call overwrites
        // it.
        apiKeyPrivate = null
    }

    /**
     * Each read builds a new options object and throws LicenseKeyMissingException if either the
     * key or the secret was never set.
     */
    internal val readingSystemLicenseOptions: ReadingSystemEngineLicenseOptions
        get() = ReadingSystemEngineLicenseOptions(apiKey, apiSecret)

    /**
     * Set the reader framework api key.
     */
    fun setLicenseOptions(licenseApiKey: String, licenseApiSecret: String) {
        // Checks run before any state changes, so a rejected call leaves the stored key and secret
        // as they were.
        if (licenseApiKey.isBlank()) throw IllegalArgumentException("Api key cannot be blank.")
        // The key must be a lowercase UUID of versions 1 to 5 with the RFC 4122 variant; uppercase
        // hex does not match.
        if (!apiKeyRegex.matches(licenseApiKey)) throw IllegalArgumentException("Invalid License API Key")
        if (licenseApiSecret.isBlank()) throw IllegalArgumentException("Api secret cannot be blank.")
        // A key can be set only once; a second call throws even with the same values, so the key
        // and secret are never replaced.
        if (apiKeyPrivate != null) throw LicenseKeyAlreadySetException()
        apiKeyPrivate = licenseApiKey
        apiSecretPrivate = licenseApiSecret
    }
}
