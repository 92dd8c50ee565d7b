/*
 * Turns the callback-based InstallReferrerClient into one suspend call. The call opens a
 * connection and waits for the setup callback. When the response is OK it reads the details, then
 * it closes the connection. The coroutine is resumed once, with the details or with null.
 */
package br.com.brisatia.ubookapp.app

import android.content.Context

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.brisatia.util.Logger

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

/**
 * Reads the install referrer from the Play Store (Play Install Referrer client).
 */
object InstallReferrerData {

    /**
     * The install referrer details, or null when the Play Store cannot give them (not installed,
     * not supported, disconnected or failed).
     */
    suspend fun getReferrerDetails(context: Context): ReferrerDetails? = suspendCancellableCoroutine { continuation ->
        val client = InstallReferrerClient.newBuilder(context).build()

        // A CancellableContinuation may be resumed only once. The disconnect callback can arrive
        // after setup has already resumed it, or the caller may have cancelled; in both cases
        // isActive is false and the call is skipped.
        fun finish(details: ReferrerDetails?) {
            if (continuation.isActive) continuation.resume(details)
        }

        // Cancelling the waiting coroutine closes the connection, so the binding does not outlive
        // the caller.
        continuation.invokeOnCancellation { client.endConnection() }

        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    val details = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            // Reading the referrer is a remote call that can throw; the error is
                            // logged and null becomes the result.
                            client.installReferrer
                        } catch (e: Exception) {
                            Logger.e("[InstallReferrerData : getReferrerDetails] ${e.message}")
                            null
                        }
                    } else {
                        Logger.d("[InstallReferrerData : getReferrerDetails] Response code: $responseCode")
                        null
                    }
                    // The connection is closed before resuming, so the caller never gets details
                    // while the client is still connected.
                    client.endConnection()
                    finish(details)
                }

                override fun onInstallReferrerServiceDisconnected() {
                    finish(null)
                }
            })
        } catch (e: Exception) {
            // If starting the connection throws, the coroutine resumes with null at once instead
            // of waiting for a callback.
            Logger.e("[InstallReferrerData : getReferrerDetails] ${e.message}")
            finish(null)
        }
    }
}
