/*
 * Handles Firebase Cloud Messaging callbacks and forwards them to ContentNotificationManager. A
 * new token triggers a subscription sync. Data messages typed admin_notification are shown
 * directly, with any missing field passed as an empty string. Any other message with data is
 * handled while a partial wake lock is held, and the lock is released in a finally block.
 */
package com.zenlavex.app

import android.os.PowerManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class RajFlixMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        ContentNotificationManager.syncFcmSubscriptions(applicationContext)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        // The admin type is checked before the empty-data check, and this branch returns without
        // taking a wake lock.
        if (data["type"] == "admin_notification") {
            ContentNotificationManager.showManualPushNotification(
                applicationContext,
                data["title"].orEmpty(),
                data["body"].orEmpty(),
                data["posterUrl"].orEmpty(),
                data["fileId"].orEmpty(),
                data["rawName"].orEmpty(),
                data["year"].orEmpty(),
                data["seriesTag"].orEmpty(),
                data["videoQuality"].orEmpty(),
                data["audioQuality"].orEmpty()
            )
            return
        }
        // A message with no data fields is ignored.
        if (data.isEmpty()) return
        // If the service is unavailable, as? gives null, and the ?. chain skips the wake lock but
        // still handles the payload.
        val powerManager = getSystemService(POWER_SERVICE) as? PowerManager
        var wakeLock: PowerManager.WakeLock? = null
        try {
            wakeLock = powerManager?.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "RajFlix:FcmPushWake"
            )?.apply {
                // Because the lock is not reference-counted, one release frees it. The 20-second
                // timeout frees it even if the handler never returns.
                setReferenceCounted(false)
                acquire(20_000L)
            }
            ContentNotificationManager.handleRemotePushPayload(applicationContext, data)
        } finally {
            try {
                // isHeld is checked because the timeout may already have released the lock. Any
                // error from release is swallowed so it cannot escape after the payload was
                // handled.
                if (wakeLock?.isHeld == true) wakeLock.release()
            } catch (_: Exception) {
            }
        }
    }
}
