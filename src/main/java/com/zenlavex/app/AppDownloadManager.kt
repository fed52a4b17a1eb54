/*
 * Downloads remote files over HTTP into a local staging file, splitting range-capable files of 256
 * KiB or more into eight byte ranges fetched in parallel, then publishes the result to the shared
 * Downloads folder. startDownload and resumeDownload hand a task to runDownloadTask on a
 * coordinator thread. That run probes size and range support, builds segments and prepares the
 * staging file. Segment workers write at absolute offsets through one shared FileChannel while the
 * coordinator polls their counters every 500 ms. Pause and cancel only set flags on the task,
 * which workers and the polling loop check. The task list is guarded by its own lock, saved as
 * JSON in SharedPreferences, and every state change is pushed to notifications, the foreground
 * service and listeners on the main thread.
 */
package com.zenlavex.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.app.NotificationCompat
import org.json.JSONArray
import org.json.JSONObject
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Process-wide singleton: every caller shares one task list, one listener set and one coordinator
 * pool, so state survives activity restarts but not process death, which loadTasks covers.
 */
object AppDownloadManager {
    private const val CHANNEL_ID = "rajflix_downloads"
    /**
     * Number of parts for range-capable files of at least 256 KiB; it also caps the worker pool
     * size of a single run.
     */
    private const val SEGMENT_COUNT = 8
    /**
     * Attempts per segment before its last error is rethrown and the whole task fails.
     */
    private const val MAX_SEGMENT_RETRIES = 6
    private const val PREFS_NAME = "rajflix_downloads_prefs"
    /**
     * Holds a JSON array of task objects written by saveTasks and read back once per process by
     * loadTasks.
     */
    private const val KEY_TASKS = "tasks_json_v2"

    /**
     * Newest first, since startDownload inserts at index 0. The lock on this list guards only its
     * structure; task fields are changed without it by the coordinator, the workers and the public
     * methods.
     */
    private val taskList = mutableListOf<DownloadTask>()
    @Volatile private var initialized = false
    /**
     * Refreshed on every init call, even after loading; openHttpConnection reads it to reach the
     * worker routing and referer settings.
     */
    @Volatile private var appCtxRef: Context? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One thread per running task; a cached pool lets several tasks coordinate at once instead of
     * queueing behind one another.
     */
    private val coordinatorExecutor = Executors.newCachedThreadPool()
    /**
     * The first id handed out is 1001; loadTasks raises this to the largest persisted id so new
     * ids never reuse a saved one. Ids also serve as notification ids.
     */
    private val nextId = AtomicInteger(1000)
    /**
     * No-argument callbacks run on the main thread after any change; being a set, adding the same
     * lambda twice registers it once.
     */
    private val listeners = mutableSetOf<() -> Unit>()

    /**
     * Returns a copy of the list, but the DownloadTask objects in it are the live ones that
     * running workers keep changing.
     */
    fun getTasks(): List<DownloadTask> = synchronized(taskList) { taskList.toList() }

