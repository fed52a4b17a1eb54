/*
 * Watches a remote folder listing for new uploads and posts rich notifications for them, driven by
 * a mode stored in shared preferences (all uploads, trending only, or off). Three paths lead into
 * the same dedup-and-notify logic: an in-process scheduled poll loop, a periodic JobScheduler job
 * plus a one-shot wake-up alarm, and push payloads delivered through the FCM topic that matches
 * the mode. Seen file ids and title-based dedup keys are stored as capped JSON lists in the same
 * preferences. The methods that read and rewrite those lists are @Synchronized on this object, so
 * their updates don't interleave. File names are parsed into title, year, series tag and quality
 * labels, which feed both deduplication and the notification text. After a mode change,
 * setModeAndInitialize brings the channel, topics, job, alarm and loop in line with the stored
 * mode.
 */
package com.zenlavex.app

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

object ContentNotificationManager {

    /**
     * Delay between realtime checks when the loop runs in fast (foreground) mode, against
     * POLL_INTERVAL_SECONDS otherwise.
     */
    private const val FOREGROUND_POLL_INTERVAL_SECONDS = 2L
    /**
     * One preferences file holds the mode, the prompt flag, both seen lists and the FCM sync flag.
     */
    private const val PREFS_NAME = "rajflix_notif_prefs"

    private const val KEY_MODE = "notif_mode"
    private const val KEY_PROMPTED = "notif_prompted"
    /**
     * JSON array of file ids already handled, newest first; every writer caps it at 300 entries,
     * so the oldest ids fall off.
     */
    private const val KEY_SEEN_IDS = "seen_file_ids_json"
    /**
     * JSON array of title-level keys from buildDedupKey, kept newest first and capped at 300 like
     * the id list.
     */
    private const val KEY_SEEN_KEYS = "seen_title_keys_json"
    // Stays true until a topic subscription is confirmed, so the next app
    // start can quietly retry instead of leaving the user unsubscribed.
    private const val KEY_FCM_NEEDS_SYNC = "fcm_needs_sync"

    /**
     * Each mode maps to at most one subscribed topic; syncFcmSubscriptions drops the other one.
     */
    private const val TOPIC_ALL = "rajflix_all"
    private const val TOPIC_TRENDING = "rajflix_trending"

    /**
     * Upload notifications use this channel; admin pushes use MANUAL_CHANNEL_ID so the two can be
     * muted separately.
     */
    private const val CHANNEL_ID = "rajflix_new_uploads"
    private const val MANUAL_CHANNEL_ID = "rajflix_manual_push_v4"
    /**
     * Each of these is deleted on every call of ensureManualPushChannel.
     */
    private val OLD_MANUAL_CHANNEL_IDS = listOf("rajflix_manual_push_v3", "rajflix_manual_push_v2", "rajflix_manual_push")
    // The old always-on foreground notification has been removed entirely.
    // These constants exist only to clean it up if a previous build left it
    // behind (still pinned in the shade after the app was updated).
    private const val OLD_MONITOR_NOTIF_ID = 9002
    private const val OLD_MONITOR_CHANNEL_ID = "rajflix_realtime_monitor"
    /**
     * schedule and cancel use the same job id, so scheduling again replaces the existing periodic
     * job instead of adding a second one.
     */
    private const val JOB_ID = 4401
    // Delay of the one-shot watchdog alarm (see scheduleNextWatchdogAlarm).
    private const val WATCHDOG_ALARM_MS = 1L * 60L * 1000L
    // Period of the JobScheduler background check.
    private const val JOB_INTERVAL_MS = 15L * 60L * 1000L
    /**
     * The watchdog alarm and its cancel build the same broadcast PendingIntent with this request
     * code, so they match.
     */
    private const val ALARM_REQ_CODE = 4402
    // Poll interval of the in-process realtime loop when not in fast mode.
    private const val POLL_INTERVAL_SECONDS = 5L

    /**
     * Sent as the folder id in the listing request made by fetchRecentFiles.
     */
    private const val RECENT_UPLOAD_FOLDER_ID = "1hj5W5LHneW3YydDpQMUiWioE1v2dQ9Fu"
    /**
     * Poster used when neither the batch endpoint nor the TMDb lookup yields one.
     */
    private const val FALLBACK_POSTER_URL = "https://i.ibb.co/RGkJ0HfZ/x.jpg"

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Single thread, so the seeding run and checkNowAsync runs execute one after another, off the
     * caller's thread.
     */
    private val bgExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * The running poll loop, or null. It and realtimeFastMode are only changed while holding
     * loopLock.
     */
    private var realtimeScheduler: ScheduledExecutorService? = null
    /**
     * Speed of the current loop; null after stopRealtimeLoop, which makes the next start default
     * to the slow interval.
     */
    private var realtimeFastMode: Boolean? = null
    private val loopLock = Object()

    /**
     * One non-folder entry of the remote listing. modifiedTime is compared as a plain string when
     * sorting and when choosing between duplicates.
     */
    data class RemoteMediaItem(
        val id: String,
        val name: String,
        val mimeType: String,
        val modifiedTime: String
    )

    /**
     * Resolved poster URL (never blank once resolvePosterAndRating returns) and an optional rating
     * with one decimal, such as "7.5".
     */
    data class PosterResolveResult(val url: String, val rating: String = "")

    /**
     * Fields derived from a file name by parseMediaMetadata; rating is only filled in later, from
     * badges, the TMDb lookup or a push payload.
     */
    data class ParsedMediaMeta(
        val cleanTitle: String,
        val year: String,
        val isSeries: Boolean,
        val seriesTag: String,
        val audioQuality: String,
        val videoQuality: String,
        val isTrending: Boolean,
        val rating: String = ""
    )

    /**
     * Removes the legacy always-on monitor notification and its channel if a
     * previous build left them behind.
     *
     * Safe to call repeatedly: no-op once the channel/notification is gone.
     */
    fun ensureNoMonitorNotification(context: Context) {
        // Uses the application context so a short-lived Activity context is not held.
        val app = context.applicationContext
        try {
            val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Best-effort cleanup, errors are swallowed.
            nm.cancel(OLD_MONITOR_NOTIF_ID)
            // Notification channels exist only from API 26, so deleting one is skipped below that.
            if (Build.VERSION.SDK_INT >= 26) {
                nm.deleteNotificationChannel(OLD_MONITOR_CHANNEL_ID)
            }
        } catch (_: Exception) { }
    }

    // ===== Prompt & Mode =====
    fun hasPromptedUser(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PROMPTED, false)

