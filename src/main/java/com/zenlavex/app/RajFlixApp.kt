/*
 * On process start, runs two notification setup calls every time. The channel, realtime loop and
 * background checks are started only when the stored mode is not NONE.
 */
package com.zenlavex.app

import android.app.Application

class RajFlixApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ContentNotificationManager.ensureNoMonitorNotification(this)
        ContentNotificationManager.syncFcmSubscriptions(this)
        if (ContentNotificationManager.getMode(this) != NotificationMode.NONE) {
            ContentNotificationManager.ensureChannelPublic(this)
            ContentNotificationManager.startRealtimeLoop(this)
            ContentNotificationManager.scheduleBackgroundChecks(this)
        }
    }
}
