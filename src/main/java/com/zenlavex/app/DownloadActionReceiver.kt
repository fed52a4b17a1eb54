package com.zenlavex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the Pause, Resume/Retry and Cancel actions of AppDownloadManager's progress
 * notifications.
 */
class DownloadActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra("task_id", -1)
        // The tap may arrive in a fresh process, before anything has loaded the saved tasks.
        AppDownloadManager.init(context)
        when (intent.action) {
            "com.zenlavex.app.action.PAUSE_DOWNLOAD" -> AppDownloadManager.pauseDownload(context, id)
            "com.zenlavex.app.action.RESUME_DOWNLOAD" -> AppDownloadManager.resumeDownload(context, id)
            "com.zenlavex.app.action.CANCEL_DOWNLOAD" -> AppDownloadManager.cancelDownload(context, id)
        }
    }
}
