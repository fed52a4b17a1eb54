package com.zenlavex.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * Keeps the process in the foreground while any download runs, so the segment threads are not
 * killed with the app in the background. The per-task notifications stay AppDownloadManager's.
 */
class DownloadForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val active = AppDownloadManager.getTasks().count { it.status == DownloadStatus.DOWNLOADING }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "RajFlix active downloads", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Downloading $active file(s)")
            .setOngoing(true)
            .build()
        // startForeground must follow every startForegroundService, even if the downloads ended
        // in between; the service then stops at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        if (active == 0) stopSelf()
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "rajflix_download_service"
        private const val NOTIFICATION_ID = 9101

        /** Starts the service while a task is downloading and stops it once none is. */
        fun syncState(context: Context) {
            val appCtx = context.applicationContext
            val intent = Intent(appCtx, DownloadForegroundService::class.java)
            if (AppDownloadManager.getTasks().any { it.status == DownloadStatus.DOWNLOADING }) {
                ContextCompat.startForegroundService(appCtx, intent)
            } else {
                appCtx.stopService(intent)
            }
        }
    }
}
