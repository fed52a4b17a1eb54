package com.zenlavex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import java.util.concurrent.Executors

/**
 * Handles watchdog alarm wakes and boot/update recovery.
 *
 * The content check runs after `goAsync()` on a single background thread.
 */
class ContentCheckReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_CHECK_CONTENT = "com.my.rajflix.ACTION_CHECK_CONTENT"

        // Single background thread
        private val executor = Executors.newSingleThreadExecutor()
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val appContext = context.applicationContext
        // This runs before the mode check, so it happens even when notifications are off.
        ContentNotificationManager.ensureNoMonitorNotification(appContext)
        if (ContentNotificationManager.getMode(appContext) == NotificationMode.NONE) {
            return
        }
        // Boot and update broadcasts only rebuild subscriptions, schedules and the loop; no
        // content check runs for them.
        when (intent?.action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            "android.intent.action.QUICKBOOT_POWERON",
            "com.htc.intent.action.QUICKBOOT_POWERON" -> {
                ContentNotificationManager.syncFcmSubscriptions(appContext)
                ContentNotificationManager.scheduleBackgroundChecks(appContext)
                ContentNotificationManager.startRealtimeLoop(appContext)
                return
            }
        }

        if (intent?.action == ACTION_CHECK_CONTENT) {
            // Schedule the next watchdog alarm right away
            ContentNotificationManager.scheduleNextWatchdogAlarm(appContext)
            ContentNotificationManager.startRealtimeLoop(appContext)

            // Acquire a short wake lock so the device stays awake for the network check
            val pm = appContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
            // Not reference counted; the timeout frees the lock if the check hangs.
            val wakeLock = pm?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RajFlix:AlarmCheckWake")
                ?.apply {
                    setReferenceCounted(false)
                    acquire(12_000L)  // 12s max — released once the check ends
                }

            // goAsync keeps the broadcast alive after onReceive returns; finish must be called
            // exactly once, hence the finally.
            val pending = goAsync()
            // The executor is static, so alarm checks from every receiver instance queue on one
            // thread.
            executor.execute {
                try {
                    ContentNotificationManager.syncFcmSubscriptionsIfNeeded(appContext)
                    ContentNotificationManager.checkSync(appContext, fastBackgroundMode = true)
                } finally {
                    try {
                        // Release errors are swallowed so pending.finish() still runs.
                        if (wakeLock?.isHeld == true) wakeLock.release()
                    } catch (_: Exception) {}
                    pending.finish()
                }
            }
        }
    }
}
