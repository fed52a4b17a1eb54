package com.zenlavex.app

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.PowerManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * JobScheduler-based background content check.
 *
 * Runs on a background executor thread and holds a short wake lock
 * so the CPU stays awake while the check is running.
 */
class ContentCheckJobService : JobService() {

    /**
     * One thread, so checks from overlapping jobs run one after another.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onStartJob(params: JobParameters?): Boolean {
        // We must return true and do the work asynchronously — do NOT do heavy work
        // in onStartJob directly since it runs on the main thread.
        executor.execute {
            val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
            val wakeLock = pm?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RajFlix:JobCheckWake")
                ?.apply {
                    // Not reference counted, so a single release frees it however often it was
                    // acquired.
                    setReferenceCounted(false)
                    acquire(20_000L)   // 20s max wake lock
                }
            try {
                ContentNotificationManager.syncFcmSubscriptionsIfNeeded(applicationContext)
                ContentNotificationManager.checkSync(applicationContext, fastBackgroundMode = true)
            } finally {
                try {
                    if (wakeLock?.isHeld == true) wakeLock.release()
                } catch (_: Exception) {}
                // false means this run is not rescheduled, even after a failure.
                jobFinished(params, false)
            }
        }
        return true // true = "we are doing async work, call jobFinished when done"
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Job was stopped by the OS before completing — reschedule it
        return true
    }

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }
}
