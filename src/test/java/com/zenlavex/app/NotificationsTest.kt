/*
 * Exercises the new-upload and push notification paths under Robolectric against local test
 * workers. Each test picks a mode with setModeAndInitialize, adds files to a worker folder, then
 * triggers a check through the realtime loop, the job service, the watchdog alarm, a boot
 * broadcast, a push or checkSync. It then reads back the posted notifications, their inflated
 * RemoteViews cards and their tap intents. setUp resets the workers and gives the active network
 * internet capability before each test, and tearDown stops the static loop and Firebase so nothing
 * carries into the next test. One test checks file-name parsing on its own, and the last checks
 * hand-off to a second worker.
 */
package com.zenlavex.app

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.PersistableBundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import com.zenlavex.app.ContentNotificationManager.ParsedMediaMeta
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** New-upload notifications and push messages against the stand-in worker. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    companion object {
        /**
         * Starts the workers once for the whole class; setUp only resets their files and logs
         * between tests.
         */
        @BeforeClass @JvmStatic fun up() = TestWorkers.ensureStarted()

        /**
         * Folder id that upload() and the direct addFile calls write new files into.
         */
        private const val RECENT = "1hj5W5LHneW3YydDpQMUiWioE1v2dQ9Fu"
        /**
         * The test expects the content-check job under this id: startJob puts it in its
         * JobParameters, and the boot and off-mode tests look it up with getPendingJob.
         */
        private const val JOB_ID = 4401
    }

    /**
     * These are getters, not stored values, so each access reads the application of the running
     * test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Holds every notification still posted; cancelAll on the manager empties it, which the push
     * test relies on.
     */
    private val posted: List<Notification> get() = shadowOf(manager).allNotifications
    private val jobs get() = app.getSystemService(JobScheduler::class.java)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before fun setUp() {
        TestWorkers.reset()
        // Robolectric's default network lacks NET_CAPABILITY_INTERNET, which every check asks for.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Robolectric creates no manifest providers; the platform starts this one before the app.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
    }

    // The realtime loop and FirebaseApp are static, so they outlive the test's application.
    @After fun tearDown() {
        ContentNotificationManager.stopRealtimeLoop()
        FirebaseApp.clearInstancesForTest()
    }

    /**
     * Idles the main looper, then tests done(), about every 30 ms until ms milliseconds pass. Work
     * that background checks post back to the main thread therefore runs between polls. done() is
     * always tried at least once, even with ms = 0. On timeout it returns false instead of
     * throwing, so callers wrap it in assertTrue with a message. With the default 10_000 it polls
     * at most about 333 times.
     */
    private fun waitFor(ms: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(30)
        }
    }

    /** The user's pick in the setup dialog; waits for the seed of the recent-uploads folder. */
    private fun enable(mode: NotificationMode, keepLoop: Boolean = false) {
        ContentNotificationManager.setModeAndInitialize(app, mode)
        // With the loop stopped, only the trigger a test calls can post, so each test decides when
        // a check runs.
        if (!keepLoop) ContentNotificationManager.stopRealtimeLoop()
        val prefs = app.getSharedPreferences("rajflix_notif_prefs", 0)
        // The tests add their uploads only after the seen-keys entry exists, so those files are
        // checked as new rather than seeded.
        assertTrue("seeded", waitFor { prefs.contains("seen_title_keys_json") })
    }

    /**
     * Adds a 2048-byte Matroska file to the first worker's folder; trending sets the worker's flag
     * that TRENDING mode and the best-file pick read.
     */
    private fun upload(id: String, name: String, trending: Boolean = false) =
        TestWorkers.first.addFile(RECENT, id, name, "video/x-matroska", 2048, trending)

    /**
     * Creates the messaging service and calls onMessageReceived directly on the test thread, with
     * the given pairs as the data map.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(RajFlixMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("rajflix@fcm.googleapis.com").setData(mapOf(*data)).build())

    /**
     * Collapses titles into a set, so tests that must rule out a duplicate post use single() or
     * size instead.
     */
    private fun titles() = posted.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }.toSet()

    /**
     * Reads the open_file_id extra from the intent saved in the notification's tap PendingIntent.
     */
    private fun fileIdOf(n: Notification) = shadowOf(n.contentIntent).savedIntent.getStringExtra("open_file_id")

    /**
     * Inflates the remote layout into a throwaway parent so its views' text and visibility can be
     * read.
     */
    private fun RemoteViews.shown(): View = apply(app, FrameLayout(app))

    /**
     * Gives null for a hidden view, so a field left out of the card asserts as null rather than as
     * stale text.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Reads a private static field by reflection; a rename of the field makes getDeclaredField
     * throw.
     */
    private fun loop(field: String) = ContentNotificationManager::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null)

    private fun startJob(): ContentCheckJobService {
        val service = Robolectric.buildService(ContentCheckJobService::class.java).create().get()
        // Only the job id matters to the service here; the other arguments are nulls, zeros and
        // false.
        val params = JobParameters(null, null, JOB_ID, PersistableBundle(), null, null, 0, false, false, false, null, null, null)
        // onStartJob returning true means the check continues off the main thread until the
        // service calls jobFinished.
        assertTrue(service.onStartJob(params))
        assertTrue("job finished", waitFor { shadowOf(service).isJobFinished })
        return service
    }

    /**
     * Unlike the other upload tests, this one keeps the realtime loop running and lets it find the
     * upload on its own.
     */
    @Test
    fun allModeSeedsThenTheRealtimeLoopPostsANewUpload() {
        enable(NotificationMode.ALL, keepLoop = true)
        // Files already in the folder at seeding post nothing.
        assertTrue(posted.isEmpty())

        upload("up-another-720", "Another.Film.2021.720p.WEB-DL.Hindi.English.AAC.mkv")
        // The longer wait leaves room for the loop's own polling.
        assertTrue("posted", waitFor(15_000) { posted.isNotEmpty() })
        val n = posted.single()
        // "Another.Film.2021…" becomes "Another Film (2021)": dots become spaces, and the year
        // ends the title and is shown in parentheses.
        assertEquals("Another Film (2021)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("rajflix_new_uploads", n.channelId)
        val card = n.bigContentView.shown()
        assertEquals("🆕 NEW UPLOAD", card.text(R.id.notifExpandedStatus))
        // The worker's badge overrides the quality, audio and TMDB rating read from the name.
        assertEquals("1080p BluRay", card.text(R.id.notifExpandedQuality))
        assertEquals("DDP 5.1", card.text(R.id.notifExpandedAudio))
        assertEquals("★ 8.2", card.text(R.id.notifExpandedRating))
        // The poster is fetched from the worker's /img path before the card is built.
        assertTrue(TestWorkers.first.requestLog().any { it.startsWith("GET /img/poster-another-film") })
        assertTrue(card.findViewById<ImageView>(R.id.notifPoster).run { visibility == View.VISIBLE && drawable != null })
        // The collapsed card shows the same badge quality, prefixed with 🎬.
        assertEquals("🎬 1080p BluRay", n.contentView.shown().text(R.id.notifCollapsedQuality))
    }

    @Test
    fun theMainScreenInFrontPollsFastAndChecksAtOnce() {
        enable(NotificationMode.ALL)
        // Both workers get the file, so the check finds it whichever worker is active.
        listOf(TestWorkers.first, TestWorkers.second).forEach {
            it.addFile(RECENT, "up-another-720", "Another.Film.2021.720p.WEB-DL.Hindi.English.AAC.mkv", "video/x-matroska", 2048, false)
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Resuming the main screen switches the loop into fast mode, and pausing switches it back.
        assertEquals(true, loop("realtimeFastMode"))
        main.pause()
        assertEquals(false, loop("realtimeFastMode"))
        // With the loop stopped before its first poll, only the check run on resume can post the upload.
        ContentNotificationManager.stopRealtimeLoop()
        assertTrue("posted", waitFor { posted.isNotEmpty() })
        // With the mode set to NONE, resuming no longer starts the loop, so its scheduler stays
        // null.
        ContentNotificationManager.setModeAndInitialize(app, NotificationMode.NONE)
        main.resume()
        assertNull(loop("realtimeScheduler"))
    }

    @Test
    fun jobServiceRunsACheck() {
        enable(NotificationMode.ALL)
        upload("up-long-1080", "Long.Road.2018.1080p.WEB-DL.Hindi.English.DDP5.1.mkv")
        // A finished check does not ask the scheduler to retry the job.
        assertFalse(shadowOf(startJob()).isRescheduleNeeded)
        assertEquals(setOf("Long Road (2018)"), titles())
    }

    @Test
    fun watchdogAlarmRunsACheckAndRearms() {
        enable(NotificationMode.ALL)
        upload("up-long-1080", "Long.Road.2018.1080p.WEB-DL.Hindi.English.DDP5.1.mkv")
        // Enabling arms exactly one alarm, whose PendingIntent carries the check action.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(ContentCheckReceiver.ACTION_CHECK_CONTENT, shadowOf(alarm.operation).savedIntent.action)
        alarms.fireAlarm(alarm)
        assertTrue("posted", waitFor { posted.isNotEmpty() })
        assertEquals(setOf("Long Road (2018)"), titles())
        // After the alarm fires, exactly one alarm is scheduled again: it is rearmed, not
        // duplicated.
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun bootReschedulesTheJobAndTheAlarm() {
        enable(NotificationMode.ALL)
        // A reboot drops the alarm (and, say, the job).
        jobs.cancelAll()
        app.getSystemService(AlarmManager::class.java).cancelAll()
        // The broadcast is handled only once the main looper is idled on the next line.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        val job = jobs.getPendingJob(JOB_ID)!!
        assertEquals(ContentCheckJobService::class.java.name, job.service.className)
        // The job repeats every 15 minutes, that is 900_000 ms.
        assertEquals(15 * 60_000L, job.intervalMillis)
        val alarm = shadowOf(alarms.scheduledAlarms.single().operation).savedIntent
        assertEquals(ContentCheckReceiver::class.java.name, alarm.component!!.className)
        assertEquals(ContentCheckReceiver.ACTION_CHECK_CONTENT, alarm.action)
    }

    @Test
    fun offModeCancelsTheChecksAndPostsNothing() {
        enable(NotificationMode.ALL)
        // Precondition: enabling ALL scheduled both the job and the alarm.
        assertTrue(jobs.getPendingJob(JOB_ID) != null && alarms.scheduledAlarms.isNotEmpty())
        ContentNotificationManager.setModeAndInitialize(app, NotificationMode.NONE)
        assertNull(jobs.getPendingJob(JOB_ID))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Leaving the topics clears the flag at once (only once FirebaseMessaging is reached).
        assertFalse(app.getSharedPreferences("rajflix_notif_prefs", 0).getBoolean("fcm_needs_sync", true))

        // Counts the first worker's listing requests (POST /0:fallback); an unchanged count shows
        // no trigger even listed the folder in NONE mode.
        val listings = { TestWorkers.first.requestLog().count { it.startsWith("POST /0:fallback") } }
        val before = listings()
        upload("up-long-1080", "Long.Road.2018.1080p.WEB-DL.Hindi.English.DDP5.1.mkv")
        // Three triggers in turn, a check broadcast, the job and an upload push, and none may
        // post, list or rearm the alarm.
        app.sendBroadcast(Intent(app, ContentCheckReceiver::class.java).setAction(ContentCheckReceiver.ACTION_CHECK_CONTENT))
        startJob()
        push("fileId" to "up-long-1080", "rawName" to "Long.Road.2018.1080p.WEB-DL.Hindi.English.DDP5.1.mkv")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(posted.isEmpty())
        assertEquals(before, listings())
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun adminPushPostsTheAnnouncementCard() {
        // Announcements show whatever the mode (here the first-run NONE).
        val poster = TestWorkers.first.baseUrl() + "/img/poster-dark-hollow.png"
        // No enable() call here, so the mode is still NONE.
        push(
            "type" to "admin_notification", "title" to "Season finale", "body" to "Dark Hollow S02 is complete.",
            "posterUrl" to poster, "fileId" to "dh-s02e04", "seriesTag" to "S02E04",
            "videoQuality" to "720p WEB-DL", "audioQuality" to "Hindi + English"
        )
        val n = posted.single()
        // Announcements use their own channel, apart from the new-upload channel.
        assertEquals("rajflix_manual_push_v4", n.channelId)
        assertEquals("Season finale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // Tapping opens the push's fileId.
        assertEquals("dh-s02e04", fileIdOf(n))
        val card = n.contentView.shown()
        assertEquals("Dark Hollow S02 is complete.", card.text(R.id.notifAdminMessage))
        assertEquals("720p WEB-DL", card.text(R.id.notifAdminQuality))
        assertEquals("Hindi + English", card.text(R.id.notifAdminAudio))
        // Only https posters are downloaded: the stand-in's http one is left out.
        assertNull(card.findViewById<View>(R.id.notifAdminThumb).takeIf { it.visibility == View.VISIBLE })
        assertFalse(TestWorkers.first.requestLog().any { it.startsWith("GET /img/") })
        // The expanded card's status reads NEW EPISODE for this push, which carries a seriesTag.
        assertEquals("NEW EPISODE · RAJFLIX", n.bigContentView.shown().text(R.id.notifAdminStatus))
    }

    @Test
    fun uploadPushPostsOnceUnlessForced() {
        // Pushes reach the app through Firebase's receiver.
        val receive = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
        // The manifest must declare a receiver for the push action in the app package.
        assertTrue(app.packageManager.queryBroadcastReceivers(receive, 0).isNotEmpty())
        enable(NotificationMode.ALL)
        val data = arrayOf("fileId" to "bd-s01e04", "rawName" to "Blade.of.Dawn.S01E04.1080p.WEB-DL.Japanese.English.AAC.mkv")
        push(*data)
        // The series name gets its episode tag after " • " instead of a year.
        assertEquals(setOf("Blade of Dawn • S01E04"), titles())
        assertEquals("★ 8.7", posted.single().bigContentView.shown().text(R.id.notifExpandedRating))
        // Clears the shade so the next push would show as a fresh post.
        manager.cancelAll()
        push(*data)
        // The same fileId again posts nothing.
        assertTrue(posted.isEmpty())
        // forceTest "1" gets past the repeat check and posts the same upload again.
        push(*data, "forceTest" to "1")
        assertEquals(setOf("Blade of Dawn • S01E04"), titles())
    }

    @Test
    fun tappingAnUploadNotificationOpensTheDetailsOfTheFile() {
        enable(NotificationMode.ALL)
        upload("up-long-1080", "Long.Road.2018.1080p.WEB-DL.Hindi.English.DDP5.1.mkv")
        // checkSync runs the check on the calling thread, so no waitFor is needed.
        ContentNotificationManager.checkSync(app)
        val tap = shadowOf(posted.single().contentIntent)
        assertTrue(tap.isActivityIntent)
        // Starting the main screen with the tap intent forwards to DetailsActivity with the file
        // id.
        val main = Robolectric.buildActivity(MainActivity::class.java, tap.savedIntent).setup().get()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals("up-long-1080", details.getStringExtra(DetailsActivity.EXTRA_FILE_ID))
    }

    @Test
    fun fileNamesParseToTitleYearTagsAndQualities() {
        fun parse(name: String) = ContentNotificationManager.parseMediaMetadata(name)
        // The title ends at the year. Quality and source join with " • " in the sixth field, and
        // languages plus the codec in the fifth.
        assertEquals(
            ParsedMediaMeta("Some Movie", "2019", false, "", "Hindi + English • AAC", "1080p • WEB-DL", false),
            parse("Some.Movie.2019.1080p.WEB-DL.Hindi.English.AAC.mkv")
        )
        assertEquals(
            ParsedMediaMeta("Dark Hollow", "", true, "S02E05", "Hindi + English", "720p • WEB-DL", false),
            parse("Dark.Hollow.S02E05.720p.WEB-DL.Hindi.English.mkv")
        )
        // A year after "from" stays in a series title; a release year before the tag is taken.
        assertEquals("Show from 2019|", parse("Show from 2019 S01E02.mkv").run { "$cleanTitle|$year" })
        assertEquals("The Office|2005|S01E01", parse("The.Office.2005.S01E01.mkv").run { "$cleanTitle|$year|$seriesTag" })
        // "S1.E3-5" pads the season to two digits and keeps the episode range: "S01 EP 3-5".
        assertEquals("Kingdom|S01 EP 3-5", parse("Kingdom.S1.E3-5.1080p.mkv").run { "$cleanTitle|$seriesTag" })
        // "Season 2" becomes "S02"; the language and resolution after it are left out of the
        // title.
        assertEquals("Mirzapur|S02", parse("Mirzapur Season 2 Hindi 720p.mkv").run { "$cleanTitle|$seriesTag" })
        // A title that is a year keeps it; the later year is the release year.
        assertEquals(
            ParsedMediaMeta("1917", "2019", false, "", "Original Audio", "2160p • HDR • HEVC", false),
            parse("1917.2019.2160p.HDR.x265.mkv")
        )
        // "Copy of " and "Trending." are dropped from the title, and the last field becomes true.
        // 4K, Dubbed and Atmos expand to "4K 2160p", "Bengali Dub" and "Dolby Atmos".
        assertEquals(
            ParsedMediaMeta("Hot Release", "2024", false, "", "Bengali Dub • Dolby Atmos", "4K 2160p • DV", true),
            parse("Copy of Trending.Hot.Release.2024.4K.DV.Bengali.Dubbed.Atmos.mkv")
        )
        // Without a year the title ends at the first quality or source tag.
        assertEquals(
            ParsedMediaMeta("Untitled Project", "", false, "", "Dual Audio", "WEBRip", false),
            parse("Untitled.Project.WEBRip.x264.Dual.Audio.mkv")
        )
        // A name with no tags gets the defaults HD and Original Audio.
        assertEquals("HD|Original Audio", parse("Home Video.mp4").run { "$videoQuality|$audioQuality" })
    }

    @Test
    fun seenKeysSuppressCopiesOfNotifiedTitles() {
        enable(NotificationMode.ALL)
        // Opening a push marks its title: another quality of the movie under a new id stays quiet.
        ContentNotificationManager.markSeenFromPushIntent(app, "x1", "Quiet.Harbour.2022.1080p.WEB-DL.mkv")
        // Same title and year as the marked push, in another quality under a new id: no post.
        push("fileId" to "x2", "rawName" to "Quiet.Harbour.2022.720p.HDRip.mkv")
        // The year differs (2023), so the key differs and it posts.
        push("fileId" to "x3", "rawName" to "Quiet.Harbour.2023.720p.HDRip.mkv")
        // Series keys keep episodes apart but match the same episode in another quality.
        push("fileId" to "x4", "rawName" to "Dark.Hollow.S02E06.720p.WEB-DL.mkv")
        push("fileId" to "x5", "rawName" to "Dark Hollow S02E06 1080p.mkv")
        // Without a file id the push is keyed by its title.
        repeat(2) { push("rawName" to "Studio.Notes.2021.mkv") }
        assertEquals(setOf("Quiet Harbour (2023)", "Dark Hollow • S02E06", "Studio Notes (2021)"), titles())

        // The check: a new quality of a title seeded from the folder (Night Train 720p) stays quiet.
        upload("up-night-1080", "Night.Train.2023.1080p.WEB-DL.Hindi.AAC.mkv")
        ContentNotificationManager.checkSync(app)
        // Three posts from the pushes and none from the check, whose only upload matches a seeded
        // title.
        assertEquals(3, posted.size)
    }

    @Test
    fun newUploadsOfOneTitlePostOnceForTheBestFile() {
        enable(NotificationMode.ALL)
        upload("up-long-720", "Long.Road.2018.720p.WEB-DL.Hindi.mkv")
        upload("up-long-1080", "Long.Road.2018.1080p.WEB-DL.Hindi.mkv")
        upload("up-dh-s02e06", "Dark.Hollow.S02E06.720p.WEB-DL.Hindi.English.mkv")
        upload("up-dh-s02e07", "Dark.Hollow.S02E07.720p.WEB-DL.Hindi.English.mkv")
        // A trending copy beats a higher quality.
        upload("up-qh-2160", "Quiet.Harbour.2022.2160p.WEB-DL.mkv")
        upload("up-qh-720", "Quiet.Harbour.2022.720p.WEB-DL.mkv", trending = true)
        ContentNotificationManager.checkSync(app)
        // 1080p beats 720p for Long Road. The two Dark Hollow episodes also collapse into one
        // post, and the later S02E07 wins.
        assertEquals(setOf("up-long-1080", "up-dh-s02e07", "up-qh-720"), posted.map(::fileIdOf).toSet())
        assertEquals(setOf("Long Road (2018)", "Dark Hollow • S02E07", "Quiet Harbour (2022)"), titles())
    }

    @Test
    fun trendingModePostsOnlyTrendingUploads() {
        enable(NotificationMode.TRENDING)
        upload("up-paper-1080", "Paper.Lanterns.2020.1080p.BluRay.Japanese.English.AAC.mkv", trending = true)
        upload("up-another-2160", "Another.Film.2021.2160p.WEB-DL.Hindi.English.DDP5.1.mkv")
        ContentNotificationManager.checkSync(app)
        // The 2160p upload lacks the trending flag, so only Paper Lanterns posts.
        assertEquals(setOf("Paper Lanterns (2020)"), titles())
        assertEquals("🔥 TRENDING NOW", posted.single().bigContentView.shown().text(R.id.notifExpandedStatus))

        // Pushes: only the ones flagged (or named) trending.
        push("fileId" to "p1", "rawName" to "Long.Road.2018.720p.mkv")
        push("fileId" to "p2", "rawName" to "Night.Owl.2022.720p.mkv", "isTrending" to "1")
        assertEquals(setOf("Paper Lanterns (2020)", "Night Owl (2022)"), titles())
    }

    @Test
    fun withoutATrendingNameTrendingModeTakesTheSixNewestTitles() {
        enable(NotificationMode.TRENDING)
        // Eight newer files fill the listing's first page (8), so the Trending-named upload drops off.
        listOf(
            "Paper.Lanterns.2020.1080p.BluRay.mkv", "Hot.Release.2024.2160p.WEB-DL.mkv", "Night.Train.2023.1080p.WEB-DL.mkv",
            "Dark.Hollow.S02E05.1080p.WEB-DL.mkv", "Long.Road.2018.1080p.WEB-DL.mkv", "Some.Movie.2019.2160p.WEB-DL.mkv",
            "Blade.of.Dawn.S01E04.1080p.WEB-DL.mkv", "Long.Road.2018.720p.WEB-DL.mkv"
        ).forEachIndexed { i, name -> upload("up-t$i", name) }
        // Newest first, the distinct titles are Long Road (t7, t4), Blade of Dawn, Some Movie,
        // Dark Hollow, Night Train and Hot Release, which makes six. Dark Hollow, Night Train and
        // Hot Release are already seen, leaving three posts.
        ContentNotificationManager.checkSync(app)
        // Paper Lanterns is the seventh newest title; three of the six are already seen by title.
        assertEquals(setOf("Long Road (2018)", "Some Movie (2019)", "Blade of Dawn • S01E04"), titles())
    }

    @Test
    fun aPlanLimitedWorkerHandsTheCheckToTheNext() {
        enable(NotificationMode.ALL)
        // The first worker now answers as plan-limited, and the file exists only on the second.
        TestWorkers.first.setPlanLimit(true)
        TestWorkers.second.addFile(RECENT, "up-long-1080", "Long.Road.2018.1080p.WEB-DL.mkv", "video/x-matroska", 2048, false)
        ContentNotificationManager.checkSync(app)
        assertEquals(setOf("Long Road (2018)"), titles())
        // The check moves the active worker to index 1, the second worker.
        assertEquals(1, WorkerRouter.getActiveIndex(app))
    }
}