    /**
     * Double-checked so the persisted list is loaded once per process even when several callers
     * race here; the context reference is updated before the check so later calls still refresh
     * it.
     */
    fun init(context: Context) {
        appCtxRef = context.applicationContext
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            initialized = true
            loadTasks(context.applicationContext)
        }
    }

    fun addListener(listener: () -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: () -> Unit) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * Removes completed entries from the list and storage only; their published files stay on
     * disk.
     */
    fun clearCompleted(context: Context) {
        val appCtx = context.applicationContext
        synchronized(taskList) { taskList.removeAll { it.status == DownloadStatus.COMPLETED } }
        saveTasks(appCtx)
        notifyListeners()
    }

    fun pauseDownload(context: Context, id: Int) {
        val appCtx = context.applicationContext
        val task = synchronized(taskList) { taskList.find { it.id == id } } ?: return
        // Only a running task can be paused. The flag set below is seen by workers between buffer
        // reads and by the polling loop within about 500 ms, after which the run records segment
        // offsets for resume.
        if (task.status != DownloadStatus.DOWNLOADING) return
        task.isPaused = true
        task.status = DownloadStatus.PAUSED
        task.speedBytesPerSec = 0L
        task.activeParts = 0
        saveTasks(appCtx)
        val nm = appCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        updateNotification(appCtx, nm, task)
        // Called after each status change so the foreground service can adjust to the new set of
        // running tasks.
        DownloadForegroundService.syncState(appCtx)
        notifyListeners()
    }

    fun resumeDownload(context: Context, id: Int) {
        val appCtx = context.applicationContext
        init(appCtx)
        val task = synchronized(taskList) { taskList.find { it.id == id } } ?: return
        // Paused, failed and cancelled tasks can restart; a completed or already downloading task
        // is left as it is.
        if (task.status != DownloadStatus.PAUSED && task.status != DownloadStatus.FAILED && task.status != DownloadStatus.CANCELLED) return

        // A cancelled task, or one whose staging file is gone (its parts would be skipped over
        // an empty file), restarts from zero. Clearing segments forces a fresh probe in
        // runDownloadTask.
        if (task.status == DownloadStatus.CANCELLED || task.stagingPath?.let { java.io.File(it).exists() } != true) {
            task.downloadedBytes = 0L
            task.progress = 0
            task.localUriString = null
            task.stagingPath = null
            task.segments.clear()
        }

        // Status turns DOWNLOADING before the coordinator starts, so a pause or cancel arriving
        // before the task's lock is free changes it and the queued run then exits.
        task.errorMessage = null
        task.speedBytesPerSec = 0L
        task.status = DownloadStatus.DOWNLOADING

        saveTasks(appCtx)
        val nm = appCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        updateNotification(appCtx, nm, task)
        DownloadForegroundService.syncState(appCtx)
        notifyListeners()

        // The task's previous run may still have workers blocked in a read. The new run waits for
        // it to end and only then clears the flags those workers stop on; a pause or cancel in
        // the meantime leaves it out.
        coordinatorExecutor.execute {
            synchronized(task) {
                if (task.status != DownloadStatus.DOWNLOADING) return@execute
                task.isPaused = false
                task.isCancelled = false
                // runDownloadTask also locks on the task; the lock is reentrant, so the nested
                // call does not block here.
                runDownloadTask(appCtx, task)
            }
        }
    }

    /**
     * A finished or already cancelled task is dropped from the list; any other task is stopped,
     * its temporary files are deleted, and its record is cleared so a later resume starts from
     * byte zero.
     */
    fun cancelDownload(context: Context, id: Int) {
        val appCtx = context.applicationContext
        val task = synchronized(taskList) { taskList.find { it.id == id } } ?: return
        if (task.status == DownloadStatus.COMPLETED || task.status == DownloadStatus.CANCELLED) {
            synchronized(taskList) { taskList.removeAll { it.id == id } }
        } else {
            task.isCancelled = true
            task.isPaused = false
            task.status = DownloadStatus.CANCELLED
            task.speedBytesPerSec = 0L
            task.activeParts = 0
            task.downloadedBytes = 0L
            task.progress = 0
            // Runs before stagingPath and the URI are cleared below, because it reads both to find
            // what to delete.
            cleanupTempArtifacts(appCtx, task)
            task.segments.clear()
            task.localUriString = null
            task.stagingPath = null
        }
        // saveTasks skips cancelled tasks, so a cancelled entry disappears from storage while
        // staying in memory until removed.
        saveTasks(appCtx)
        val nm = appCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(task.id)
        DownloadForegroundService.syncState(appCtx)
        notifyListeners()
    }

    /**
     * Deletes the staging file and, on Android 10 and later, the task's MediaStore entry when its
     * URI is a content URI; delete failures are ignored so cancel and failure handling carry on.
     */
    private fun cleanupTempArtifacts(appCtx: Context, task: DownloadTask) {
        task.stagingPath?.let { path ->
            try { java.io.File(path).delete() } catch (_: Exception) {}
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            task.localUri?.let { uri ->
                if (uri.scheme == "content") {
                    try { appCtx.contentResolver.delete(uri, null, null) } catch (_: Exception) {}
                }
            }
        }
    }

    /**
     * Listeners are copied under the lock and run on the main thread, so a listener may add or
     * remove listeners while being called; runCatching keeps one failing listener from stopping
     * the rest.
     */
    private fun notifyListeners() {
        mainHandler.post {
            val snap = synchronized(listeners) { listeners.toList() }
            snap.forEach { runCatching { it() } }
        }
    }

    /**
     * Channels exist only on Android 8 and later; low importance keeps the frequent progress
     * updates silent, and the channel is created only once.
     */
    private fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                val chan = NotificationChannel(
                    CHANNEL_ID,
                    "RajFlix Downloads",
                    NotificationManager.IMPORTANCE_LOW
                ).apply { description = "Shows download progress and completion notifications" }
                nm.createNotificationChannel(chan)
            }
        }
    }

    /**
     * Returns the new task id at once; probing and downloading run later on a coordinator thread.
     */
    fun startDownload(
        context: Context,
        url: String,
        fileName: String,
        cookies: String = "",
        userAgent: String = ""
    ): Int {
        val appCtx = context.applicationContext
        init(appCtx)
        ensureChannel(appCtx)

        // Characters not allowed in file names become underscores, for example a name like
        // a/b:c.mp4 becomes a_b_c.mp4.
        val safeName = fileName.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim()
        val baseName = if (safeName.isBlank()) "rajflix_video.mp4" else safeName
        val finalName = ensureVideoExtension(baseName)
        val id = nextId.incrementAndGet()
        val task = DownloadTask(
            id = id,
            url = url,
            fileName = finalName,
            cookies = cookies,
            userAgent = userAgent,
            finalUrl = url
        )
        synchronized(taskList) { taskList.add(0, task) }
        // Each side effect is wrapped so a failure to save, notify or sync cannot stop the
        // download from being started.
        runCatching { saveTasks(appCtx) }
        runCatching { notifyListeners() }
        runCatching {
            val nm = appCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            updateNotification(appCtx, nm, task)
        }
        runCatching { DownloadForegroundService.syncState(appCtx) }
        // If the pool rejects the job, a dedicated thread runs it instead; only when that also
        // fails is the task marked failed, with the first non-blank error message.
        try {
            coordinatorExecutor.execute { runDownloadTask(appCtx, task) }
        } catch (e: Exception) {
            try {
                Thread({ runDownloadTask(appCtx, task) }, "rajflix-download-$id").start()
            } catch (worker: Exception) {
                task.status = DownloadStatus.FAILED
                task.errorMessage = worker.localizedMessage?.takeIf { it.isNotBlank() }
                    ?: e.localizedMessage?.takeIf { it.isNotBlank() }
                    ?: "Download worker could not be started"
                runCatching { saveTasks(appCtx) }
                runCatching {
                    val nm = appCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    updateNotification(appCtx, nm, task)
                }
                runCatching { DownloadForegroundService.syncState(appCtx) }
                runCatching { notifyListeners() }
            }
        }
        return id
    }

    /**
     * Keeps a name whose suffix after the last dot has 1 to 5 characters, otherwise appends .mp4.
     * For example clip becomes clip.mp4, .hidden becomes .hidden.mp4 because the dot is first,
     * movie.mkv is kept, and a.verylong gets .mp4 because its suffix is too long.
     */
    private fun ensureVideoExtension(name: String): String {
        val dot = name.lastIndexOf('.')
        if (dot <= 0 || dot >= name.length - 1 || name.length - dot > 6) return "$name.mp4"
        return name
    }

    /**
     * Chooses the MIME type given to MediaStore and the media scanner from the extension,
     * case-insensitively; unknown extensions get application/octet-stream.
     */
    private fun guessMimeType(name: String): String {
        val lower = name.lowercase(Locale.ROOT)
        return when {
            lower.endsWith(".mkv") -> "video/x-matroska"
            lower.endsWith(".webm") -> "video/webm"
            lower.endsWith(".avi") -> "video/x-msvideo"
            lower.endsWith(".mov") -> "video/quicktime"
            lower.endsWith(".ts") -> "video/mp2t"
            lower.endsWith(".mp4") || lower.endsWith(".m4v") -> "video/mp4"
            lower.endsWith(".srt") -> "application/x-subrip"
            lower.endsWith(".zip") -> "application/zip"
            lower.endsWith(".apk") -> "application/vnd.android.package-archive"
            else -> "application/octet-stream"
        }
    }

    /**
     * A totalBytes of 0 means the size is unknown; supportsRanges is true only when a 206 reply
     * also gave a positive total.
     */
    private data class ProbeResult(
        val finalUrl: String,
        val totalBytes: Long,
        val supportsRanges: Boolean
    )

    /** Opens an HTTP(S) connection, following redirects manually and rotating worker hosts on plan-limit responses. */
    private fun openHttpConnection(targetUrl: String, userAgent: String, cookies: String, rangeHeader: String? = null): HttpURLConnection {
        /**
         * A URL on a known worker host is first moved to the currently active worker; without a
         * context the URL is used as given.
         */
        var currentUrl = targetUrl
        val appCtx = appCtxRef
        if (appCtx != null) {
            currentUrl = if (WorkerRouter.isKnownWorkerHost(currentUrl)) {
                WorkerRouter.rewriteUrlToActiveWorker(appCtx, currentUrl) ?: currentUrl
            } else currentUrl
        }

        /**
         * Allows at most one worker rotation per listed worker. Once these are used up, a
         * plan-limit reply is returned to the caller like any other status instead of looping.
         */
        var rewritesLeft = WorkerRouter.WORKERS.size
        var redirectCount = 0
        /**
         * Up to eight redirects are followed; worker rotations do not count against this limit.
         */
        while (redirectCount < 8) {
            val ctx = appCtxRef
            val referer = ctx?.let { WorkerRouter.getReferer(it) }
                ?: "https://media-worker.example/"
            val conn = (URL(currentUrl).openConnection() as HttpURLConnection).apply {
                // Redirects are handled by hand so every hop gets the same headers and worker
                // check, and a relative Location resolves against the current URL.
                instanceFollowRedirects = false
                connectTimeout = 25_000
                readTimeout = 30_000
            if (userAgent.isNotEmpty()) setRequestProperty("User-Agent", userAgent)
            if (cookies.isNotEmpty()) setRequestProperty("Cookie", cookies)
            setRequestProperty("Referer", referer)
            // Identity encoding keeps Content-Length and byte ranges equal to the bytes stored on
            // disk, which segment offsets rely on.
            setRequestProperty("Accept-Encoding", "identity")
            if (!rangeHeader.isNullOrEmpty()) setRequestProperty("Range", rangeHeader)
            }
            // Reading the status code sends the request and waits for the reply headers.
            val code = conn.responseCode
            
            if (ctx != null && WorkerRouter.isKnownWorkerHost(currentUrl) && WorkerRouter.isPlanLimitStatusCode(code) && rewritesLeft > 0) {
                conn.disconnect()
                // Switches the active worker, then the URL is rewritten to it and the same request
                // is sent again.
                WorkerRouter.rotateWorker(ctx, true)
                rewritesLeft--
                currentUrl = WorkerRouter.rewriteUrlToActiveWorker(ctx, currentUrl) ?: currentUrl
                continue
            }

            if (code in 300..399) {
                val location = conn.getHeaderField("Location")
                conn.disconnect()
                if (location.isNullOrBlank()) throw Exception("Invalid redirect")
                currentUrl = URL(URL(currentUrl), location).toString()
                redirectCount++
                continue
            }
            // Any status that is not a redirect or a rotated plan limit is returned, including
            // errors; callers check the code themselves.
            return conn
        }
        throw Exception("Too many redirects")
    }

    /**
     * Asks for just the first byte to learn the final URL, the total size and whether the server
     * honours ranges. It makes up to three attempts with 1 s and 2 s waits between them.
     */
    private fun probeRemoteFile(task: DownloadTask): ProbeResult {
        var lastError: Exception? = null
        for (attempt in 1..3) {
            // InterruptedException is an Exception, so runDownloadTask's catch sees it and acts on
            // the pause or cancel flag.
            if (task.isPaused || task.isCancelled) throw InterruptedException("Stopped")
            var conn: HttpURLConnection? = null
            try {
                conn = openHttpConnection(task.url, task.userAgent, task.cookies, "bytes=0-0")
                val code = conn.responseCode
                val resolved = conn.url.toString()
                when {
                    // A header like bytes 0-0/5000 gives a total of 5000 with ranges usable; a
                    // missing or non-numeric total yields 0 and turns range support off.
                    code == 206 -> {
                        val contentRange = conn.getHeaderField("Content-Range") ?: ""
                        val total = contentRange.substringAfterLast("/", "").trim().toLongOrNull() ?: 0L
                        return ProbeResult(resolved, total, total > 0L)
                    }
                    // A 200 reply means the Range header was ignored; the size comes from
                    // Content-Length, with -1 (unknown) clamped to 0.
                    code in 200..299 -> {
                        val total = conn.contentLengthLong.coerceAtLeast(0L)
                        return ProbeResult(resolved, total, false)
                    }
                    // 416 can come back when the first byte does not exist, for example an empty
                    // file, so the request is repeated without a Range header.
                    code == 416 -> {
                        conn.disconnect()
                        conn = openHttpConnection(task.url, task.userAgent, task.cookies, null)
                        val fallbackCode = conn.responseCode
                        if (fallbackCode in 200..299) {
                            val total = conn.contentLengthLong.coerceAtLeast(0L)
                            return ProbeResult(conn.url.toString(), total, false)
                        }
                        throw Exception("HTTP $fallbackCode")
                    }
                    else -> throw Exception("HTTP $code")
                }
            } catch (e: Exception) {
                // Any failure, including an HTTP error status, counts as one attempt; only the
                // last error is rethrown.
                lastError = e
            } finally {
                // Safe to disconnect here even after a return, since ProbeResult holds only values
                // read beforehand.
                try { conn?.disconnect() } catch (_: Exception) {}
            }
            if (attempt < 3) {
                try { Thread.sleep(1000L * attempt) } catch (_: InterruptedException) {}
            }
        }
        throw lastError ?: Exception("Connection failed")
    }

    /**
     * Reuses an existing staging file on resume, resizing it to the known total; otherwise creates
     * one and records its path.
     */
    private fun prepareDestinationFile(appCtx: Context, task: DownloadTask): java.io.File {
        val staging = task.stagingPath?.let { java.io.File(it) }
        if (staging != null && staging.exists()) {
            if (task.totalBytes > 0 && staging.length() != task.totalBytes) {
                RandomAccessFile(staging, "rw").use { it.setLength(task.totalBytes) }
            }
            return staging
        }

        val destDir: java.io.File
        val target: java.io.File
        // From Android 10 a pending MediaStore entry is made up front while bytes go to an
        // app-specific folder, prefixed with the task id so two tasks with the same name never
        // share a file; the copy into the entry happens at finalize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (task.localUriString == null) {
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, task.fileName)
                    put(MediaStore.Downloads.MIME_TYPE, guessMimeType(task.fileName))
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/RajFlix")
                    if (task.totalBytes > 0L) put(MediaStore.Downloads.SIZE, task.totalBytes)
                    put(MediaStore.Downloads.IS_PENDING, 1)
                }
                val insertedUri = appCtx.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                task.localUriString = insertedUri?.toString()
            }
            destDir = java.io.File(appCtx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "RajFlixParts")
            if (!destDir.exists()) destDir.mkdirs()
            target = java.io.File(destDir, "${task.id}_${task.fileName}")
        } else {
            destDir = java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "RajFlix")
            if (!destDir.exists()) destDir.mkdirs()
            target = uniqueTargetFile(destDir, task.fileName)
            task.localUriString = Uri.fromFile(target).toString()
        }

        // Preallocating the full length lets each segment write at its own offset right away; with
        // an unknown size the file starts empty and grows as bytes arrive.
        RandomAccessFile(target, "rw").use { raf ->
            if (task.totalBytes > 0L) raf.setLength(task.totalBytes)
        }
        task.stagingPath = target.absolutePath
        // Saving the staging path lets a restarted process resume into the same file.
        saveTasks(appCtx)
        return target
    }

    /**
     * Returns the name itself if free, otherwise tries movie (1).mp4, movie (2).mp4 and so on
     * until a name is unused.
     */
    private fun uniqueTargetFile(dir: java.io.File, name: String): java.io.File {
        var candidate = java.io.File(dir, name)
        if (!candidate.exists()) return candidate
        val dot = name.lastIndexOf('.')
        val base = if (dot > 0) name.substring(0, dot) else name
        val ext = if (dot > 0) name.substring(dot) else ""
        var counter = 1
        while (candidate.exists()) {
            candidate = java.io.File(dir, "$base ($counter)$ext")
            counter++
        }
        return candidate
    }

    /**
     * Does nothing when segments already exist, so a resume keeps saved offsets. Without range
     * support, or under 256 KiB, one segment covers the file, ending at -1 when the size is
     * unknown.
     */
    private fun initializeSegments(task: DownloadTask) {
        if (task.segments.isNotEmpty()) return
        val total = task.totalBytes
        if (!task.supportsRanges || total < 256 * 1024) {
            val end = if (total > 0L) total - 1L else -1L
            task.segments.add(SegmentInfo(0, 0L, end, 0L))
            return
        }
        // For a total of 1,000,003 bytes the chunk is 125,000: segment 0 covers 0 to 124,999 and
        // the last segment runs from 875,000 to 1,000,002, absorbing the 3 leftover bytes.
        val chunk = total / SEGMENT_COUNT
        for (i in 0 until SEGMENT_COUNT) {
            val start = i * chunk
            val end = if (i == SEGMENT_COUNT - 1) total - 1L else (start + chunk - 1L)
            task.segments.add(SegmentInfo(i, start, end, 0L))
        }
    }

    // One run of a task at a time: a resumed run waits on the task's lock for the previous one.
    private fun runDownloadTask(appCtx: Context, task: DownloadTask): Unit = synchronized(task) {
        val notificationManager = appCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var raf: RandomAccessFile? = null
        var executor: ExecutorService? = null
        try {
            // A probe runs only for a new task or one whose segments were cleared; otherwise the
            // saved finalUrl and segments are reused.
            if (task.totalBytes <= 0L || task.segments.isEmpty()) {
                val probe = probeRemoteFile(task)
                task.finalUrl = probe.finalUrl
                task.totalBytes = probe.totalBytes
                task.supportsRanges = probe.supportsRanges
                initializeSegments(task)
            }

            val destFile = prepareDestinationFile(appCtx, task)
            raf = RandomAccessFile(destFile, "rw")
            // All workers share this one channel; positional writes do not move the channel
            // position, so writers to disjoint ranges do not interfere.
            val fileChannel = raf.channel

            var initialDownloaded = 0L
            task.segments.forEach { initialDownloaded += it.downloaded }
            // Starts from bytes already held in segments so progress and speed continue from where
            // the last run stopped.
            val totalCounter = AtomicLong(initialDownloaded)
            val activeCounter = AtomicInteger(0)

            // Finished segments are skipped, and the pool gets one thread per remaining segment,
            // at most SEGMENT_COUNT.
            val pendingSegments = task.segments.filter { !it.isComplete() }
            val futures = mutableListOf<java.util.concurrent.Future<*>>()
            if (pendingSegments.isNotEmpty()) {
                val threads = pendingSegments.size.coerceIn(1, SEGMENT_COUNT)
                executor = Executors.newFixedThreadPool(threads)
                pendingSegments.forEach { segment ->
                    futures.add(executor!!.submit {
                        downloadSegmentWithRetries(task, segment, fileChannel, totalCounter, activeCounter)
                    })
                }
            }

            var lastMeasuredBytes = totalCounter.get()
            var lastMeasureTime = System.currentTimeMillis()
            var lastSaveTime = System.currentTimeMillis()

            // Runs until every worker is done or a pause or cancel flag appears; it publishes
            // progress but never stops workers itself.
            while (futures.isNotEmpty() && !futures.all { it.isDone } && !task.isPaused && !task.isCancelled) {
                try { Thread.sleep(500L) } catch (_: InterruptedException) {}
                val now = System.currentTimeMillis()
                val downloaded = totalCounter.get()
                val deltaMs = (now - lastMeasureTime).coerceAtLeast(1L)
                val deltaBytes = (downloaded - lastMeasuredBytes).coerceAtLeast(0L)
                // For example 1,500,000 new bytes over 500 ms gives 3,000,000 B/s; the 1 ms floor
                // on the interval avoids dividing by zero.
                task.speedBytesPerSec = deltaBytes * 1000L / deltaMs
                task.downloadedBytes = downloaded
                task.activeParts = activeCounter.get()
                if (task.totalBytes > 0L) {
                    // Held at 99 at most so 100 appears only after the file has been published.
                    task.progress = ((downloaded * 100L) / task.totalBytes).toInt().coerceIn(0, 99)
                }
                updateNotification(appCtx, notificationManager, task)
                notifyListeners()
                // Saves segment offsets at most once every two seconds to limit storage writes
                // while still keeping resume points fresh.
                if (now - lastSaveTime >= 2000L) {
                    saveTasks(appCtx)
                    lastSaveTime = now
                }
                lastMeasuredBytes = downloaded
                lastMeasureTime = now
            }

            // Ensure all worker futures have finished (or propagate worker errors).
            futures.forEach { it.get() }

            // The get calls above have waited for every worker to return, so the segment sums read
            // here are final and are what a resume continues from.
            if (task.isCancelled || task.isPaused) {
                var stopped = 0L
                task.segments.forEach { stopped += it.downloaded }
                task.downloadedBytes = stopped
                if (task.totalBytes > 0L) task.progress = ((task.downloadedBytes * 100L) / task.totalBytes).toInt().coerceIn(0, 99)
                task.speedBytesPerSec = 0L
                task.activeParts = 0
                saveTasks(appCtx)
                updateNotification(appCtx, notificationManager, task)
                notifyListeners()
                return
            }

            // Flushes data to the device before the file is copied or scanned, then closes it and
            // clears raf so the finally block does not close it twice.
            fileChannel.force(true)
            raf.close()
            raf = null

            var finalBytes = 0L
            task.segments.forEach { finalBytes += it.downloaded }
            // For a download of unknown size the total becomes the number of bytes actually
            // received.
            if (task.totalBytes <= 0L) task.totalBytes = finalBytes
            task.downloadedBytes = finalBytes

            // Publishing happens before the status changes, so a copy failure lands in the catch
            // below and marks the task failed rather than completed.
            finalizeCompletedFile(appCtx, task, destFile)
            task.progress = 100
            task.speedBytesPerSec = 0L
            task.activeParts = 0
            task.status = DownloadStatus.COMPLETED

            saveTasks(appCtx)
            updateNotification(appCtx, notificationManager, task)

            mainHandler.post {
                Toast.makeText(appCtx, "✅ Download Complete: ${task.fileName}", Toast.LENGTH_LONG).show()
            }
            notifyListeners()

        } catch (e: Exception) {
            // A worker error arrives here wrapped by Future.get; flags are checked first so a stop
            // that made a worker fail is not reported as a failure.
            if (task.isCancelled) {
                cleanupTempArtifacts(appCtx, task)
                notificationManager.cancel(task.id)
            } else if (task.isPaused) {
                var pausedBytes = 0L
                task.segments.forEach { pausedBytes += it.downloaded }
                task.downloadedBytes = pausedBytes
                if (task.totalBytes > 0L) task.progress = ((task.downloadedBytes * 100L) / task.totalBytes).toInt().coerceIn(0, 99)
                task.speedBytesPerSec = 0L
                task.activeParts = 0
                task.status = DownloadStatus.PAUSED
                saveTasks(appCtx)
                updateNotification(appCtx, notificationManager, task)
            } else {
                var failedBytes = 0L
                task.segments.forEach { failedBytes += it.downloaded }
                task.downloadedBytes = failedBytes
                if (task.totalBytes > 0L) task.progress = ((task.downloadedBytes * 100L) / task.totalBytes).toInt().coerceIn(0, 99)
                task.speedBytesPerSec = 0L
                task.activeParts = 0
                task.status = DownloadStatus.FAILED
                // The cause is used because Future.get wraps worker exceptions in
                // ExecutionException, whose own message is less direct.
                val rootCause = (e.cause ?: e).localizedMessage
                task.errorMessage = rootCause?.takeIf { it.isNotBlank() } ?: "Download failed; check the link or network"
                saveTasks(appCtx)
                updateNotification(appCtx, notificationManager, task)
            }
            notifyListeners()
        } finally {
            // shutdownNow interrupts workers still running after another failed; the service is
            // synced on every exit path.
            try { raf?.close() } catch (_: Exception) {}
            try { executor?.shutdownNow() } catch (_: Exception) {}
            DownloadForegroundService.syncState(appCtx)
        }
    }


    /**
     * Fetches one byte range into the shared file, resuming from its saved offset on each attempt;
     * it returns quietly on success or stop and throws only after every attempt failed.
     */
    private fun downloadSegmentWithRetries(
        task: DownloadTask,
        seg: SegmentInfo,
        fileChannel: FileChannel,
        totalCounter: AtomicLong,
        activeCounter: AtomicInteger
    ) {
        // Counts workers currently inside this method; the polling loop shows it as the number of
        // active parts.
        activeCounter.incrementAndGet()
        try {
            var segmentError: Exception? = null
            for (retry in 1..MAX_SEGMENT_RETRIES) {
                if (task.isPaused || task.isCancelled) return

                var segConn: HttpURLConnection? = null
                try {
                    // For example a segment starting at 125,000 with 40,000 bytes done asks for
                    // bytes 165,000 through its end.
                    val startAt = seg.start + seg.downloaded
                    // Already complete, for instance after a resume; nothing is fetched.
                    if (seg.end >= 0L && startAt > seg.end) {
                        return
                    }

                    // A segment with an unknown end is fetched without a Range header, so its body
                    // starts at byte 0 again: its earlier bytes come back out of the shared counter.
                    val rangeHeader = if (seg.end >= 0L) "bytes=$startAt-${seg.end}" else null
                    if (rangeHeader == null && seg.downloaded > 0L) {
                        totalCounter.addAndGet(-seg.downloaded)
                        seg.downloaded = 0L
                    }
                    segConn = openHttpConnection(task.finalUrl, task.userAgent, task.cookies, rangeHeader)
                    val code = segConn.responseCode

                    // The server ignored the Range and sent the whole body. A lone segment can
                    // restart from zero, but a body starting at byte 0 cannot fill a later
                    // segment's range, so that case fails the attempt.
                    if (rangeHeader != null && startAt > 0L && code == 200) {
                        if (seg.index == 0 && task.segments.size == 1) {
                            totalCounter.addAndGet(-seg.downloaded)
                            seg.downloaded = 0L
                        } else {
                            throw Exception("Server returned HTTP 200 instead of 206")
                        }
                    } else if (code !in 200..299) {
                        throw Exception("HTTP $code")
                    }

                    val input = segConn.inputStream
                    val buffer = ByteArray(32768)
                    var finishedNaturally = false

                    while (!task.isPaused && !task.isCancelled) {
                        // Limits each read to what is left of the range so bytes never spill into
                        // the next segment's area of the file.
                        val readLen = if (seg.end >= 0L) {
                            val remaining = seg.end - (seg.start + seg.downloaded) + 1L
                            if (remaining <= 0L) {
                                finishedNaturally = true
                                break
                            }
                            minOf(buffer.size.toLong(), remaining).toInt()
                        } else {
                            buffer.size
                        }

                        val bytesRead = input.read(buffer, 0, readLen)
                        if (bytesRead == -1) {
                            finishedNaturally = true
                            break
                        }

                        val currentPosition = seg.start + seg.downloaded
                        val writeBuffer = ByteBuffer.wrap(buffer, 0, bytesRead)
                        var written = 0
                        while (writeBuffer.hasRemaining()) {
                            // A positional write may store fewer bytes than asked, so it repeats
                            // at the advancing absolute offset until the buffer is empty.
                            written += fileChannel.write(writeBuffer, currentPosition + written)
                        }
                        // The offset moves only after the bytes are written, so a saved offset
                        // never counts bytes missing from the file.
                        seg.downloaded += bytesRead
                        totalCounter.addAndGet(bytesRead.toLong())
                    }

                    // End of stream before the range end is an error, so the next attempt resumes
                    // from the current offset.
                    if (finishedNaturally && seg.end >= 0L && (seg.start + seg.downloaded) <= seg.end) {
                        throw Exception("Stream ended early at ${seg.start + seg.downloaded}/${seg.end}")
                    }

                    // Reached after a full range or a mid-stream pause or cancel; the caller tells
                    // these apart through the task flags.
                    return
                } catch (ex: Exception) {
                    segmentError = ex
                } finally {
                    try { segConn?.disconnect() } catch (_: Exception) {}
                }

                // A pause or cancel during a failed attempt ends the worker without waiting or
                // retrying.
                if (task.isPaused || task.isCancelled) return
                if (retry < MAX_SEGMENT_RETRIES) {
                    // Waits 1,000, 2,500, 5,000 and 8,500 ms after attempts 1 to 4; attempt 5
                    // would wait 13,000 ms and is capped at 10,000. No wait follows the last
                    // attempt.
                    val waitMs = (500L + retry * retry * 1000L / 2L).coerceAtMost(10_000L)
                    try { Thread.sleep(waitMs) } catch (_: InterruptedException) {}
                }
            }

            // The last error goes to the caller and through Future.get to runDownloadTask, failing
            // the task.
            if (!task.isPaused && !task.isCancelled) {
                throw segmentError ?: Exception("Segment ${seg.index} failed")
            }
        } finally {
            activeCounter.decrementAndGet()
        }
    }

    /**
     * From Android 10 copies the staging file into the task's MediaStore entry, creating a new
     * entry if the saved one cannot be opened. Before that the staging file is already in place
     * and only needs to be indexed.
     */
    private fun finalizeCompletedFile(appCtx: Context, task: DownloadTask, stagingFile: java.io.File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = appCtx.contentResolver
            var uri = task.localUri
            var output: OutputStream? = null

            if (uri != null) {
                try {
                    // The w mode truncates, so any bytes left over from an earlier attempt are
                    // replaced by the full copy.
                    output = resolver.openOutputStream(uri, "w")
                } catch (_: Exception) {}
            }

            if (output == null) {
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, task.fileName)
                    put(MediaStore.Downloads.MIME_TYPE, guessMimeType(task.fileName))
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/RajFlix")
                    put(MediaStore.Downloads.SIZE, stagingFile.length())
                    put(MediaStore.Downloads.IS_PENDING, 1)
                }
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    ?: throw Exception("Cannot create file in Downloads")
                task.localUriString = uri?.toString()
                output = resolver.openOutputStream(uri, "w")
                    ?: throw Exception("Cannot write to Downloads")
            }

            // Copies in 256 KiB chunks; both streams are closed even if a write throws.
            output.use { out ->
                stagingFile.inputStream().use { input ->
                    val buffer = ByteArray(256 * 1024)
                    while (true) {
                        val bytes = input.read(buffer)
                        if (bytes == -1) break
                        out.write(buffer, 0, bytes)
                    }
                    out.flush()
                }
            }

            // Clearing IS_PENDING makes the entry visible to other apps, with the size set from
            // the staged bytes.
            val values = ContentValues().apply {
                put(MediaStore.Downloads.IS_PENDING, 0)
                put(MediaStore.Downloads.SIZE, stagingFile.length())
            }
            uri?.let { resolver.update(it, values, null, null) }
            try { stagingFile.delete() } catch (_: Exception) {}
            // Cleared so a later cancel or resume does not touch a staging file that no longer
            // exists.
            task.stagingPath = null
        } else {
            task.localUriString = Uri.fromFile(stagingFile).toString()
            // The scan lets media apps index the new file; no completion callback is used.
            MediaScannerConnection.scanFile(
                appCtx,
                arrayOf(stagingFile.absolutePath),
                arrayOf(guessMimeType(task.fileName)),
                null
            )
        }
    }

    /**
     * Builds the notification for the task's current status under the task id, so each update
     * replaces the previous one; a cancelled task's notification is removed instead.
     */
    private fun updateNotification(context: Context, nm: NotificationManager, task: DownloadTask) {
        // Tapping the notification brings the main activity to the downloads tab, reusing it if it
        // is already on top.
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("open_tab", "downloads")
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context, task.id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(task.fileName)
            .setContentIntent(pendingIntent)
            .setOnlyAlertOnce(true)

        when (task.status) {
            DownloadStatus.DOWNLOADING -> {
                val speedText = if (task.speedBytesPerSec > 0L) " • ${formatBytes(task.speedBytesPerSec)}/s" else ""
                val partText = if (task.segments.size > 1) " • ${task.segments.size} parts" else ""
                val text = if (task.totalBytes > 0L) "${task.progress}% • ${formatBytes(task.downloadedBytes)} / ${formatBytes(task.totalBytes)}$speedText$partText" else "${formatBytes(task.downloadedBytes)} downloaded$speedText"
                // With an unknown total the bar is indeterminate and the text shows only bytes
                // received.
                builder.setContentText(text)
                    .setOngoing(true)
                    .setProgress(100, task.progress, task.totalBytes <= 0L)
                    .addAction(android.R.drawable.ic_media_pause, "Pause", actionPendingIntent(context, task, "com.zenlavex.app.action.PAUSE_DOWNLOAD", task.id * 10 + 1))
                    .addAction(android.R.drawable.ic_delete, "Cancel", actionPendingIntent(context, task, "com.zenlavex.app.action.CANCEL_DOWNLOAD", task.id * 10 + 3))
            }
            DownloadStatus.PAUSED -> {
                val text = if (task.totalBytes > 0L) "Paused • ${task.progress}% (${formatBytes(task.downloadedBytes)} / ${formatBytes(task.totalBytes)})" else "Paused • ${formatBytes(task.downloadedBytes)}"
                builder.setSmallIcon(android.R.drawable.ic_media_pause)
                    .setContentText(text)
                    .setOngoing(false)
                    .setProgress(100, task.progress, false)
                    .addAction(android.R.drawable.ic_media_play, "Resume", actionPendingIntent(context, task, "com.zenlavex.app.action.RESUME_DOWNLOAD", task.id * 10 + 2))
                    .addAction(android.R.drawable.ic_delete, "Cancel", actionPendingIntent(context, task, "com.zenlavex.app.action.CANCEL_DOWNLOAD", task.id * 10 + 3))
            }
            DownloadStatus.COMPLETED -> {
                val size = formatBytes(if (task.totalBytes > 0L) task.totalBytes else task.downloadedBytes)
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText("Download Complete • $size (100%)")
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
            }
            DownloadStatus.FAILED -> {
                builder.setSmallIcon(android.R.drawable.stat_notify_error)
                    .setContentText("Failed (Tap to resume): ${task.errorMessage ?: "Error"}")
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .addAction(android.R.drawable.ic_media_play, "Retry", actionPendingIntent(context, task, "com.zenlavex.app.action.RESUME_DOWNLOAD", task.id * 10 + 2))
            }
            DownloadStatus.CANCELLED -> {
                nm.cancel(task.id)
                return
            }
        }
        try {
            nm.notify(task.id, builder.build())
        } catch (_: SecurityException) {
            // Ignored when notifications cannot be posted.
        }
    }

    /**
     * The broadcast is limited to this app's package and carries the task id for the receiver to
     * act on.
     */
    private fun actionPendingIntent(context: Context, task: DownloadTask, action: String, requestCode: Int): PendingIntent {
        val intent = Intent(action).apply {
            setPackage(context.packageName)
            putExtra("task_id", task.id)
        }
        return PendingIntent.getBroadcast(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Writes every task except cancelled ones; null strings are stored as empty strings, which
     * loadTasks turns back into null.
     */
    private fun saveTasks(context: Context) {
        val arr = JSONArray()
        synchronized(taskList) {
            taskList.forEach { t ->
                if (t.status != DownloadStatus.CANCELLED) {
                    val obj = JSONObject()
                    obj.put("id", t.id)
                    obj.put("url", t.url)
                    obj.put("fileName", t.fileName)
                    obj.put("cookies", t.cookies)
                    obj.put("userAgent", t.userAgent)
                    obj.put("finalUrl", t.finalUrl)
                    obj.put("supportsRanges", t.supportsRanges)
                    obj.put("downloadedBytes", t.downloadedBytes)
                    obj.put("totalBytes", t.totalBytes)
                    obj.put("progress", t.progress)
                    obj.put("status", t.status.name)
                    obj.put("localUriString", t.localUriString ?: "")
                    obj.put("stagingPath", t.stagingPath ?: "")
                    obj.put("errorMessage", t.errorMessage ?: "")
                    val partsArr = JSONArray()
                    t.segments.forEach { p ->
                        val pObj = JSONObject()
                        pObj.put("index", p.index)
                        pObj.put("start", p.start)
                        pObj.put("end", p.end)
                        pObj.put("downloaded", p.downloaded)
                        partsArr.put(pObj)
                    }
                    obj.put("segments", partsArr)
                    arr.put(obj)
                }
            }
        }
        // apply writes in the background, so frequent calls from the polling loop do not block it.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_TASKS, arr.toString()).apply()
    }

    /**
     * Replaces the in-memory list with the saved one; missing data leaves the list unchanged, and
     * malformed JSON is ignored.
     */
    private fun loadTasks(context: Context) {
        val jsonStr = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_TASKS, null) ?: return
        try {
            val arr = JSONArray(jsonStr)
            val list = mutableListOf<DownloadTask>()
            var maxId = 1000
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val id = obj.getInt("id")
                if (id > maxId) maxId = id

                // An unknown status name is restored as FAILED instead of dropping the task.
                var status = try { DownloadStatus.valueOf(obj.getString("status")) } catch (_: Exception) { DownloadStatus.FAILED }
                val stagingPath = obj.optString("stagingPath", "").takeIf { it.isNotEmpty() }
                val localUriString = obj.optString("localUriString", "").takeIf { it.isNotEmpty() }

                // A task saved while downloading was cut off by the process ending; it becomes
                // paused if its staging file survives, otherwise failed.
                if (status == DownloadStatus.DOWNLOADING) {
                    status = if (stagingPath != null && java.io.File(stagingPath).exists()) {
                        DownloadStatus.PAUSED
                    } else {
                        DownloadStatus.FAILED
                    }
                }

                val segments = mutableListOf<SegmentInfo>()
                val segArr = obj.optJSONArray("segments")
                if (segArr != null) {
                    for (j in 0 until segArr.length()) {
                        val pObj = segArr.getJSONObject(j)
                        segments.add(SegmentInfo(
                            index = pObj.getInt("index"),
                            start = pObj.getLong("start"),
                            end = pObj.getLong("end"),
                            downloaded = pObj.getLong("downloaded")
                        ))
                    }
                }

                // Blank messages and one specific old message are dropped, and failed tasks
                // without a message get a generic retry hint.
                val restoredError = obj.optString("errorMessage", "")
                    .takeIf { it.isNotBlank() && !it.equals("Could not start download", ignoreCase = true) }
                    ?: if (status == DownloadStatus.FAILED) "Download failed; tap Retry" else null

                list.add(DownloadTask(
                    id = id,
                    url = obj.getString("url"),
                    fileName = obj.getString("fileName"),
                    cookies = obj.optString("cookies", ""),
                    userAgent = obj.optString("userAgent", ""),
                    finalUrl = obj.optString("finalUrl", obj.getString("url")),
                    supportsRanges = obj.optBoolean("supportsRanges", false),
                    downloadedBytes = obj.optLong("downloadedBytes", 0L),
                    totalBytes = obj.optLong("totalBytes", 0L),
                    progress = obj.optInt("progress", 0),
                    status = status,
                    localUriString = localUriString,
                    stagingPath = stagingPath,
                    segments = segments,
                    errorMessage = restoredError,
                    isPaused = status == DownloadStatus.PAUSED
                ))
            }
            // Ensures new ids continue above every restored id.
            nextId.set(maxId)
            synchronized(taskList) {
                taskList.clear()
                taskList.addAll(list)
            }
        } catch (_: Exception) {}
    }

    /**
     * Uses 1024-based units and the default locale's number format; for example 1,572,864 becomes
     * 1.5 MB and 1023 stays 1023 B.
     */
    fun formatBytes(bytes: Long): String {
        return when {
            bytes >= 1_073_741_824L -> "%.2f GB".format(bytes / 1_073_741_824.0)
            bytes >= 1_048_576L -> "%.1f MB".format(bytes / 1_048_576.0)
            bytes >= 1024L -> "%.0f KB".format(bytes / 1024.0)
            else -> "$bytes B"
        }
    }
}