    fun markPrompted(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_PROMPTED, true).apply()
    }

    /**
     * A missing value or an unknown stored name both resolve to NONE, so a corrupted preference
     * simply turns notifications off.
     */
    fun getMode(context: Context): NotificationMode {
        val saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_MODE, NotificationMode.NONE.name) ?: NotificationMode.NONE.name
        return try { NotificationMode.valueOf(saved) } catch (_: Exception) { NotificationMode.NONE }
    }

    /**
     * Order matters: clean up the legacy notification, persist the mode, then bring topics,
     * channel, job, alarm and loop in line with it. Every helper called later reads the mode back
     * through getMode.
     */
    fun setModeAndInitialize(context: Context, mode: NotificationMode) {
        val app = context.applicationContext
        // Always tear down the legacy foreground notification first — we
        // no longer show one no matter which mode the user picks.
        ensureNoMonitorNotification(app)

        // Saving the prompt flag along with the mode means that picking any mode counts as having
        // been asked.
        app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_MODE, mode.name)
            .putBoolean(KEY_PROMPTED, true)
            .apply()

        if (mode == NotificationMode.NONE) {
            stopRealtimeLoop()
            cancelBackgroundChecks(app)
            // Even in OFF mode we MUST call syncFcmSubscriptions: it drops us
            // from any topic we still hold (e.g. user just downgraded from
            // ALL → NONE). Without this, the user keeps getting ALL pushes
            // they just turned off.
            syncFcmSubscriptions(app)
            return
        }

        // The channel is created before anything can post, and the topic sync runs before the job
        // and loop start.
        ensureChannel(app)
        syncFcmSubscriptions(app)
        scheduleBackgroundChecks(app)
        // Seeding with seedOnly = true overwrites the seen lists with the current listing, so
        // files already present when the mode is chosen never trigger notifications.
        bgExecutor.execute { checkAndNotifyInternal(app, seedOnly = true) }
        // Started without a foreground flag, so it keeps the previous speed, or the slow interval
        // if no loop was running.
        startRealtimeLoop(app)
    }

    /**
     * Subscribes to the topic of the current mode and unsubscribes from the
     * other. KEY_FCM_NEEDS_SYNC stays true until the subscription reports
     * success, so a failure here is retried on a later call of
     * syncFcmSubscriptionsIfNeeded().
     */
    fun syncFcmSubscriptions(context: Context) {
        val app = context.applicationContext
        val mode = getMode(app)
        val prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Mark "needs sync" before dispatching; cleared once the subscription
        // for the current mode reports success.
        prefs.edit().putBoolean(KEY_FCM_NEEDS_SYNC, true).apply()
        try {
            val fm = FirebaseMessaging.getInstance()
            when (mode) {
                NotificationMode.ALL -> {
                    // Only a successful subscribe to the mode's own topic clears the flag; the
                    // result of the unsubscribe call is not checked.
                    fm.subscribeToTopic(TOPIC_ALL).addOnCompleteListener { task ->
                        if (task.isSuccessful) prefs.edit().putBoolean(KEY_FCM_NEEDS_SYNC, false).apply()
                    }
                    fm.unsubscribeFromTopic(TOPIC_TRENDING)
                }
                NotificationMode.TRENDING -> {
                    fm.subscribeToTopic(TOPIC_TRENDING).addOnCompleteListener { task ->
                        if (task.isSuccessful) prefs.edit().putBoolean(KEY_FCM_NEEDS_SYNC, false).apply()
                    }
                    fm.unsubscribeFromTopic(TOPIC_ALL)
                }
                NotificationMode.NONE -> {
                    fm.unsubscribeFromTopic(TOPIC_ALL)
                    fm.unsubscribeFromTopic(TOPIC_TRENDING)
                    // For NONE the flag is cleared right away, without waiting for either
                    // unsubscribe to finish.
                    prefs.edit().putBoolean(KEY_FCM_NEEDS_SYNC, false).apply()
                }
            }
        } catch (_: Exception) {
            // Leave KEY_FCM_NEEDS_SYNC=true so a later call retries.
        }
    }

    /**
     * Cheap no-op when we believe the SDK already knows our topic state;
     * otherwise repeats the topic sync.
     */
    fun syncFcmSubscriptionsIfNeeded(context: Context) {
        val app = context.applicationContext
        val prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The default of true means an install that has never stored the flag also runs the sync.
        if (prefs.getBoolean(KEY_FCM_NEEDS_SYNC, true)) {
            syncFcmSubscriptions(app)
        }
    }

    // ===== Runtime conditions =====
    private fun hasNotificationPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }

    private fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun hasNetworkConnection(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (_: Exception) { false }
    }

    /**
     * Records a file the user opened from a push, by id and by title key, so neither the poll loop
     * nor a later push announces it again. Synchronized with the check and push handlers, which
     * rewrite the same lists.
     */
    @Synchronized
    fun markSeenFromPushIntent(
    context: Context,
    fileId: String?,
    rawName: String? = null,
    title: String? = null
) {
    val app = context.applicationContext
    val safeFileId = fileId?.trim().orEmpty()
    if (safeFileId.isNotEmpty()) {
        val ids = loadStringList(app, KEY_SEEN_IDS)
        if (!ids.contains(safeFileId)) {
            // The new id is put first so take(300) drops the oldest entries; distinct() removes
            // any repeat.
            saveStringList(app, KEY_SEEN_IDS, (listOf(safeFileId) + ids).distinct().take(300))
        }
    }

    // A blank raw name falls back to the title for building the key. If both are blank, only the
    // id is recorded.
    val safeRawName = rawName?.trim().orEmpty().ifBlank { title?.trim().orEmpty() }
    if (safeRawName.isNotEmpty()) {
        val meta = parseMediaMetadata(safeRawName)
        // For example, "Movie.Name.2021.1080p.mkv" parses to title "Movie Name" and year "2021",
        // giving the key "movie:moviename:2021".
        val key = buildDedupKey(meta, safeRawName)
        val keys = loadStringList(app, KEY_SEEN_KEYS)
        if (!keys.contains(key)) {
            saveStringList(app, KEY_SEEN_KEYS, (listOf(key) + keys).distinct().take(300))
        }
    }
}

    // ===== Manual admin push =====
    fun showManualPushNotification(
        context: Context,
        title: String,
        message: String,
        posterUrl: String = "",
        fileId: String = "",
        rawName: String = "",
        year: String = "",
        seriesTag: String = "",
        videoQuality: String = "",
        audioQuality: String = ""
    ) {
        // Title is trimmed and capped at 100 characters; a blank title is replaced by the app
        // name.
        val safeTitle = title.trim().take(100).ifBlank { "RajFlix" }
        val safeMessage = message.trim().take(1000)
        // A blank message drops the push entirely, since there would be nothing to show.
        if (safeMessage.isBlank()) return
        val safeVideoQuality = videoQuality.trim().take(120)
        val safeAudioQuality = audioQuality.trim().take(120)
        val safeYear = year.trim().take(12)
        val safeSeriesTag = seriesTag.trim().take(40)
        ensureManualPushChannel(context.applicationContext)

        // Extras are attached only when a file id is given; otherwise tapping just brings
        // MainActivity to the front.
        val intent = Intent(context.applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (fileId.isNotBlank()) {
                putExtra("open_file_id", fileId)
                putExtra("rawName", rawName)
                putExtra("title", safeTitle)
            }
        }
        // The request code is the same hash used as the notification id, so an identical repeat
        // replaces both the notification and its intent (FLAG_UPDATE_CURRENT) instead of stacking
        // a new one.
        val pi = PendingIntent.getActivity(
            context.applicationContext,
            (safeTitle + safeMessage + fileId).hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Only https URLs are downloaded. The download runs on the calling thread with the short
        // fast-mode timeouts, and a failure just leaves the notification without an image.
        val poster = posterUrl.takeIf { it.startsWith("https://") }?.let { url ->
            downloadScaledBitmap(url, fastMode = true)
        }

        // This BigTextStyle stays on TV when there is no poster. On phones it is replaced by
        // DecoratedCustomViewStyle below, and on TV by BigPictureStyle when a poster exists.
        val builder = NotificationCompat.Builder(context.applicationContext, MANUAL_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_bell)
            .setColor(Color.rgb(229, 9, 32))
            .setContentTitle(safeTitle)
            .setContentText(safeMessage)
            .setSubText("RajFlix")
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(
                buildString {
                    append(safeMessage)
                    if (safeVideoQuality.isNotBlank()) append("\n\n🎬 Quality: ").append(safeVideoQuality)
                    if (safeAudioQuality.isNotBlank()) append("\n🎧 Audio: ").append(safeAudioQuality)
                    if (safeYear.isNotBlank()) append("\n📅 Year: ").append(safeYear)
                    if (safeSeriesTag.isNotBlank()) append("\n📺 ").append(safeSeriesTag)
                }
            ))
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setVibrate(longArrayOf(0, 500, 250, 500))
            .setLights(Color.RED, 800, 800)

        poster?.let { builder.setLargeIcon(it) }

        // Phones get the custom admin card layouts; TV gets the stock big picture style.
        if (!DeviceUtils.isAndroidTv(context.applicationContext)) {
            // A series tag switches the expanded header to the new-episode wording.
            val statusText = if (safeSeriesTag.isNotBlank()) "NEW EPISODE · RAJFLIX" else "NEW ON RAJFLIX"
            val collapsedView = RemoteViews(context.applicationContext.packageName, R.layout.notification_admin_collapsed).apply {
                setTextViewText(R.id.notifAdminTitle, safeTitle)
                setTextViewText(R.id.notifAdminMessage, safeMessage)
                if (poster != null) {
                    setViewVisibility(R.id.notifAdminThumb, View.VISIBLE)
                    setImageViewBitmap(R.id.notifAdminThumb, poster)
                } else {
                    setViewVisibility(R.id.notifAdminThumb, View.GONE)
                }
                if (safeVideoQuality.isNotBlank()) {
                    setViewVisibility(R.id.notifAdminQuality, View.VISIBLE)
                    setTextViewText(R.id.notifAdminQuality, safeVideoQuality)
                } else {
                    setViewVisibility(R.id.notifAdminQuality, View.GONE)
                }
                if (safeAudioQuality.isNotBlank()) {
                    setViewVisibility(R.id.notifAdminAudio, View.VISIBLE)
                    setTextViewText(R.id.notifAdminAudio, safeAudioQuality)
                } else {
                    setViewVisibility(R.id.notifAdminAudio, View.GONE)
                }
                // The badge row is hidden when both quality and audio are blank, so no empty row
                // is shown.
                setViewVisibility(R.id.notifAdminBadgeRow, if (safeVideoQuality.isNotBlank() || safeAudioQuality.isNotBlank()) View.VISIBLE else View.GONE)
            }
            val expandedView = RemoteViews(context.applicationContext.packageName, R.layout.notification_admin_expanded).apply {
                setTextViewText(R.id.notifAdminStatus, statusText)
                setTextViewText(R.id.notifAdminExpandedTitle, safeTitle)
                setTextViewText(R.id.notifAdminExpandedMessage, safeMessage)
                if (poster != null) {
                    setViewVisibility(R.id.notifAdminPoster, View.VISIBLE)
                    setImageViewBitmap(R.id.notifAdminPoster, poster)
                } else {
                    setViewVisibility(R.id.notifAdminPoster, View.GONE)
                }
                if (safeVideoQuality.isNotBlank()) {
                    setViewVisibility(R.id.notifAdminExpandedQualityRow, View.VISIBLE)
                    setTextViewText(R.id.notifAdminExpandedQuality, safeVideoQuality)
                } else {
                    setViewVisibility(R.id.notifAdminExpandedQualityRow, View.GONE)
                }
                if (safeAudioQuality.isNotBlank()) {
                    setViewVisibility(R.id.notifAdminExpandedAudioRow, View.VISIBLE)
                    setTextViewText(R.id.notifAdminExpandedAudio, safeAudioQuality)
                } else {
                    setViewVisibility(R.id.notifAdminExpandedAudioRow, View.GONE)
                }
            }
            builder
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        } else {
            poster?.let {
                builder.setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(it)
                        .bigLargeIcon(null as Bitmap?)
                )
            }
        }

        try {
            // The same hash as the PendingIntent request code, so repeating the same title,
            // message and file id updates one notification.
            val nid = (safeTitle + safeMessage + fileId).hashCode()
            val manager = context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(nid, builder.build())
        } catch (_: SecurityException) { }
    }

    private fun ensureManualPushChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android channel settings (importance/sound/vibration) are immutable after creation,
        // so the older announcement channels are deleted and a fresh one is used instead.
        OLD_MANUAL_CHANNEL_IDS.forEach { oldId ->
            try { manager.deleteNotificationChannel(oldId) } catch (_: Exception) { }
        }

        // The channel is created only once, so changes the user makes to it in system settings are
        // kept.
        if (manager.getNotificationChannel(MANUAL_CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                MANUAL_CHANNEL_ID,
                "RajFlix Announcements",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Admin announcements and selected movie notifications"
                enableVibration(true)
                setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Handles an FCM data payload. forceTest skips both the mode gate and dedup; otherwise it
     * drops pushes for mode NONE, non-trending pushes in TRENDING mode, and anything whose id or
     * title key was already seen. It then resolves a poster and posts through the same rich
     * notification as the poll loop.
     */
    @Synchronized
    fun handleRemotePushPayload(context: Context, data: Map<String, String>) {
        val app = context.applicationContext
        val forceTest = data["forceTest"] == "1"
        val mode = getMode(app)
        if (!forceTest && mode == NotificationMode.NONE) return

        val fileId = data["fileId"]?.trim().orEmpty()
        val rawName = data["rawName"]?.trim().orEmpty()
        // A payload needs either an id or a raw name; with neither there is nothing to identify or
        // dedup.
        if (fileId.isEmpty() && rawName.isEmpty()) return

        // Counts as trending if the payload flag is "true" or "1", or if the raw name contains the
        // word trending.
        val isTrending = data["isTrending"] == "true" || data["isTrending"] == "1" || isTrendingFileName(rawName)
        if (!forceTest && mode == NotificationMode.TRENDING && !isTrending) return

        val parsed = if (rawName.isNotEmpty()) parseMediaMetadata(rawName) else null
        // Explicit payload fields win over parsed ones, and a blank payload field counts as
        // missing.
        val seriesTag = data["seriesTag"]?.trim()?.ifBlank { null } ?: parsed?.seriesTag.orEmpty()
        val meta = ParsedMediaMeta(
            cleanTitle = data["title"]?.trim()?.ifBlank { null } ?: parsed?.cleanTitle ?: rawName.ifBlank { "New on RajFlix" },
            year = data["year"]?.trim()?.ifBlank { null } ?: parsed?.year.orEmpty(),
            isSeries = seriesTag.isNotEmpty() || parsed?.isSeries == true,
            seriesTag = seriesTag,
            audioQuality = data["audioQuality"]?.trim()?.ifBlank { null } ?: parsed?.audioQuality ?: "Original Audio",
            videoQuality = data["videoQuality"]?.trim()?.ifBlank { null } ?: parsed?.videoQuality ?: "HD",
            isTrending = isTrending,
            rating = data["rating"]?.trim().orEmpty()
        )

        // Without a file id, a synthetic id is derived from the title hash, so the same title
        // always maps to the same id for dedup and for the notification id.
        val safeFileId = fileId.ifEmpty { "push_${meta.cleanTitle.hashCode()}" }
        val key = buildDedupKey(meta, rawName.ifEmpty { meta.cleanTitle })
        // A match in either list suppresses the push. Both lists are updated before posting, so a
        // duplicate push handled next is dropped even if this post fails.
        if (!forceTest) {
            val seenIds = loadStringList(app, KEY_SEEN_IDS)
            val seenKeys = loadStringList(app, KEY_SEEN_KEYS)
            if (seenIds.contains(safeFileId) || seenKeys.contains(key)) return
            saveStringList(app, KEY_SEEN_IDS, (listOf(safeFileId) + seenIds).distinct().take(300))
            saveStringList(app, KEY_SEEN_KEYS, (listOf(key) + seenKeys).distinct().take(300))
        }
        ensureChannel(app)

        var posterUrl = data["posterUrl"]?.trim().orEmpty()
        // A relative poster path is joined with the current worker base URL.
        if (posterUrl.startsWith("/")) posterUrl = WorkerRouter.getBaseUrl(app) + posterUrl
        var finalMeta = meta
        // The lookup runs only when the payload gives no poster; its rating is used only when the
        // payload had none.
        if (posterUrl.isBlank()) {
            val result = resolvePosterAndRating(app, safeFileId, finalMeta, fastMode = true)
            posterUrl = result.url
            if (finalMeta.rating.isBlank() && result.rating.isNotBlank()) {
                finalMeta = finalMeta.copy(rating = result.rating)
            }
        }

        val bitmap = downloadScaledBitmap(posterUrl.ifBlank { FALLBACK_POSTER_URL }, fastMode = true)
        // showRichUploadNotification reads only the id from this item (for the intent extra and
        // notification id), so the mime type and empty time are placeholders.
        showRichUploadNotification(
            context = app,
            item = RemoteMediaItem(safeFileId, rawName.ifEmpty { meta.cleanTitle }, "video/mp4", ""),
            meta = finalMeta,
            poster = bitmap
        )
    }

    // ===== Realtime foreground loop =====
    fun startRealtimeLoop(context: Context, foreground: Boolean? = null) {
        val app = context.applicationContext
        // In mode NONE this stops any running loop instead of starting one.
        if (getMode(app) == NotificationMode.NONE) {
            stopRealtimeLoop()
            return
        }

        synchronized(loopLock) {
            // After stopRealtimeLoop, realtimeFastMode is null, so a null argument then means the
            // slow interval.
            val fastMode = foreground ?: (realtimeFastMode ?: false)
            val running = realtimeScheduler
            if (running != null && !running.isShutdown) {
                // If a loop is already running at the requested speed, it is left alone so
                // repeated calls stay cheap. If the speed differs, the loop is replaced.
                if (realtimeFastMode == fastMode) return
                running.shutdownNow()
                realtimeScheduler = null
            }

            realtimeFastMode = fastMode
            val intervalSeconds = if (fastMode) FOREGROUND_POLL_INTERVAL_SECONDS else POLL_INTERVAL_SECONDS
            val scheduler = Executors.newSingleThreadScheduledExecutor()
            // With a fixed delay, the next run starts one interval after the previous one
            // finishes, so a slow network check never overlaps the next. The first run also waits
            // one interval.
            scheduler.scheduleWithFixedDelay({
                try {
                    // The loop stops itself if the mode was switched to NONE by another path.
                    if (getMode(app) == NotificationMode.NONE) {
                        stopRealtimeLoop()
                        return@scheduleWithFixedDelay
                    }
                    if (isNetworkConnected(app)) {
                        checkAndNotifyInternal(app, seedOnly = false)
                    }
                } catch (_: Exception) { }
            }, intervalSeconds, intervalSeconds, TimeUnit.SECONDS)
            realtimeScheduler = scheduler
        }
    }

    /**
     * Also resets the remembered speed, so the next start without a flag uses the slow interval.
     */
    fun stopRealtimeLoop() {
        synchronized(loopLock) {
            realtimeScheduler?.shutdownNow()
            realtimeScheduler = null
            realtimeFastMode = null
        }
    }

    /**
     * Makes sure the loop is running, then queues one immediate check on bgExecutor instead of
     * waiting for the first loop tick.
     */
    fun checkNowAsync(context: Context) {
        val app = context.applicationContext
        if (getMode(app) == NotificationMode.NONE) return
        startRealtimeLoop(app)
        bgExecutor.execute {
            if (isNetworkConnected(app)) {
                checkAndNotifyInternal(app, seedOnly = false)
            }
        }
    }

    /**
     * Runs the check on the caller's thread and blocks through the network calls.
     * fastBackgroundMode shortens timeouts and caps the posts at two.
     */
    fun checkSync(context: Context, fastBackgroundMode: Boolean = false) {
        val app = context.applicationContext
        if (getMode(app) == NotificationMode.NONE) return
        if (isNetworkConnected(app)) {
            checkAndNotifyInternal(app, seedOnly = false, fastBackgroundMode = fastBackgroundMode)
        }
    }

    /**
     * Uses NetworkCapabilities from API 23 and the deprecated NetworkInfo check below that.
     */
    private fun isNetworkConnected(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = cm.activeNetwork ?: return false
                val caps = cm.getNetworkCapabilities(network) ?: return false
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                @Suppress("DEPRECATION")
                cm.activeNetworkInfo?.isConnected == true
            }
        } catch (_: Exception) { false }
    }

    // ===== Background scheduler fallback =====
    fun scheduleBackgroundChecks(context: Context) {
        // Registers a persisted periodic job, then arms the one-shot alarm as a faster wake-up. A
        // scheduler failure is swallowed, and the alarm is still armed.
        val app = context.applicationContext
        if (getMode(app) == NotificationMode.NONE) return
        try {
            val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val component = ComponentName(app, ContentCheckJobService::class.java)
            val builder = JobInfo.Builder(JOB_ID, component)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 15 minutes is the platform minimum period for periodic jobs; the 5-minute flex
                // lets the run fall anywhere in the last 5 minutes of each period.
                builder.setPeriodic(JOB_INTERVAL_MS, 5 * 60 * 1000L)
            } else {
                builder.setPeriodic(JOB_INTERVAL_MS)
            }
            scheduler.schedule(builder.build())
        } catch (_: Exception) { }
        scheduleNextWatchdogAlarm(app)
    }

    /**
     * Sets a single alarm one minute ahead. It fires once, so each further wake-up needs another
     * call. Skipped in mode NONE.
     */
    fun scheduleNextWatchdogAlarm(context: Context) {
        val app = context.applicationContext
        if (getMode(app) == NotificationMode.NONE) return
        try {
            val alarm = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(app, ContentCheckReceiver::class.java).apply {
                action = ContentCheckReceiver.ACTION_CHECK_CONTENT
            }
            // A PendingIntent with the same request code and action replaces any pending alarm
            // instead of adding another.
            val pi = PendingIntent.getBroadcast(
                app,
                ALARM_REQ_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val triggerAt = SystemClock.elapsedRealtime() + WATCHDOG_ALARM_MS
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setAndAllowWhileIdle can fire during Doze, though the platform may defer or
                // throttle it.
                alarm.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
            } else {
                alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
            }
        } catch (_: Exception) { }
    }

    fun cancelBackgroundChecks(context: Context) {
        val app = context.applicationContext
        try {
            val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.cancel(JOB_ID)
        } catch (_: Exception) { }
        try {
            val alarm = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(app, ContentCheckReceiver::class.java).apply {
                action = ContentCheckReceiver.ACTION_CHECK_CONTENT
            }
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
            // created just to be cancelled.
            val pi = PendingIntent.getBroadcast(
                app,
                ALARM_REQ_CODE,
                intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            if (pi != null) alarm.cancel(pi)
        } catch (_: Exception) { }
    }

    // ===== Core check & notify =====
    private fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Created only when missing, so user changes to the channel survive later calls.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    "New Uploads & Trending",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Notifies when new movies, series, or trending content is uploaded on RajFlix"
                    enableVibration(true)
                    enableLights(true)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                }
                manager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Fetches the listing, seeds or filters it against the seen lists, applies the mode's trending
     * filter and title dedup, records what was handled, then posts up to 5 notifications (2 in
     * fast mode). Synchronized so two paths never read and rewrite the seen lists at the same
     * time.
     */
    @Synchronized
    private fun checkAndNotifyInternal(
        context: Context,
        seedOnly: Boolean,
        fastBackgroundMode: Boolean = false
    ) {
        val mode = getMode(context)
        if (mode == NotificationMode.NONE) return

        // A failed fetch (null) or an empty listing leaves the seen lists untouched.
        val files = fetchRecentFiles(context) ?: return
        if (files.isEmpty()) return

        val seenIdsRaw = loadStringList(context, KEY_SEEN_IDS)
        val seenKeysRaw = loadStringList(context, KEY_SEEN_KEYS)

        // Seeding replaces both lists with the current listing and posts nothing. An empty id
        // list, such as on first run or after unreadable JSON, is treated the same way, so a
        // baseline is built before any notification goes out.
        if (seedOnly || seenIdsRaw.isEmpty()) {
            saveStringList(context, KEY_SEEN_IDS, files.map { it.id }.distinct().take(300))
            saveStringList(
                context,
                KEY_SEEN_KEYS,
                files.map { buildDedupKey(parseMediaMetadata(it.name), it.name) }.distinct().take(300)
            )
            return
        }

        val seenIds = seenIdsRaw.toHashSet()
        val seenKeys = seenKeysRaw.toHashSet()

        // New means the id is not in the seen list; title-level dedup comes later.
        var newItems = files.filter { !seenIds.contains(it.id) }
        if (newItems.isEmpty()) return

        // Every fetched id, not just the ones notified, is recorded before filtering and posting.
        // Items dropped by the trending filter or by title dedup are therefore never reconsidered,
        // and a failed post is not retried.
        saveStringList(context, KEY_SEEN_IDS, (files.map { it.id } + seenIdsRaw).distinct().take(300))

        var postFilterItems: List<RemoteMediaItem>

        when (mode) {
            NotificationMode.ALL -> {
                postFilterItems = newItems
            }
            NotificationMode.TRENDING -> {
                // If any fetched file is named with "Trending", only trending-named new items go.
                // Otherwise only new items among the six newest distinct titles go.
                val explicitTrending = files.filter { isTrendingFileName(it.name) }
                if (explicitTrending.isNotEmpty()) {
                    postFilterItems = newItems.filter { isTrendingFileName(it.name) }
                } else {
                    // files is sorted newest first and deduplicateByTitle keeps first-seen key
                    // order, so this takes the six most recently uploaded distinct titles.
                    val top6Ids = deduplicateByTitle(files)
                        .take(6)
                        .map { it.id }
                        .toHashSet()

                    postFilterItems = newItems.filter { it.id in top6Ids }
                }
            }
            NotificationMode.NONE -> postFilterItems = emptyList()
        }

        // Title-level dedup — catches renamed copies of already-notified content.
        val filtered = postFilterItems.filter { item ->
            val key = buildDedupKey(parseMediaMetadata(item.name), item.name)
            !seenKeys.contains(key)
        }

        // Several new files of one title in one batch collapse to the preferred one. For example,
        // a 720p and a 1080p copy of the same movie give a single notification for the 1080p file.
        postFilterItems = deduplicateByTitle(filtered)

        if (postFilterItems.isNotEmpty()) {
            // Only the keys of items that survived dedup are recorded, again newest first and
            // capped at 300.
            saveStringList(context, KEY_SEEN_KEYS, (postFilterItems.map {
                buildDedupKey(parseMediaMetadata(it.name), it.name)
            } + seenKeysRaw).distinct().take(300))
        }

        if (postFilterItems.isEmpty()) return
        ensureChannel(context)

        // Fetched once per check rather than once per item; a failure yields an empty map and the
        // parsed values are used.
        val customBadges = fetchCustomBadgesMap(context, fastBackgroundMode)
        // Fast mode posts at most two notifications and uses shorter network timeouts.
        postFilterItems.take(if (fastBackgroundMode) 2 else 5).forEach { item ->
            val customBadge = customBadges[item.id]
            // Non-blank badge values override the quality, audio and rating parsed from the file
            // name.
            val parsed = applyCustomBadge(parseMediaMetadata(item.name), customBadge)
            val result = resolvePosterAndRating(context, fileId = item.id, meta = parsed, fastMode = fastBackgroundMode)
            // The TMDb rating fills in only when neither the badge nor parsing gave one.
            val parsedWithRating = if (parsed.rating.isBlank() && result.rating.isNotBlank()) {
                parsed.copy(rating = result.rating)
            } else parsed
            // A null bitmap makes the layouts hide the thumbnail and poster views.
            val poster = downloadScaledBitmap(result.url, fastMode = fastBackgroundMode)
            showRichUploadNotification(context, item, parsedWithRating, poster)
        }
    }

    /**
     * Collapses entries that share the same notification group key.
     * Keeps the preferred one: for series the newest episode, otherwise a
     * trending, higher-quality or newer file.
     * Returns the input unchanged if there are fewer than 2 items.
     */
    private fun deduplicateByTitle(items: List<RemoteMediaItem>): List<RemoteMediaItem> {
        if (items.size < 2) return items
        // A LinkedHashMap keeps the order in which each key was first seen; replacing a value does
        // not move its key.
        val best = LinkedHashMap<String, RemoteMediaItem>()

        items.forEach { item ->
            val meta = parseMediaMetadata(item.name)
            val key = buildNotificationGroupKey(meta, item.name)
            val current = best[key]
            if (current == null) {
                best[key] = item
                return@forEach
            }

            val currentMeta = parseMediaMetadata(current.name)
            val shouldReplace = if (meta.isSeries && currentMeta.isSeries) {
                // For series, a later modifiedTime always wins, even if its episode is lower.
                // Episode rank and then quality only break exact time ties.
                val newer = item.modifiedTime > current.modifiedTime
                val sameTime = item.modifiedTime == current.modifiedTime
                val newEpisodeRank = seriesEpisodeRank(meta.seriesTag)
                val oldEpisodeRank = seriesEpisodeRank(currentMeta.seriesTag)
                when {
                    newer -> true
                    sameTime && newEpisodeRank > oldEpisodeRank -> true
                    // For example, "Show S01E03 720p" and "Show S01E05 1080p" with equal times
                    // rank 10003 against 10005, so the E05 file is kept.
                    sameTime && newEpisodeRank == oldEpisodeRank && getQualityRank(item.name) > getQualityRank(current.name) -> true
                    else -> false
                }
            } else {
                val newTrend = isTrendingFileName(item.name)
                val curTrend = isTrendingFileName(current.name)
                val newQ = getQualityRank(item.name)
                val curQ = getQualityRank(current.name)
                when {
                    // Trending beats quality: a trending 720p file replaces a non-trending 2160p
                    // one, and never the other way round.
                    newTrend && !curTrend -> true
                    !newTrend && curTrend -> false
                    newQ > curQ -> true
                    // With equal quality, the later modifiedTime wins; with full ties, the first
                    // seen stays.
                    newQ == curQ && item.modifiedTime > current.modifiedTime -> true
                    else -> false
                }
            }

            if (shouldReplace) best[key] = item
        }
        return best.values.toList()
    }

    /**
     * Unlike buildDedupKey, series ignore the episode here, so all episodes of one series and year
     * fall into one group.
     */
    private fun buildNotificationGroupKey(meta: ParsedMediaMeta, rawName: String): String {
        val titleKey = meta.cleanTitle.lowercase()
            .replace(Regex("[^a-z0-9]+"), "")
            .trim()
        // Titles with no ASCII letters or digits (for example, non-Latin script only) fall back to
        // the lowercased raw name, so only identical names group.
        if (titleKey.isEmpty()) return "raw:" + rawName.lowercase()
        return if (meta.isSeries) {
            // All episodes of a series share one group;
            // modifiedTime + episode-rank picks the latest episode.
            "series:" + titleKey + ":" + meta.year
        } else {
            "movie:" + titleKey + ":" + meta.year
        }
    }

    /**
     * Folds season and episode into one sortable number: "S02E07" gives 20007, "EP 5" gives 5,
     * "S01 EP 3-6" gives 10003 (the first two numbers only), and a tag with no digits gives 0.
     */
    private fun seriesEpisodeRank(seriesTag: String): Int {
        val nums = Regex("\\d+").findAll(seriesTag).mapNotNull { it.value.toIntOrNull() }.toList()
        return when {
            nums.size >= 2 -> nums[0] * 10_000 + nums[1]
            nums.size == 1 -> nums[0]
            else -> 0
        }
    }

    /**
     * Build a deduplication key from title + year (movies) or title + series tag (series).
     * Two files that share the same key are considered the same content.
     */
    private fun buildDedupKey(meta: ParsedMediaMeta, rawName: String): String {
        val titleKey = meta.cleanTitle.lowercase()
            .replace(Regex("[^a-z0-9]+"), "")
            .trim()
        if (titleKey.isEmpty()) return "raw:" + rawName.lowercase()
        // The series key includes the tag, so each episode is separate content here; for example,
        // "Show S01E05" gives "series:show:s01e05".
        return if (meta.isSeries) {
            "series:${titleKey}:${meta.seriesTag.lowercase()}"
        } else {
            "movie:${titleKey}:${meta.year}"
        }
    }

    /**
     * Returns a numeric rank for video quality extracted from the filename.
     * Higher = better quality.
     */
    private fun getQualityRank(name: String): Int = when {
        Regex("\\b(2160p|4K)\\b",  RegexOption.IGNORE_CASE).containsMatchIn(name) -> 6
        Regex("\\b1440p\\b",       RegexOption.IGNORE_CASE).containsMatchIn(name) -> 5
        Regex("\\b1080p\\b",       RegexOption.IGNORE_CASE).containsMatchIn(name) -> 4
        Regex("\\b720p\\b",        RegexOption.IGNORE_CASE).containsMatchIn(name) -> 3
        Regex("\\b480p\\b",        RegexOption.IGNORE_CASE).containsMatchIn(name) -> 2
        Regex("\\b360p\\b",        RegexOption.IGNORE_CASE).containsMatchIn(name) -> 1
        else -> 0
    }

    /**
     * Makes at most one attempt per known worker. A plan-limit status or body, or any exception
     * including unparsable JSON, rotates to the next worker and retries. Any other non-2xx
     * response ends the search with null. A 2xx response that is not a plan-limit body is parsed
     * and returned.
     */
    private fun fetchRecentFiles(context: Context): List<RemoteMediaItem>? {
        repeat(WorkerRouter.WORKERS.size) {
            val baseUrl = WorkerRouter.getBaseUrl(context)
            // The timestamp query and no-cache headers keep proxies and caches from serving a
            // stale listing.
            val endpoint = "$baseUrl/0:fallback?_t=${System.currentTimeMillis()}"
            var conn: HttpURLConnection? = null
            try {
                conn = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    doOutput = true
                    useCaches = false
                    connectTimeout = 10000
                    readTimeout = 12000
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate")
                    setRequestProperty("Pragma", "no-cache")
                    setRequestProperty("Origin", baseUrl)
                    setRequestProperty("Referer", "$baseUrl/")
                    setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36")
                }
                // Form body asking for the first page of the folder only.
                val body = "id=${URLEncoder.encode(RECENT_UPLOAD_FOLDER_ID, "UTF-8")}&type=folder&page_index=0"
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                if (WorkerRouter.isPlanLimitStatusCode(code)) {
                    WorkerRouter.rotateWorker(context, true)
                } else if (code !in 200..299) {
                    // An unreadable error body counts as no body.
                    val err = try { conn.errorStream?.let { readText(it) } } catch (_: Exception) { null }
                    // Unlike a plan-limit reply, any other error gives up at once without trying
                    // other workers.
                    if (WorkerRouter.isPlanLimitBody(err)) WorkerRouter.rotateWorker(context, true) else return null
                } else {
                    val text = readText(conn.inputStream)
                    if (WorkerRouter.isPlanLimitBody(text)) WorkerRouter.rotateWorker(context, true) else return parseRecentFiles(text)
                }
            } catch (_: Exception) {
                WorkerRouter.rotateWorker(context, true)
            } finally {
                try { conn?.disconnect() } catch (_: Exception) { }
            }
        }
        return null
    }

    /**
     * Invalid JSON throws here, and that exception reaches the caller's catch, which rotates the
     * worker. Entries without an id or name, folders, and names with the deleted-file prefix are
     * skipped.
     */
    private fun parseRecentFiles(text: String?): List<RemoteMediaItem>? {
        val json = JSONObject(text ?: return null)
        val files = json.optJSONObject("data")?.optJSONArray("files") ?: return null
        val list = mutableListOf<RemoteMediaItem>()
        for (i in 0 until files.length()) {
            val obj = files.optJSONObject(i) ?: continue
            val id = obj.optString("id", "").trim()
            val name = obj.optString("name", "").trim()
            val mimeType = obj.optString("mimeType", "")
            val modifiedTime = obj.optString("modifiedTime", "")
            if (id.isEmpty() || name.isEmpty()) continue
            if (mimeType == "application/vnd.google-apps.folder") continue
            if (name.startsWith("RajFlix_Deleted_File ")) continue
            list.add(RemoteMediaItem(id, name, mimeType, modifiedTime))
        }
        // All files, sorted newest-first.
        return list.sortedByDescending { it.modifiedTime }
    }

    private fun readText(stream: InputStream): String {
        return stream.bufferedReader().use { it.readText() }
    }

    /**
     * Matches the whole word in any case. Underscores count as word characters, so
     * "Movie_Trending" does not match but "Movie.Trending" does.
     */
    private fun isTrendingFileName(name: String): Boolean {
        return Regex("\\btrending\\b", RegexOption.IGNORE_CASE).containsMatchIn(name)
    }

    /**
     * Strips prefixes, the extension, brackets, branding, uploader tags and the trending word,
     * then cuts the title at the series tag, the year or the first quality tag. Series tag and
     * quality labels are read from the raw name, not the cleaned one.
     */
    fun parseMediaMetadata(rawName: String): ParsedMediaMeta {
        val isTrending = isTrendingFileName(rawName)
        // "Copy of" prefixes are removed repeatedly, and the extension only when it is 2 to 5
        // alphanumeric characters at the very end.
        var cleaned = rawName
            .removePrefix("RajFlix_Deleted_File ")
            .replace(Regex("^(?:\\s*copy[\\s._-]+of[\\s._-]+)+", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\.[a-z0-9]{2,5}$", RegexOption.IGNORE_CASE), "")
            .replace(Regex("[\\[\\](){}~]"), " ")
            .replace(Regex("Raj[\\s._-]?Flix", RegexOption.IGNORE_CASE), " ")
            .replace(Regex("Uploaded\\s+By\\s+Arlo", RegexOption.IGNORE_CASE), " ")
            .replace(Regex("\\bArlo\\b", RegexOption.IGNORE_CASE), " ")
            .replace(Regex("\\btrending\\b", RegexOption.IGNORE_CASE), " ")

        // Matches S01, S01E05, S01E01-08, Season 2, E12 or EP12. Any one of these marks the name
        // as a series.
        val seriesPattern = Regex(
            "(?:\\bS\\d{1,2}(?:[\\s._-]*E(?:P)?[\\s._-]*\\d{1,3}(?:[-&,]\\d{1,3})*)?\\b|\\bSeason[\\s._-]?\\d{1,2}\\b|\\bEP?[\\s._-]?\\d{1,3}\\b)",
            RegexOption.IGNORE_CASE
        )
        val yearPattern = Regex("\\b(19|20)\\d{2}\\b")
        val hasSeriesTag = seriesPattern.containsMatchIn(cleaned)
        val year: String
        if (hasSeriesTag) {
            // The title ends at the season/episode tag; a year before it is only
            // taken when it looks like a release year (1970+, not "from 2019" etc.).
            val match = seriesPattern.find(cleaned)
            // A tag at position 0 does not cut the title, since that would leave it empty.
            if (match != null && match.range.first > 0) cleaned = cleaned.substring(0, match.range.first)

            // For example, in "Show.Name.2019.S01E05.720p.mkv" the text before the tag is
            // "Show.Name.2019.", the year is 2019 and the title becomes "Show Name".
            val yearCandidate = yearPattern.findAll(cleaned).toList().lastOrNull { it.range.first > 0 }
            val rawTitleBeforeYear = if (yearCandidate != null) {
                cleaned.substring(0, yearCandidate.range.first).trim()
            } else ""
            // For example, in "Back to 1985 S01E02" the text before 1985 ends in "to", so no year
            // is taken and the title stays "Back to 1985".
            val rejected = yearCandidate != null && run {
                val yearNumber = yearCandidate.value.toIntOrNull()
                yearNumber == null || yearNumber < 1970 ||
                    Regex("\\b(from|in|of|since|to)$", RegexOption.IGNORE_CASE).containsMatchIn(rawTitleBeforeYear)
            }
            if (yearCandidate != null && !rejected) {
                year = yearCandidate.value
                cleaned = rawTitleBeforeYear
            } else {
                year = ""
            }
        } else {
            val years = yearPattern.findAll(cleaned).toList()
            // The last year not at the start is preferred, so "1917.2019.1080p" yields title
            // "1917" and year 2019. A year only at position 0 is not taken.
            val yearCandidate = years.lastOrNull { it.range.first > 0 } ?: years.firstOrNull()
            if (yearCandidate != null && yearCandidate.range.first > 0) {
                year = yearCandidate.value
                cleaned = cleaned.substring(0, yearCandidate.range.first)
            } else {
                // No year: the title ends at the first quality/source tag.
                val titleCandidate = Regex("\\b(2160p|1440p|1080p|720p|480p|360p|4K|WEB[\\s._-]?DL|WEBRip|Blu[\\s._-]?Ray|BRRip|HDRip|DVDRip|HDTV|HDR|x264|x265|HEVC|AAC|DDP|ESub|Dual|Multi|HDTS|HDTC|TVD-L|TVDL)\\b", RegexOption.IGNORE_CASE)
                    .find(cleaned)
                // For example, "Movie.Name.1080p.WEB-DL" is cut at "1080p", giving the title
                // "Movie Name".
                if (titleCandidate != null && titleCandidate.range.first > 0) {
                    cleaned = cleaned.substring(0, titleCandidate.range.first)
                }
                year = ""
            }
        }

        // Dots and underscores become spaces, spacing around " - " is normalized, spaces collapse,
        // and edge spaces, dashes and tildes are trimmed. If nothing is left, the raw name is the
        // title.
        val cleanTitle = cleaned
            .replace(Regex("[._]"), " ")
            .replace(Regex("\\s+-\\s+"), " - ")
            .replace(Regex("\\s+"), " ")
            .trim(' ', '-', '~')
            .ifBlank { rawName }

        // isSeries comes from the cleaned text while the tag comes from the raw name, so the two
        // are checked independently.
        val seriesTag = extractSeriesTag(rawName)

        return ParsedMediaMeta(
            cleanTitle = cleanTitle,
            year = year,
            isSeries = hasSeriesTag,
            seriesTag = seriesTag,
            audioQuality = buildAudioQualityText(rawName),
            videoQuality = buildVideoQualityText(rawName),
            isTrending = isTrending
        )
    }

    /**
     * Normalizes the tag: "S1E5" gives "S01E05", "S01E01-08" gives "S01 EP 01-08", "Season 2"
     * gives "S02", "EP12" gives "EP 12", and no match gives "".
     */
    private fun extractSeriesTag(name: String): String {
        val pack = Regex("\\bS(\\d{1,2})[\\s._-]*E(?:P)?[\\s._-]*(\\d{1,3}(?:[-&,]\\d{1,3})*)\\b", RegexOption.IGNORE_CASE).find(name)
        if (pack != null) {
            val season = pack.groupValues[1].padStart(2, '0')
            val eps = pack.groupValues[2]
            return if (eps.contains("-") || eps.contains(",") || eps.contains("&")) "S$season EP $eps" else "S${season}E${eps.padStart(2, '0')}"
        }
        val season = Regex("\\bSeason[\\s._-]?(\\d{1,2})\\b", RegexOption.IGNORE_CASE).find(name)
        if (season != null) return "S${season.groupValues[1].padStart(2, '0')}"
        val ep = Regex("\\bEP?[\\s._-]?(\\d{1,3}(?:[-&,]\\d{1,3})*)\\b", RegexOption.IGNORE_CASE).find(name)
        return if (ep != null) "EP ${ep.groupValues[1]}" else ""
    }

    /**
     * Per-file overrides from the badges endpoint; a blank field means the parsed value is kept.
     */
    data class CustomBadgeInfo(
        val quality: String = "",
        val audio: String = "",
        val rating: String = ""
    )

    private fun applyCustomBadge(meta: ParsedMediaMeta, badge: CustomBadgeInfo?): ParsedMediaMeta {
        if (badge == null) return meta
        return meta.copy(
            videoQuality = badge.quality.ifBlank { meta.videoQuality },
            audioQuality = badge.audio.ifBlank { meta.audioQuality },
            rating = badge.rating.ifBlank { meta.rating }
        )
    }

    /**
     * Map keyed by file id. Any network or JSON failure gives an empty map, so badges are optional
     * for every notification.
     */
    private fun fetchCustomBadgesMap(context: Context, fastMode: Boolean = false): Map<String, CustomBadgeInfo> {
        return try {
            val baseUrl = WorkerRouter.getBaseUrl(context)
            val body = httpGetString("$baseUrl/badges/all?t=${System.currentTimeMillis()}", fastMode) ?: return emptyMap()
            val badges = JSONObject(body).optJSONObject("badges") ?: return emptyMap()
            val out = HashMap<String, CustomBadgeInfo>()
            badges.keys().forEach { fileId ->
                val b = badges.optJSONObject(fileId) ?: return@forEach
                out[fileId] = CustomBadgeInfo(
                    quality = b.optString("quality", "").trim(),
                    audio = b.optString("audio", "").trim(),
                    rating = b.optString("rating", "").trim()
                )
            }
            out
        } catch (_: Exception) {
            emptyMap()
        }
    }

    /**
     * A Bengali dub excludes all other language labels. Otherwise every matching language is
     * listed in table order, and Dual or Multi Audio is used only when none matched. For example,
     * "Movie.Hindi.English.DDP5.1.mkv" gives "Hindi + English • DDP 5.1".
     */
    private fun buildAudioQualityText(name: String): String {
        val langs = mutableListOf<String>()
        val bengaliDub = Regex("\\bbengali[\\s._-]?dub(?:bed)?\\b|\\bbangla[\\s._-]?dub(?:bed)?\\b", RegexOption.IGNORE_CASE).containsMatchIn(name)
        if (bengaliDub) {
            langs.add("Bengali Dub")
        } else {
            listOf(
                "Hindi" to "\\b(hindi|hin)\\b",
                "Bengali" to "\\b(bengali|bangla|ben)\\b",
                "English" to "\\b(english|eng)\\b",
                "Tamil" to "\\b(tamil|tam)\\b",
                "Telugu" to "\\b(telugu|tel)\\b",
                "Malayalam" to "\\bmalayalam\\b",
                "Kannada" to "\\bkannada\\b",
                "Marathi" to "\\bmarathi\\b",
                "Punjabi" to "\\bpunjabi\\b",
                "Korean" to "\\bkorean\\b",
                "Japanese" to "\\bjapanese\\b",
                "Turkish" to "\\b(turkish|turkey)\\b",
                "Indonesian" to "\\b(indonesian|indonesia|indo)\\b"
            ).forEach { (label, pattern) ->
                if (Regex(pattern, RegexOption.IGNORE_CASE).containsMatchIn(name)) langs.add(label)
            }
            if (langs.isEmpty()) {
                if (Regex("\\bdual(?:[\\s._-]?audio)?\\b", RegexOption.IGNORE_CASE).containsMatchIn(name)) langs.add("Dual Audio")
                else if (Regex("\\bmulti(?:[\\s._-]?audio)?\\b", RegexOption.IGNORE_CASE).containsMatchIn(name)) langs.add("Multi Audio")
            }
        }

        // The first match in list order wins, so the more specific labels sit above the general
        // ones ("DDP 5.1" before "EAC3", "DTS-HD" before "DTS").
        val format = listOf(
            "Dolby Atmos" to "\\batmos\\b",
            "DDP 5.1" to "\\bddp[\\s._-]?5[\\s._-]?1\\b|\\beac3[\\s._-]?5[\\s._-]?1\\b",
            "EAC3" to "\\b(eac3|e-ac-3|ddp|dd\\+)\\b",
            "AC3 5.1" to "\\b(ac3|dd)[\\s._-]?5[\\s._-]?1\\b",
            "TrueHD" to "\\btruehd\\b",
            "DTS-HD" to "\\bdts[\\s._-]?hd\\b",
            "DTS" to "\\bdts\\b",
            "AAC" to "\\baac\\b",
            "FLAC" to "\\bflac\\b",
            "Opus" to "\\bopus\\b"
        ).firstNotNullOfOrNull { (label, pattern) -> if (Regex(pattern, RegexOption.IGNORE_CASE).containsMatchIn(name)) label else null }

        val audioLang = if (langs.isEmpty()) "Original Audio" else langs.joinToString(" + ")
        return if (format != null) "$audioLang • $format" else audioLang
    }

    /**
     * Joins resolution, source and extras with bullets. For example,
     * "Movie.1080p.WEBRip.x265.10bit" gives "1080p • WEBRip • HEVC • 10bit", and a name with no
     * tags gives "HD".
     */
    private fun buildVideoQualityText(name: String): String {
        // The resolution is the first one appearing in the name; 4K is shown as "4K 2160p" and
        // others are lowercased.
        val resolution = Regex("\\b(2160p|4K|1440p|1080p|720p|480p|360p)\\b", RegexOption.IGNORE_CASE).find(name)?.value?.let {
            if (it.equals("4K", true)) "4K 2160p" else it.lowercase()
        }
        val source = listOf(
            "WEB-DL" to "\\bWEB[\\s._-]?DL\\b",
            "WEBRip" to "\\bWEB[\\s._-]?Rip\\b",
            "BluRay" to "\\bBlu[\\s._-]?Ray\\b",
            "BRRip" to "\\bBR[\\s._-]?Rip\\b",
            "BDRip" to "\\bBD[\\s._-]?Rip\\b",
            "HDRip" to "\\bHDRip\\b",
            "HDTV" to "\\bHDTV\\b",
            "DVDRip" to "\\bDVDRip\\b",
            "DVDScr" to "\\bDVDScr\\b",
            "HDTS" to "\\bHDTS\\b",
            "HDTC" to "\\bHDTC\\b",
            "TVD-L" to "\\bTVD[\\s._-]?L\\b",
            "PreDVD" to "\\bPre[\\s._-]?DVD\\b",
            "CAMRip" to "\\bCam[\\s._-]?Rip\\b"
        ).firstNotNullOfOrNull { (label, pattern) -> if (Regex(pattern, RegexOption.IGNORE_CASE).containsMatchIn(name)) label else null }
        val extra = mutableListOf<String>()
        if (Regex("\\b(dv|dolby[\\s._-]?vision)\\b", RegexOption.IGNORE_CASE).containsMatchIn(name)) extra.add("DV")
        // HDR10+ excludes the plain HDR label, so at most one HDR label is added.
        if (Regex("\\bhdr10\\+?\\b", RegexOption.IGNORE_CASE).containsMatchIn(name)) extra.add("HDR10+") else if (Regex("\\bhdr\\b", RegexOption.IGNORE_CASE).containsMatchIn(name)) extra.add("HDR")
        if (Regex("\\b(hevc|x265|h\\.?265)\\b", RegexOption.IGNORE_CASE).containsMatchIn(name)) extra.add("HEVC")
        if (Regex("\\b10[\\s._-]?bit\\b", RegexOption.IGNORE_CASE).containsMatchIn(name)) extra.add("10bit")
        val result = buildList {
            resolution?.let { add(it) }
            source?.let { add(it) }
            addAll(extra)
        }.joinToString(" • ")
        return result.ifBlank { "HD" }
    }

    /**
     * Poster: the worker's /posters/batch entry for the file first, otherwise
     * the TMDb lookup (poster, else backdrop), otherwise FALLBACK_POSTER_URL.
     * Rating: the TMDb vote, formatted with one decimal.
     */
    private fun resolvePosterAndRating(
        context: Context,
        fileId: String,
        meta: ParsedMediaMeta,
        fastMode: Boolean = false
    ): PosterResolveResult {
        var rating = ""
        val baseUrl = WorkerRouter.getBaseUrl(context)

        var url = try {
            // The batch endpoint is queried with a single id; a relative path in its answer is
            // joined with the base URL.
            val body = httpGetString("$baseUrl/posters/batch?ids=${URLEncoder.encode(fileId, "UTF-8")}", fastMode)
            if (body != null) {
                val poster = JSONObject(body).optJSONObject("posters")?.optString(fileId, "")?.trim()
                if (poster.isNullOrBlank()) "" else if (poster.startsWith("/")) baseUrl + poster else poster
            } else ""
        } catch (_: Exception) { "" }

        try {
            // Titles shorter than 2 characters skip the TMDb lookup, so only the batch poster or
            // the fallback can apply.
            if (meta.cleanTitle.length >= 2) {
                val params = buildString {
                    append("title=")
                    append(URLEncoder.encode(meta.cleanTitle, "UTF-8"))
                    if (meta.year.isNotEmpty()) {
                        append("&year=")
                        append(URLEncoder.encode(meta.year, "UTF-8"))
                    }
                    if (meta.isSeries) append("&type=tv")
                }
                val body = httpGetString("$baseUrl/tmdb/poster?$params", fastMode)
                if (body != null) {
                    val obj = JSONObject(body)
                    // A TMDb poster is used only if the batch gave none, but the rating is taken
                    // whenever the lookup succeeds.
                    if (url.isBlank()) {
                        val poster = obj.optString("poster", "").ifBlank { obj.optString("backdrop", "") }
                        if (poster.isNotBlank()) {
                            url = if (poster.startsWith("/")) baseUrl + poster else poster
                        }
                    }
                    val vote = obj.optDouble("vote", 0.0)
                    // Locale.US keeps a dot as the decimal separator, so a vote of 7.46 gives
                    // "7.5"; a vote of 0 or missing leaves the rating blank.
                    if (vote > 0.0) rating = String.format(Locale.US, "%.1f", vote)
                }
            }
        } catch (_: Exception) { }

        return PosterResolveResult(
            url = url.ifBlank { FALLBACK_POSTER_URL },
            rating = rating
        )
    }

    /**
     * Returns the body only for 2xx responses; any other status or any exception gives null. Fast
     * mode cuts the timeouts to 3.5 s and 4 s.
     */
    private fun httpGetString(urlStr: String, fastMode: Boolean = false): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(urlStr).openConnection() as HttpURLConnection).apply {
                connectTimeout = if (fastMode) 3500 else 10000
                readTimeout = if (fastMode) 4000 else 12000
                useCaches = false
            }
            if (conn.responseCode !in 200..299) null else readText(conn.inputStream)
        } catch (_: Exception) {
            null
        } finally {
            try { conn?.disconnect() } catch (_: Exception) { }
        }
    }

    /**
     * Decodes twice: first only the bounds, then the pixels with a power-of-two sample size. Any
     * failure returns null, and the finally block disconnects even after the early return.
     */
    private fun downloadScaledBitmap(urlStr: String, fastMode: Boolean = false): Bitmap? {
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(urlStr).openConnection() as HttpURLConnection).apply {
                connectTimeout = if (fastMode) 4500 else 12000
                readTimeout = if (fastMode) 5500 else 15000
                instanceFollowRedirects = true
            }
            if (conn.responseCode !in 200..299) return null
            val bytes = conn.inputStream.use { it.readBytes() }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            // Halve the sample size until the longest side fits in 512 px.
            var sample = 1
            val maxDim = maxOf(bounds.outWidth, bounds.outHeight)
            // For example, 1500×1000 needs sample 4 (1500, 750, 375), giving about 375×250. If the
            // bytes are not an image the bounds stay negative, the loop never runs, and the second
            // decode yields null.
            while (maxDim / sample > 512) sample *= 2
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
        } catch (_: Exception) {
            null
        } finally {
            try { conn?.disconnect() } catch (_: Exception) { }
        }
    }

    // ===== Notification display =====
    private fun showRichUploadNotification(context: Context, item: RemoteMediaItem, meta: ParsedMediaMeta, poster: Bitmap?) {
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("open_file_id", item.id)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pi = PendingIntent.getActivity(
            context,
            item.id.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val title = buildString {
            append(meta.cleanTitle)
            if (meta.year.isNotEmpty()) append(" (${meta.year})")
            if (meta.seriesTag.isNotEmpty()) append(" • ${meta.seriesTag}")
        }

        // The trending flag only changes the label; both cases use the same channel and layout.
        val uploadStatusText = if (meta.isTrending) "🔥 TRENDING NOW" else "🆕 NEW UPLOAD"
        val qualityDisplay   = "🎬 ${meta.videoQuality}"   // e.g. "🎬 1080p • WEB-DL • DV"
        val audioDisplay     = "🔊 ${meta.audioQuality}"   // e.g. "🔊 Hindi • AAC"

        val ratingDisplay = if (meta.rating.isNotBlank()) "★ ${meta.rating}" else ""

        // Compact inline summary shown in the single-line content area
        val compactLine = "$qualityDisplay  •  $audioDisplay"

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_bell)
            .setContentTitle(title)
            .setContentText(compactLine)
            .setSubText(if (ratingDisplay.isNotEmpty()) "$uploadStatusText • $ratingDisplay" else uploadStatusText)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
            .setDefaults(NotificationCompat.DEFAULT_ALL)

        // ── MOBILE PHONE ONLY: custom collapsed/expanded layouts ──────────────
        if (!DeviceUtils.isAndroidTv(context)) {
            val collapsedView = RemoteViews(
                context.packageName,
                R.layout.notification_upload_collapsed
            ).apply {
                setTextViewText(R.id.notifTitle, title)
                setTextViewText(R.id.notifCollapsedQuality, qualityDisplay)
                setTextViewText(R.id.notifCollapsedAudio, audioDisplay)
                if (poster != null) {
                    setViewVisibility(R.id.notifThumb, View.VISIBLE)
                    setImageViewBitmap(R.id.notifThumb, poster)
                } else {
                    setViewVisibility(R.id.notifThumb, View.GONE)
                }
            }

            val expandedView = RemoteViews(
                context.packageName,
                R.layout.notification_upload_expanded
            ).apply {
                setTextViewText(R.id.notifExpandedStatus, uploadStatusText)
                if (ratingDisplay.isNotEmpty()) {
                    setViewVisibility(R.id.notifExpandedRating, View.VISIBLE)
                    setTextViewText(R.id.notifExpandedRating, ratingDisplay)
                } else {
                    setViewVisibility(R.id.notifExpandedRating, View.GONE)
                }
                setTextViewText(R.id.notifExpandedTitle, title)
                setTextViewText(R.id.notifExpandedQuality, meta.videoQuality)
                setTextViewText(R.id.notifExpandedAudio, meta.audioQuality)
                if (poster != null) {
                    setViewVisibility(R.id.notifPoster, View.VISIBLE)
                    setImageViewBitmap(R.id.notifPoster, poster)
                } else {
                    setViewVisibility(R.id.notifPoster, View.GONE)
                }
            }

            builder
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        } else {
            // ── TV: stock BigTextStyle, no custom RemoteViews ─────────────────
            if (poster != null) builder.setLargeIcon(poster)
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(
                        buildString {
                            append("🎬 Quality: ${meta.videoQuality}\n")
                            append("🔊 Audio: ${meta.audioQuality}")
                            if (ratingDisplay.isNotEmpty()) append("\n⭐ Rating: ${meta.rating}")
                            append("\nTap to watch or download on RajFlix.")
                        }
                    )
            )
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A SecurityException from notify silently drops this notification.
        try { manager.notify(item.id.hashCode(), builder.build()) } catch (_: SecurityException) { }
    }

    // ===== Storage =====
    private fun loadStringList(context: Context, key: String): List<String> {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            ArrayList<String>(arr.length()).apply {
                for (i in 0 until arr.length()) add(arr.getString(i))
            }
        } catch (_: Exception) { emptyList() }
    }

    /**
     * Writes asynchronously through apply(), keeping the given order so index 0 stays the newest
     * entry.
     */
    private fun saveStringList(context: Context, key: String, items: List<String>) {
        val arr = JSONArray()
        items.forEach { arr.put(it) }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, arr.toString()).apply()
    }

    /**
     * Public entry point for creating the upload channel.
     */
    fun ensureChannelPublic(context: Context) {
        ensureChannel(context.applicationContext)
    }
}
