/*
 * Runs AppDownloadManager end to end under Robolectric against the local test workers, with
 * FakeMediaStore registered as the "media" authority so finished files land in temp files the test
 * can read back. Before each test the workers are reset, both are given the same file of SIZE
 * bytes, and the manager's static task list is emptied by reflection. After each test, tearDown
 * waits until no thread is inside runDownloadTask. waitFor polls while idling the main looper so
 * posted status and notification work runs, and startHeld uses the provider's insert gate to hold
 * a download after its probe while the test changes worker behaviour. Downloads are steered
 * through notification actions and checked byte for byte against the worker's media bytes.
 */
package com.zenlavex.app

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.widget.FrameLayout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Stands in for the platform's MediaStore: one file per inserted entry; insert can be held at a gate. */
class FakeMediaStore : ContentProvider() {
    /**
     * Maps each inserted uri to its backing temp file; openFile reads and writes through it and
     * delete removes it, so files.size is the number of live entries.
     */
    val files = ConcurrentHashMap<Uri, File>()
    /**
     * A copy of the inserted ContentValues per uri, merged by update, so tests read RELATIVE_PATH
     * and IS_PENDING as they were last written.
     */
    val values = ConcurrentHashMap<Uri, ContentValues>()
    /**
     * When set, insert blocks on it for up to 20 seconds after recording the entry; volatile so a
     * gate set on the test thread is seen by whichever thread calls insert.
     */
    @Volatile var gate: CountDownLatch? = null

    override fun onCreate() = true
    override fun insert(uri: Uri, cv: ContentValues?): Uri {
        // Appends files.size + 1 to the given collection uri, so the first entry ends in /1 and
        // the next in /2.
        val u = ContentUris.withAppendedId(uri, files.size + 1L)
        // The file and entry exist before the gate is awaited, so startHeld's wait on media.files
        // ends while insert is still held.
        files[u] = File.createTempFile("media", ".bin", context!!.cacheDir)
        // Stored through the copy constructor, so later changes to the caller's object do not
        // reach the stored values.
        values[u] = ContentValues(cv)
        // AppDownloadManager inserts after its probe and before any segment starts.
        gate?.await(20, TimeUnit.SECONDS)
        return u
    }
    override fun update(uri: Uri, cv: ContentValues?, s: String?, a: Array<out String>?): Int {
        // Merges only into an existing entry; an unknown uri changes nothing yet still reports one
        // row.
        values[uri]?.putAll(cv)
        return 1
    }
    override fun delete(uri: Uri, s: String?, a: Array<out String>?): Int {
        values.remove(uri)
        // Reports one row only when a backing file was both removed from the map and deleted from
        // disk.
        return if (files.remove(uri)?.delete() == true) 1 else 0
    }
    /**
     * parseMode turns the requested mode string ("r", "rw" and so on) into open flags; an unknown
     * uri throws FileNotFoundException as a real provider would.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[uri] ?: throw FileNotFoundException("$uri"), ParcelFileDescriptor.parseMode(mode))
    /**
     * Queries are not supported and always return null.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    companion object {
        const val FILE_ID = "dl-test-file"
        const val NAME = "Test.Clip.2024.mkv"
        // The served padding does not repeat, so a misplaced part shows.
        const val SIZE = 3_146_349L

        /**
         * Workers start once for the whole class; setUp only resets their per-test settings.
         */
        @BeforeClass @JvmStatic fun workers() = TestWorkers.ensureStarted()
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var media: FakeMediaStore

