/*
 * Receives Firebase Cloud Messaging callbacks. onNewToken records the token, tells the analytics
 * helper about it, then queues a one-shot WorkManager job that waits for a connected network.
 * onMessageReceived turns the message's data map into a Bundle and forwards it together with the
 * message.
 */
package br.com.brisatia.ubookapp.backgroundservice

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import br.com.brisatia.ubookapp.utils.CleverTapUtils
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.helper.SharedDataHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * The app's push service, called by the platform: a new token is kept and sent to the server
 * (PushNotificationBackgroundService, queued once); a message goes to CleverTap.
 */
class PushNotificationMessagingService : FirebaseMessagingService() {

    /**
     * Runs each time the registration token changes. The request below has no unique name, so
     * every change queues a job of its own instead of replacing a pending one.
     */
    override fun onNewToken(token: String) {
        SharedDataHelper.setPushNotificationToken(token)
        SharedDataHelper.setFirebasePushNotificationToken(token)
        CleverTapUtils.onPushNewTokenReceived(token)

        // Queued as the app's jobs are (Application.setupJobs), to run once
        val pushNotificationConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // No input data is attached to the request. The token is only recorded through the calls
        // above, which all finish before the job is queued.
        WorkManager.getInstance(this).enqueue(
            OneTimeWorkRequest.Builder(PushNotificationBackgroundService::class.java)
                .setConstraints(pushNotificationConstraints)
                .build())
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // message.data is the payload's string-to-string map. The helper receives it both inside
        // the raw message and as a Bundle.
        CleverTapUtils.onPushMessageReceived(message, Utils.convertMapToBundle(message.data))
    }
}
