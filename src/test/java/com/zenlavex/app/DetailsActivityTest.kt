/*
 * Drives DetailsActivity under Robolectric against the two test workers, which are started once
 * per class and reset before each test. Screens are opened by file id or by the worker's file
 * object, and the tests check variants, seasons, folder browsing, preview frames, posters,
 * playback retry, the action buttons, the profile dialog, and the parsing and matching helpers.
 * Every controller a test builds is recorded so that tearDown can run the remaining lifecycle
 * steps on it. The screens load on real background threads, so waitFor alternates between draining
 * the main looper and sleeping until a condition holds.
 */
package com.zenlavex.app

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.MimeTypes
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailsActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = TestWorkers.ensureStarted()

        /**
         * Release names used as expected file names and titles. Their title and year parse to Some
         * Movie and 2019.
         */
        private const val SOME_1080 = "Some.Movie.2019.1080p.WEB-DL.Hindi.English.AAC.mkv"
        private const val SOME_720 = "Some.Movie.2019.720p.WEB-DL.Hindi.English.AAC.mkv"
    }

    /**
     * Read from Robolectric on each use, since each test runs in its own application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Every screen controller a test created, including those that were only created, so that
     * tearDown can destroy each of them.
     */
    private val opened = ArrayList<ActivityController<DetailsActivity>>()

    @Before fun setUp() = TestWorkers.reset()

    // Releases each screen's player and executors.
    @After fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        // Choosing a notification mode starts the static realtime loop.
        ContentNotificationManager.stopRealtimeLoop()
    }

    /**
     * The controller is recorded before setup runs, so tearDown still destroys the screen if setup
     * throws.
     */
    private fun open(extra: String, value: String): DetailsActivity {
        val intent = Intent(context, DetailsActivity::class.java).putExtra(extra, value)
        return Robolectric.buildActivity(DetailsActivity::class.java, intent).also { opened += it }.setup().get()
    }

    /** The worker's own file object, as the catalogue lists it. */
    private fun fileJson(id: String) =
        WorkerRouter.fetchTextWithFailover(context, "/0:fallback", "POST", "id=$id")!!.second

    /**
     * Background threads keep working during Thread.sleep, but posted main-thread work only runs
     * in idle, so the condition is checked after each drain. The check fails with the given name
     * after ten seconds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(25)
        }
    }

    /**
     * Texts of a pill row in child order, with every child cast to TextView.
     */
    private fun pills(layout: LinearLayout) = (0 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() }
    /**
     * Each file or folder row carries its id as its tag, so this lists ids in display order.
     */
    private fun rows(a: DetailsActivity) = (0 until a.binding.layoutFilesList.childCount).map { a.binding.layoutFilesList.getChildAt(it).tag as String }
    /**
     * Loading counts as finished once the details spinner is gone.
     */
    private fun done(a: DetailsActivity) = a.binding.progressDetailsLoading.visibility == View.GONE
    /**
     * A missing label gives index -1, and getChildAt then returns null, so the click throws and
     * the test fails.
     */
    private fun tapPill(layout: LinearLayout, label: String) = layout.getChildAt(pills(layout).indexOf(label)).performClick()

    @Test
    fun openingAMovieByIdShowsItsDetails() {
        val a = open(DetailsActivity.EXTRA_FILE_ID, "mv-some-1080")
        // Two pills mean the 1080p file and its 720p copy from the workers were both found.
        waitFor("the other quality") { done(a) && pills(a.binding.layoutQualityPills).size == 2 }
        assertEquals("Some Movie", a.binding.txtTitle.text.toString())
        assertEquals("2019", a.binding.txtYear.text.toString())
        waitFor("metadata, cast and more like this") {
            // Rating, cast and recommendations each arrive on their own, so one wait covers all
            // three.
            a.binding.txtRating.text.toString() == "★ 7.4" && a.castList.isNotEmpty() &&
                a.binding.layoutMoreLikeSection.visibility == View.VISIBLE && a.binding.rvMoreLikeThis.childCount > 0
        }
        assertEquals(listOf("Drama", "Thriller"), a.currentGenres)
        assertEquals("Asha Verma", a.castList[0].name)
        assertEquals("Meera", a.castList[0].character)
        waitFor("TMDB scenes") { a.binding.txtScreenshotStatus.text.toString() == "4 TMDB scenes loaded" }

        // single also proves that opening the title recorded it exactly once.
        val recent = RecentlyViewedStore.entries(context).single()
        assertEquals("mv-some-1080", recent.id)
        assertEquals(SOME_1080, JSONObject(recent.fileJson).getString("name"))
        // The poster reaches the recently viewed entry after the entry itself, hence a wait rather
        // than an assert.
        waitFor("the poster in recently viewed") { RecentlyViewedStore.entries(context)[0].poster.endsWith("/img/poster-some-movie.png") }

        // A recommended title opens its own details screen.
        a.binding.rvMoreLikeThis.getChildAt(0).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, next.component?.className)
        // The recommended title is handed over as a whole file object that carries an id.
        assertNotNull(JSONObject(next.getStringExtra(DetailsActivity.EXTRA_FILE_JSON)!!).getString("id"))
    }

    @Test
    fun movieInTwoQualitiesShowsBothPillsAndRows() {
        // Opening the 720p copy by its file object shows both pills, but only that copy's row.
        val a = open(DetailsActivity.EXTRA_FILE_JSON, fileJson("mv-some-720"))
        waitFor("variants") { done(a) && pills(a.binding.layoutQualityPills).size == 2 }
        // Pills are ordered highest quality first, whichever copy was opened.
        assertEquals(listOf("1080p", "720p"), pills(a.binding.layoutQualityPills))
        // A movie has no season column.
        assertEquals(View.GONE, a.binding.layoutSeriesCol.visibility)
        // Rows follow the quality pill, starting at the opened file's.
        assertEquals(listOf("mv-some-720"), rows(a))
        tapPill(a.binding.layoutQualityPills, "1080p")
        // Tapping a pill swaps the rows synchronously, so no wait is needed here.
        assertEquals(listOf("mv-some-1080"), rows(a))
    }

    @Test
    fun seriesInSeasonFoldersShowsSeasonsEpisodesAndFolders() {
        // An episode without a season in its name takes the season of its folder.
        TestWorkers.first.addFile("fld-dh-s2", "dh-e06", "Dark.Hollow.E06.720p.WEB-DL.mkv", "video/x-matroska", 0, false)
        // Both workers get the file, so the result does not depend on which worker answers.
        TestWorkers.second.addFile("fld-dh-s2", "dh-e06", "Dark.Hollow.E06.720p.WEB-DL.mkv", "video/x-matroska", 0, false)
        val a = open(DetailsActivity.EXTRA_FILE_JSON, fileJson("dh-s01e02"))
        // folderSeasonMap holds the season taken from each file's folder; 2 for dh-e06 shows the
        // walk reached the Season 2 folder.
        waitFor("the folder walk") { done(a) && a.folderSeasonMap["dh-e06"] == 2 }
        assertEquals(listOf("Season 1", "Season 2"), pills(a.binding.layoutSeasonPills))
        val folders = listOf("fld-dark-hollow", "fld-dh-s1", "fld-dh-s2")
        // Season 1 shows its four episodes, followed by the title's three folders.
        assertEquals((1..4).map { "dh-s01e0$it" } + folders, rows(a))
        tapPill(a.binding.layoutSeasonPills, "Season 2")
        assertEquals(listOf("720p"), pills(a.binding.layoutQualityPills))
        // Season 2 lists five episodes, the fifth under another id: (1..5) gives dh-s02e01 to
        // dh-s02e04 and then up-dh-s02e05. The folder-derived dh-e06 and the folders follow.
        assertEquals((1..5).map { "dh-s02e0$it".replace("dh-s02e05", "up-dh-s02e05") } + "dh-e06" + folders, rows(a))

        // A folder opens in place of the variants; Back brings them back.
        a.binding.layoutFilesList.findViewWithTag<View>("fld-dark-hollow").performClick()
        waitFor("the folder") { a.binding.layoutFolderHeader.visibility == View.VISIBLE }
        assertEquals("📁 Dark Hollow (2020)", a.binding.txtFolderTitle.text.toString())
        assertEquals(View.GONE, a.binding.layoutSeriesCol.visibility)
        // Inside the top folder, only its two season subfolders are listed.
        assertEquals(listOf("fld-dh-s1", "fld-dh-s2"), rows(a))
        a.binding.layoutFilesList.findViewWithTag<View>("fld-dh-s1").performClick()
        // The Season 1 folder holds the four episodes.
        waitFor("the subfolder") { rows(a).size == 4 }
        assertEquals("📁 Season 1", a.binding.txtFolderTitle.text.toString())
        a.binding.btnFolderBack.performClick()
        // Back goes up one level, restoring both the parent's rows and its title.
        assertEquals(listOf("fld-dh-s1", "fld-dh-s2"), rows(a))
        assertEquals("📁 Dark Hollow (2020)", a.binding.txtFolderTitle.text.toString())
        a.binding.btnFolderBack.performClick()
        // A second Back leaves folder view and restores the season pills and the rows, including
        // the folder-derived episode.
        assertEquals(View.GONE, a.binding.layoutFolderHeader.visibility)
        assertEquals(View.VISIBLE, a.binding.layoutSeriesCol.visibility)
        assertEquals(listOf("Season 1", "Season 2"), pills(a.binding.layoutSeasonPills))
        assertTrue(rows(a).contains("dh-e06"))
    }

    @Test
    fun titleWithoutStillsFallsBackToSourceFrames() {
        val a = open(DetailsActivity.EXTRA_FILE_ID, "mv-longroad-2160")
        // Robolectric's MediaMetadataRetriever reads no frames, so the chain ends with none.
        waitFor("the source frames") {
            a.binding.txtScreenshotStatus.text.toString() == "No preview frames could be read from this video"
        }
        // The title is form-encoded in the scenes request, so its space is sent as +.
        assertTrue(TestWorkers.first.requestLog().plus(TestWorkers.second.requestLog()).any { it.startsWith("GET /tmdb/screenshots?title=Long+Road") })
        // The identity of the lookup that found nothing is the lowercased title, the year, and a
        // season and episode of 0, joined by |.
        assertEquals(setOf("long road|2018|0|0"), a.tmdbEmptyIdentities)
        // No frame card may stay visible when no frame was read.
        assertEquals(0, a.binding.layoutScreenshotFrames.let { f -> (0 until f.childCount).count { f.getChildAt(it).visibility == View.VISIBLE } })
        // The manual poster from the worker is kept.
        assertTrue(RecentlyViewedStore.entries(context)[0].poster.endsWith("/img/manual-mv-longroad-2160.png"))
    }

    @Test
    fun aFileOpenedByIdLooksUpItsManualPosterOffTheMainThread() {
        // Each worker now serves the poster only through the lookup, so a screen opened by id has
        // to request /posters/manual itself.
        listOf(TestWorkers.first, TestWorkers.second).forEach { it.posterByLookupOnly("mv-longroad-2160") }
        val intent = Intent(context, DetailsActivity::class.java).putExtra(DetailsActivity.EXTRA_FILE_ID, "mv-longroad-2160")
        // Only create runs, so no later lifecycle step can be what sends the lookup.
        val controller = Robolectric.buildActivity(DetailsActivity::class.java, intent).also { opened += it }.create()
        // The main looper does not run while this waits, so the lookup must not need it.
        val end = System.currentTimeMillis() + 10_000
        // This loop polls the request logs without idling the main looper. A lookup posted to the
        // main thread would never go out, and the check would time out.
        while (TestWorkers.first.requestLog().plus(TestWorkers.second.requestLog()).none { it == "GET /posters/manual?id=mv-longroad-2160" }) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the lookup" }
            Thread.sleep(25)
        }
        // The remaining lifecycle steps let the poster be written to recently viewed.
        controller.start().resume().visible()
        waitFor("the manual poster") { RecentlyViewedStore.entries(context).firstOrNull()?.poster?.endsWith("/img/manual-mv-longroad-2160.png") == true }
    }

    @Test
    fun aStreamThatFailsTwiceIsTriedOnceMoreThroughTheFallbackPlayer() {
        // One byte, which no extractor recognises: every prepare fails at once.
        listOf(TestWorkers.first, TestWorkers.second).forEach { it.addFile("fld-movies", "mv-broken", "Broken.Film.2020.1080p.WEB-DL.mkv", "video/x-matroska", 1, false) }
        val a = open(DetailsActivity.EXTRA_FILE_JSON, fileJson("mv-broken"))
        waitFor("variants") { done(a) }
        // Play starts the player on the one-byte stream.
        a.binding.playerPlaceholderPlayButton.performClick()
        // The player's own loop runs on the clock that only the main looper moves on.
        waitFor("the error") {
            // Each pass advances the main looper's clock 30 ms, so the player's scheduled work
            // moves on between checks.
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS)
            ShadowToast.getTextOfLatestToast()?.startsWith("Playback error") == true
        }
        // Whether the paused prepare or Play failed first, only the fallback player names the type.
        assertEquals(MimeTypes.VIDEO_MATROSKA, a.binding.playerView.player?.currentMediaItem?.localConfiguration?.mimeType)
        // A single toast shows that the earlier failed attempt raised no toast of its own.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun unknownIdShowsTheLoadError() {
        val a = open(DetailsActivity.EXTRA_FILE_ID, "no-such-file")
        waitFor("the toast") { ShadowToast.showedToast("Could not load file from server") }
        // The spinner is hidden on failure too, and a file that never loaded is not recorded as
        // viewed.
        assertEquals(View.GONE, a.binding.progressDetailsLoading.visibility)
        assertTrue(RecentlyViewedStore.entries(context).isEmpty())
    }

    @Test
    fun playDownloadAndWatchlistButtons() {
        val a = open(DetailsActivity.EXTRA_FILE_JSON, fileJson("mv-some-1080"))
        waitFor("variants") { done(a) }
        // The played URL and the download URL are both the active worker's base URL followed by
        // /download, the file id and the raw file name.
        val url = "${WorkerRouter.getBaseUrl(context)}/download/mv-some-1080/Some.Movie.2019.1080p.WEB-DL.Hindi.English.AAC.mkv"

        a.binding.playerPlaceholderPlayButton.performClick()
        assertNotNull(a.binding.playerView.player)
        assertEquals(View.GONE, a.binding.playerPlaceholderOverlay.visibility)
        // Play records exactly one history entry, with the stream URL as its url and the file name
        // as its title.
        val played = PlaybackHistoryStore.entries(context).single()
        assertEquals(url, played.url)
        assertEquals(SOME_1080, played.title)

        // The download manager is a singleton that other tests in this sandbox may have used.
        val before = AppDownloadManager.getTasks().map { it.id }.toSet()
        a.binding.btnPlayerDownload.performClick()
        // Taking single over the new ids fails if the click made no task or more than one.
        val task = AppDownloadManager.getTasks().single { it.id !in before }
        assertEquals(url, task.url)
        assertEquals(SOME_1080, task.fileName)
        // The download thread must be done before the next test's sandbox starts.
        waitFor("the download") { task.status != DownloadStatus.DOWNLOADING }

        // The button text follows the store: one press adds the entry and the next press removes
        // it.
        assertEquals("+ Add to Watchlist", a.binding.btnWatchlist.text.toString())
        a.binding.btnWatchlist.performClick()
        assertEquals("✓ In Watchlist", a.binding.btnWatchlist.text.toString())
        val entry = UserMediaStore.watchlist(context).single()
        assertEquals("Some Movie", entry.displayTitle)
        // The stored fileJson is the opened file object, so its id matches the opened file.
        assertEquals("mv-some-1080", JSONObject(entry.fileJson).getString("id"))
        a.binding.btnWatchlist.performClick()
        assertEquals("+ Add to Watchlist", a.binding.btnWatchlist.text.toString())
        assertTrue(UserMediaStore.watchlist(context).isEmpty())
    }

    @Test
    fun theProfileTabOpensTheSettingsDialog() {
        val a = open(DetailsActivity.EXTRA_FILE_JSON, fileJson("mv-some-720"))
        // The profile item opens a dialog in place instead of starting an activity.
        a.binding.detailsBottomNav.selectedItemId = R.id.nav_profile
        assertNull(shadowOf(a).nextStartedActivity)
        val options = ShadowDialog.getLatestDialog()
        // Reads a status line from the options dialog, which must update while the nested dialogs
        // open over it and close.
        fun status(id: Int) = options.findViewById<TextView>(id).text.toString()
        assertEquals("Off", status(R.id.txtProfileNotifStatus))
        assertEquals("Not available on this device", status(R.id.txtProfileBatteryStatus))
        // Each click opens another dialog, so getLatestDialog always gives the newest one.
        options.findViewById<View>(R.id.optProfileNotification).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optTrendingOnly).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNotifConfirm).performClick()
        // Confirming Trending only rewrites the status in the still-open options dialog.
        assertEquals("Trending only", status(R.id.txtProfileNotifStatus))
        options.findViewById<View>(R.id.btnProfileClose).performClick()
        assertFalse(options.isShowing)
    }

    @Test
    fun filenameParsing() {
        // create alone is enough for the parsing helpers, which need no intent.
        val a = Robolectric.buildActivity(DetailsActivity::class.java).also { opened += it }.create().get()
        // The file name is the assertion message, so a failure names its case.
        fun check(name: String, expected: DetailsActivity.ParsedName) = assertEquals(name, expected, a.parseMediaFilename(name))
        // ParsedName holds the title, year, season, episode and quality in that order, with 0 or
        // an empty string for whatever is absent.
        check(SOME_1080, DetailsActivity.ParsedName("Some Movie", "2019", 0, 0, "1080p"))
        check("Dark.Hollow.S02E03.720p.WEB-DL.Hindi.English.mkv", DetailsActivity.ParsedName("Dark Hollow", "", 2, 3, "720p"))
        // A bare number after a dash reads as the episode with no season, and bracketed tags drop
        // out of the title.
        check("[Grp] Blade of Dawn - 05 [1080p].mkv", DetailsActivity.ParsedName("Blade of Dawn", "", 0, 5, "1080p"))
        // A year at the start is the title; 4K counts as 2160p.
        check("2012.2009.4K.BluRay.mp4", DetailsActivity.ParsedName("2012", "2009", 0, 0, "2160p"))
        check("Dark Hollow (2020)", DetailsActivity.ParsedName("Dark Hollow", "2020", 0, 0, ""))
        // A season folder name yields only its season number.
        check("Season 2", DetailsActivity.ParsedName("", "", 2, 0, ""))
        // The 1x04 form reads as season 1, episode 4.
        check("Show.Name.1x04.mkv", DetailsActivity.ParsedName("Show Name", "", 1, 4, ""))
        // The word Season marks a name as a series even without an episode number.
        assertTrue(a.parseMediaFilename("Show Name Season 1").isSeries)
        // Worked case: the hyphen becomes a space, & becomes and, and ! is dropped, all in lower
        // case.
        assertEquals("spider man and friends", a.normalizeTitle("Spider-Man & Friends!"))
    }

    @Test
    fun titleMatching() {
        val a = Robolectric.buildActivity(DetailsActivity::class.java).also { opened += it }.create().get()
        // Test files use the name in both of the first two fields, the given mime type, a size of
        // 1, and empty strings for the rest.
        fun file(name: String, mime: String = "video/x-matroska") = DetailsActivity.MediaFile(name, name, mime, 1, "", "", "")
        fun folder(name: String) = file(name, "application/vnd.google-apps.folder")
        // Quality and release tags do not prevent a match once the title and year agree.
        assertTrue(a.matchesDetectedTitle(file(SOME_720), "Some Movie", "2019", false))
        // Punctuation is normalised, so Spider-Man matches Spider Man.
        assertTrue(a.matchesDetectedTitle(file("Spider-Man.2002.mkv"), "Spider Man", "2002", false))
        assertFalse("another year", a.matchesDetectedTitle(file("Some.Movie.2021.720p.mkv"), "Some Movie", "2019", false))
        assertFalse("another title", a.matchesDetectedTitle(file("Some.Movie.Two.2019.mkv"), "Some Movie", "2019", false))
        assertFalse("an episode is no movie copy", a.matchesDetectedTitle(file("Some.Movie.S01E01.mkv"), "Some Movie", "2019", false))
        assertFalse("not a video", a.matchesDetectedTitle(file("Some.Movie.2019.srt", "text/plain"), "Some Movie", "2019", false))
        // A series spans years, so its episodes are not held to the opened one's.
        assertTrue(a.matchesDetectedTitle(file("Dark.Hollow.2021.S03E01.mkv"), "Dark Hollow", "2020", true))
        // In a series, a file without an episode number is not one of its episodes, even when its
        // title matches.
        assertFalse(a.matchesDetectedTitle(file("Dark.Hollow.2020.mkv"), "Dark Hollow", "", true))

        // A folder may omit the year, and an empty wanted year accepts any folder year, but a
        // different year rules the folder out.
        assertTrue(a.matchesFolderTitle(folder("Dark Hollow (2020)"), "Dark Hollow", "", true))
        assertTrue(a.matchesFolderTitle(folder("Some Movie"), "Some Movie", "2019", false))
        assertFalse(a.matchesFolderTitle(folder("Some Movie (2018)"), "Some Movie", "2019", false))
        assertFalse("season folders carry no title", a.matchesFolderTitle(folder("Season 1"), "Dark Hollow", "", true))
        assertFalse("a file is no folder", a.matchesFolderTitle(file("Dark Hollow (2020)"), "Dark Hollow", "", true))
    }
}