    /**
     * Both workers serve the file, so a failover from one finds it on the other.
     */
    @Before fun setUp() {
        TestWorkers.reset()
        // The final false flag is passed as-is to addFile for both workers.
        listOf(TestWorkers.first, TestWorkers.second).forEach { it.addFile("dl-tests", FILE_ID, NAME, "video/x-matroska", SIZE, false) }
        // Registered under "media" so MediaStore uris the manager builds resolve to this fake.
        media = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        // AppDownloadManager's list lives as long as the sandbox; each test starts without tasks.
        (AppDownloadManager::class.java.getDeclaredField("taskList").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    // Segment threads still sleeping out a backoff must not run into the next test.
    @After fun tearDown() = awaitIdle()

    /**
     * Each pass asserts the deadline, idles the main looper so posted work runs, then sleeps 25
     * ms; the last idle flushes updates posted just before cond became true.
     */
    private fun waitFor(what: String, ms: Long = 20_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitIdle() = waitFor("the download threads to end") {
        // A thread counts as busy while any frame of its stack is a method named runDownloadTask.
        Thread.getAllStackTraces().values.none { st -> st.any { it.methodName == "runDownloadTask" } }
    }

    /**
     * Throws NoSuchElementException if the task is not in the list.
     */
    private fun task(id: Int) = AppDownloadManager.getTasks().first { it.id == id }

    private fun awaitStatus(id: Int, status: DownloadStatus): DownloadTask {
        // The label is built once when awaitStatus is called, so a timeout message shows the
        // status and error from that moment.
        waitFor("$status (now ${task(id).status}, ${task(id).errorMessage})") { task(id).status == status }
        return task(id)
    }

    /**
     * Replacing the loopback address with another name, such as "localhost", reaches the first
     * worker's server through a URL that is not one of the workers' own.
     */
    private fun start(host: String = "127.0.0.1") =
        AppDownloadManager.startDownload(app, TestWorkers.first.baseUrl().replace("127.0.0.1", host) + "/download/$FILE_ID/$NAME", NAME)

    /** A download held after its probe, so the test can change the worker before any segment runs. */
    private fun startHeld(host: String = "127.0.0.1", beforeSegments: () -> Unit): Int {
        // The gate is set before start so the manager's insert blocks on it.
        val gate = CountDownLatch(1).also { media.gate = it }
        val id = start(host)
        // A file appears at insert time, before the gate is awaited, so this wait marks the point
        // just after the probe.
        waitFor("the probe") { media.files.isNotEmpty() }
        beforeSegments()
        // Released only after beforeSegments, so every segment request sees the changed worker.
        gate.countDown()
        return id
    }

    private fun nm() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Taps an action of the task's progress notification, as the user does. */
    private fun tap(id: Int, title: String) {
        // The notification id equals the task id; the action is found by title and first throws if
        // it is missing; idling delivers the sent PendingIntent.
        nm().getNotification(id).actions.first { it.title == title }.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertSavedBytes(t: DownloadTask) {
        // Reads through the content resolver, which routes to FakeMediaStore.openFile for the
        // task's uri.
        val saved = app.contentResolver.openInputStream(t.localUri!!)!!.use { it.readBytes() }
        assertArrayEquals(TestWorkers.first.mediaBytes(FILE_ID), saved)
    }

    /**
     * Drains a queue of intents until it yields null, counting those addressed to
     * DownloadForegroundService.
     */
    private fun serviceCalls(next: () -> Intent?) =
        generateSequence(next).count { it.component?.className == DownloadForegroundService::class.java.name }

    @Test fun aFileDownloadsInEightSegmentsIntoDownloadsWhileTheServiceRuns() {
        val id = start()
        assertTrue(serviceCalls { shadowOf(app).nextStartedService } > 0)
        val t = awaitStatus(id, DownloadStatus.COMPLETED)
        assertSavedBytes(t)
        // Eight contiguous parts; the last one takes the 5-byte remainder.
        assertEquals(8, t.segments.size)
        // SIZE / 8 is 393,293 and eight of those make 3,146,344, so the last part spans 393,298
        // bytes; the +1 is there because end is inclusive.
        assertEquals(SIZE / 8 + 5, t.segments.last().end - t.segments.last().start + 1)
        // Each part starts one byte after the previous one ends, so there is no gap or overlap.
        t.segments.zipWithNext().forEach { (a, b) -> assertEquals(a.end + 1, b.start) }
        val entry = media.values[t.localUri]!!
        assertEquals("Download/RajFlix", entry.getAsString(MediaStore.Downloads.RELATIVE_PATH))
        // IS_PENDING set to 0 means the entry was published once writing finished.
        assertEquals(0, entry.getAsInteger(MediaStore.Downloads.IS_PENDING))
        // The staging file is released and exactly one MediaStore entry remains.
        assertTrue(t.stagingPath == null && media.files.size == 1)
        awaitIdle()
        // Checked after awaitIdle, because the stop comes when no download thread is left.
        assertTrue(serviceCalls { shadowOf(app).nextStoppedService } > 0)
    }

    @Test fun serviceIsForegroundWhileATaskDownloadsAndStopsItselfWhenNoneDoes() {
        lateinit var controller: ServiceController<DownloadForegroundService>
        val id = startHeld {
            // The service is built directly and given a start command while the task is held, so
            // it finds a task in progress.
            controller = Robolectric.buildService(DownloadForegroundService::class.java).create().startCommand(0, 1)
            assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, controller.get().foregroundServiceType)
            assertTrue(shadowOf(controller.get()).lastForegroundNotification != null && !shadowOf(controller.get()).isStoppedBySelf)
        }
        awaitStatus(id, DownloadStatus.COMPLETED)
        // A second start command after completion finds nothing downloading, so the service stops
        // itself.
        controller.startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test fun pauseFromTheNotificationThenResumeFinishesWithTheSameBytes() {
        // Ignored ranges after the probe: the first part completes, the others fail and back off.
        val id = startHeld { TestWorkers.first.setIgnoreRange(true) }
        // Waits until part 0 is complete, while the other parts are failing and backing off.
        waitFor("the first part") { task(id).segments[0].isComplete() }
        tap(id, "Pause")
        val t = task(id)
        assertEquals(DownloadStatus.PAUSED, t.status)
        // Status must still be PAUSED after every thread has ended, so no backed-off part revived
        // the task.
        awaitIdle()
        assertEquals(DownloadStatus.PAUSED, t.status)
        // Some bytes were saved but not all of them, the state a resume has to continue from.
        assertTrue(t.downloadedBytes in 1 until SIZE)
        // Ranges are honoured again before resuming, so the remaining parts can fetch their rest.
        TestWorkers.first.setIgnoreRange(false)
        tap(id, "Resume")
        assertSavedBytes(awaitStatus(id, DownloadStatus.COMPLETED))
    }

    /**
     * Waits for a staging file and at least one received byte in any segment.
     */
    private fun awaitFirstBytes(id: Int) = waitFor("the first bytes") { task(id).stagingPath != null && task(id).segments.any { it.downloaded > 0L } }

    @Test fun pauseAndResumeAtOnceLeaveOneRunThatSavesTheSameBytes() {
        // Slow streams keep the transfer running, so both taps land in the middle of it.
        TestWorkers.first.setSlowStreams(true)
        val id = start()
        awaitFirstBytes(id)
        tap(id, "Pause")
        tap(id, "Resume")
        assertSavedBytes(awaitStatus(id, DownloadStatus.COMPLETED))
    }

    @Test fun aStreamWithoutLengthPausedMidwayStartsOverOnResume() {
        TestWorkers.first.setNoLength(true)
        TestWorkers.first.setSlowStreams(true)
        val id = start()
        awaitFirstBytes(id)
        tap(id, "Pause")
        awaitIdle()
        // Without a length, the task has a single open-ended segment whose end stays -1.
        assertEquals(-1L, task(id).segments.single().end)
        TestWorkers.first.setSlowStreams(false)
        tap(id, "Resume")
        assertSavedBytes(awaitStatus(id, DownloadStatus.COMPLETED))
    }

    @Test fun cancelDeletesThePartialFileAndRemoveDropsTheTask() {
        val id = startHeld { TestWorkers.first.setIgnoreRange(true) }
        waitFor("the first part") { task(id).segments[0].isComplete() }
        // Taken before cancelling, since the staging path is gone afterwards.
        val staging = File(task(id).stagingPath!!)
        assertTrue(staging.exists() && media.files.size == 1)
        tap(id, "Cancel")
        assertEquals(DownloadStatus.CANCELLED, task(id).status)
        assertFalse(staging.exists())
        // Cancel also deletes the MediaStore entry made at the probe.
        assertTrue(media.files.isEmpty())
        awaitIdle()
        // The list's Remove on a cancelled task.
        AppDownloadManager.cancelDownload(app, id)
        assertTrue(AppDownloadManager.getTasks().none { it.id == id })
    }

    @Test fun aServerThatIgnoresRangeGivesOneSegment() {
        TestWorkers.first.setIgnoreRange(true)
        val t = awaitStatus(start(), DownloadStatus.COMPLETED)
        // With ranges ignored, the file comes as one segment.
        assertEquals(1, t.segments.size)
        assertSavedBytes(t)
    }

    @Test fun aSegmentAnsweredWith500IsRetriedAndTheFileCompletes() {
        // A host outside the workers: no failover, so the segment's own retry takes the 500s.
        val id = startHeld("localhost") { TestWorkers.first.failNextRangeRequests(2) }
        assertSavedBytes(awaitStatus(id, DownloadStatus.COMPLETED))
        // The probe, eight parts and the two repeated ones.
        assertEquals(11, TestWorkers.first.requestLog().count { it.contains(FILE_ID) })
    }

    @Test fun aFailedTaskShowsItsErrorAndRetryResumesIt() {
        // One more failure than the previous test needs, which leaves the task FAILED instead of
        // retried to completion.
        TestWorkers.first.failNextRangeRequests(3)
        val id = start("localhost")
        waitFor("the failed notification") {
            // Waits for the failed notification, whose text ends with the error message.
            nm().getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.endsWith(": HTTP 500") == true
        }
        val t = task(id)
        assertEquals(DownloadStatus.FAILED, t.status)
        assertEquals("HTTP 500", t.errorMessage)
        // An adapter with no-op callbacks, bound to a single row to read the status text it shows.
        val adapter = DownloadAdapter({}, {}).apply { submitList(listOf(t)) }
        val row = adapter.onCreateViewHolder(FrameLayout(app), 0).also { adapter.onBindViewHolder(it, 0) }
        assertEquals("Failed: HTTP 500", row.status.text.toString())
        tap(id, "Retry")
        assertSavedBytes(awaitStatus(id, DownloadStatus.COMPLETED))
    }

    @Test fun reloadedDownloadingTaskIsPausedWithItsStagingFileElseFailedAndRetriedFromZero() {
        // A task stopped with the process: half of each of its eight parts is in its staging file.
        val bytes = TestWorkers.first.mediaBytes(FILE_ID)
        val staging = File(app.cacheDir, "staging.mkv")
        // Worked numbers: chunk is 393,293, so part 0 holds bytes 0 to 393,292 with 196,646 saved,
        // and part 7 runs from 2,753,051 to 3,146,348 with 196,649 saved.
        val chunk = SIZE / 8
        val parts = JSONArray()
        RandomAccessFile(staging, "rw").use { raf ->
            raf.setLength(SIZE)
            for (i in 0 until 8) {
                val start = i * chunk
                val end = if (i == 7) SIZE - 1 else start + chunk - 1
                val half = (end - start + 1) / 2
                raf.seek(start)
                // Each half is written at its own offset in a file already sized to SIZE, so the
                // staging file holds the right bytes at the right places.
                raf.write(bytes, start.toInt(), half.toInt())
                parts.put(JSONObject().put("index", i).put("start", start).put("end", end).put("downloaded", half))
            }
        }
        // Builds a saved task in the JSON form read from the preferences, with every part half
        // done and status DOWNLOADING.
        fun saved(id: Int, path: String) = JSONObject().put("id", id).put("url", TestWorkers.first.baseUrl() + "/download/$FILE_ID/$NAME")
            .put("fileName", NAME).put("totalBytes", SIZE).put("supportsRanges", true).put("status", "DOWNLOADING")
            .put("stagingPath", path).put("segments", parts)
        // Committed synchronously so init reads it straight away; task 5002 points at a staging
        // path that does not exist.
        app.getSharedPreferences("rajflix_downloads_prefs", Context.MODE_PRIVATE).edit()
            .putString("tasks_json_v2", JSONArray().put(saved(5001, staging.path)).put(saved(5002, "$staging.gone")).toString()).commit()
        // What a new process does: AppDownloadManager loads its saved tasks once.
        AppDownloadManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        // Loading turns each DOWNLOADING task into PAUSED when its staging file exists, else into
        // FAILED.
        AppDownloadManager.init(app)

        // Task 5002 lost its staging file, so it fails with the retry hint.
        assertEquals(DownloadStatus.FAILED, task(5002).status)
        assertEquals("Download failed; tap Retry", task(5002).errorMessage)
        assertEquals(DownloadStatus.PAUSED, task(5001).status)
        AppDownloadManager.resumeDownload(app, 5001)
        assertSavedBytes(awaitStatus(5001, DownloadStatus.COMPLETED))
        // Only the missing halves were fetched, without a new probe.
        assertEquals(8, TestWorkers.first.requestLog().count { it.contains(FILE_ID) })
        // Without its staging file, Retry downloads the whole file again.
        AppDownloadManager.resumeDownload(app, 5002)
        assertSavedBytes(awaitStatus(5002, DownloadStatus.COMPLETED))
    }

    @Test fun aDownloadOnAWorkerAtItsPlanLimitFinishesFromTheOther() {
        // Only the first worker reports its plan limit, so the download has to move to the second.
        TestWorkers.first.setPlanLimit(true)
        val t = awaitStatus(start(), DownloadStatus.COMPLETED)
        // finalUrl records the worker the bytes actually came from.
        assertTrue(t.finalUrl.startsWith(TestWorkers.second.baseUrl()))
        assertSavedBytes(t)
    }
}
