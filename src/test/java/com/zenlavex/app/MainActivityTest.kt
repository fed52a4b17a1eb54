/*
 * Runs MainActivity and the screens around it (splash, player, download list, watchlist, history
 * and profile) under Robolectric, with the two local test workers serving pages, video and
 * download links, and file metadata. The WebView is driven through its shadow: tests call the
 * installed WebViewClient and download listener directly with hand-made requests and read
 * lastLoadedUrl to see what was loaded. Link hrefs are scraped from worker pages over real HTTP.
 * Dialogs are found through ShadowDialog, and their rows by walking view trees. waitFor polls with
 * short sleeps and main looper idling while player and download threads work. Before each test the
 * workers are reset, and after it the realtime notification loop is stopped.
 */
package com.zenlavex.app

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startWorkers() = TestWorkers.ensureStarted()
    }

    /**
     * A getter, so every use asks RuntimeEnvironment for the current application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    // After reset() worker 1 is active, so a fresh launch starts its session on worker 2.
    private val base get() = TestWorkers.second.baseUrl()

    @Before
    fun reset() = TestWorkers.reset()

    @After
    fun stopLoops() = ContentNotificationManager.stopRealtimeLoop()

    // ----- helpers -----

    private fun launch(intent: Intent? = null, prompted: Boolean = true): ActivityController<MainActivity> {
        // Marking the notification prompt as done keeps its first-run dialog from showing; passing
        // prompted = false lets it appear.
        if (prompted) ContentNotificationManager.markPrompted(app)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * For status 400 or above the body is read from the error stream, since getInputStream throws
     * there.
     */
    private fun http(url: String): Pair<HttpURLConnection, String> {
        val c = URL(url).openConnection() as HttpURLConnection
        val body = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().use { it.readText() }
        return c to body
    }

    /** The hrefs of the page's links of one class ("video", "dl", "details"). */
    private fun links(page: String, cls: String): List<String> =
        Regex("class=\"$cls\" href=\"([^\"]+)\"").findAll(http(page).second).map { it.groupValues[1].replace("&amp;", "&") }.toList()

    /**
     * Takes the last path segment and URL-decodes it, so ".../A%20B.mkv" gives "A B.mkv".
     */
    private fun nameOf(link: String) = URLDecoder.decode(Uri.parse(link).path!!.substringAfterLast('/'), "UTF-8")

    /**
     * A GET request with a gesture and no headers; mainFrame = false marks it as a sub-resource,
     * such as an image.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    private fun client(a: MainActivity) = shadowOf(a.binding.webView).webViewClient
    private fun loaded(a: MainActivity) = shadowOf(a.binding.webView).lastLoadedUrl

    /**
     * The cast fails if the newest dialog is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps a video link on the page and picks the given choice (0 inline, 1 PlayerActivity, 2 other app, 3 download). */
    private fun choose(a: MainActivity, link: String, choice: Int) {
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(client(a).shouldOverrideUrlLoading(a.binding.webView, request(link)))
        pick(latestDialog(), choice)
    }

    private fun pick(dialog: AlertDialog, position: Int) {
        // Clicks the list item at that position without a row view, as a tap on that choice would.
        dialog.listView.performItemClick(null, position, position.toLong())
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * state is evaluated only for the timeout message; each pass sleeps 30 ms, then advances and
     * runs the main looper by 30 ms so delayed posts also fire.
     */
    private fun waitFor(timeoutMs: Long = 15_000, state: () -> Any? = { null }, what: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!what()) {
            assertTrue("timed out: ${state()}", System.currentTimeMillis() < end)
            Thread.sleep(30)
            ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Collects root and all its descendants depth first, parents before children.
     */
    private fun views(root: View, out: MutableList<View> = mutableListOf()): List<View> {
        out += root
        if (root is ViewGroup) for (i in 0 until root.childCount) views(root.getChildAt(i), out)
        return out
    }

    /**
     * A row is taken as the grandparent of each view with the videoTitle id.
     */
    private fun rows(dialog: Dialog) = views(dialog.window!!.decorView).filter { it.id == R.id.videoTitle }.map { it.parent.parent as ViewGroup }
    private fun titleOf(row: ViewGroup) = row.findViewById<TextView>(R.id.videoTitle).text.toString()
    /**
     * The first view in the row described as "Remove"; first throws if there is none.
     */
    private fun removeButton(row: ViewGroup) = views(row).first { it.contentDescription == "Remove" }

    /**
     * Measures and lays out at 1080 by 4000 pixels, so the RecyclerView creates child views
     * without a window.
     */
    private fun layout(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    /**
     * Pops the next started activity intent, or null when none is left.
     */
    private fun started(a: MainActivity) = shadowOf(a).nextStartedActivity

    /**
     * POSTs the id to the fallback path through worker failover and returns the body; !! fails the
     * test if every worker fails.
     */
    private fun fileJson(id: String) = WorkerRouter.fetchTextWithFailover(app, "/0:fallback", "POST", "id=$id")!!.second

    /**
     * Swaps the active network info; only going online calls onAvailable on the registered
     * callbacks, so going offline just changes what the activity reads.
     */
    @Suppress("DEPRECATION")
    private fun setOnline(online: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online
            )
        )
        if (online) shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        idle()
    }

    // ----- one test per job -----

    @Test
    fun splashOpensTheActiveWorkersCatalogueAndTheFirstRunAsksForTheNotificationModeOnce() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash hands off to MainActivity and finishes itself.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Launched with the splash's own intent and without marking the prompt, so this is a first
        // run.
        val main = launch(next, prompted = false).get()
        assertEquals("$base/", loaded(main))
        assertEquals(View.VISIBLE, main.binding.pageLoadingOverlay.visibility)
        client(main).onPageFinished(main.binding.webView, "$base/")
        assertEquals(View.GONE, main.binding.pageLoadingOverlay.visibility)
        // Advances the main looper's clock by 1.3 seconds, so work posted with a delay up to that
        // long runs before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        assertEquals(View.GONE, main.binding.splashOverlay.visibility)

        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        val confirm = dialog.findViewById<Button>(R.id.btnNotifConfirm)!!
        val all = dialog.findViewById<RadioButton>(R.id.radioAllUploads)!!
        val trending = dialog.findViewById<RadioButton>(R.id.radioTrendingOnly)!!
        // Nothing is chosen yet, so there is nothing to confirm.
        assertFalse(confirm.isEnabled)
        // The whole option row is clicked, not the radio button itself.
        dialog.findViewById<View>(R.id.optAllUploads)!!.performClick()
        assertTrue(all.isChecked && confirm.isEnabled)
        // Changing one's mind: the other row takes the check.
        dialog.findViewById<View>(R.id.optTrendingOnly)!!.performClick()
        assertTrue(trending.isChecked)
        assertFalse(all.isChecked)
        confirm.performClick()
        assertFalse(dialog.isShowing)
        // The choice is saved only through confirm, which also closes the dialog.
        assertEquals(NotificationMode.TRENDING, ContentNotificationManager.getMode(app))

        val shown = ShadowDialog.getShownDialogs().size
        // A later launch adds no dialog, because the mode was already chosen once.
        launch(prompted = false)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun eachLaunchStartsOnTheWorkerAfterTheLastOnesAndARecreatedScreenKeepsIt() {
        // After reset the first worker is active, so launches go to worker 2 and then wrap round
        // to worker 1.
        for ((worker, number) in listOf(TestWorkers.second to 2, TestWorkers.first to 1)) {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val controller = launch(shadowOf(splash).nextStartedActivity)
            assertEquals("${worker.baseUrl()}/", loaded(controller.get()))
            assertTrue(controller.get().binding.txtProfileActiveWorker.text.startsWith("Worker $number"))
            // Recreating the activity must reload the same worker, not move to the next one.
            controller.recreate()
            assertEquals("${worker.baseUrl()}/", loaded(controller.get()))
        }
    }

    @Test
    fun tabsLoadTheirPagesRefreshReloadsAndOfflineWaitsForTheConnection() {
        val a = launch().get()
        a.binding.bottomNav.selectedItemId = R.id.nav_anime
        assertEquals("$base/anime", loaded(a))
        a.binding.bottomNav.selectedItemId = R.id.nav_series
        assertEquals("$base/series", loaded(a))
        client(a).onPageFinished(a.binding.webView, "$base/series")
        // The listener is read from the private mListener field, since SwipeRefreshLayout has no
        // public getter for it; calling it acts as a pull.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(a.binding.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        // A refresh reloads the same page and shows the loading overlay again.
        assertEquals(View.VISIBLE, a.binding.pageLoadingOverlay.visibility)
        assertEquals("$base/series", loaded(a))
        // The page can keep a drag of its own from the pull to refresh.
        (shadowOf(a.binding.webView).getJavascriptInterface("RajFlix") as PageSwipeBridge).blockSwipeRefresh()
        assertTrue(a.binding.swipeRefresh.blockInterceptFromWeb)

        setOnline(false)
        // While offline a tab tap shows the no-internet overlay and loads nothing.
        a.binding.bottomNav.selectedItemId = R.id.nav_all
        assertEquals(View.VISIBLE, a.binding.noInternetOverlay.visibility)
        assertEquals("$base/series", loaded(a))
        // Retry while still offline keeps the overlay.
        a.binding.btnRetryConnection.performClick()
        assertEquals(View.VISIBLE, a.binding.noInternetOverlay.visibility)
        setOnline(true)
        assertEquals(View.GONE, a.binding.noInternetOverlay.visibility)
        // Coming back online loads the page of the tab tapped while offline.
        assertEquals("$base/", loaded(a))
    }

    @Test
    fun aVideoLinkPlaysInlineInPlayerActivityOrInAnotherApp() {
        val a = launch().get()
        // Destructuring fails if the page has fewer than two video links.
        val (first, second) = links("$base/", "video")
        choose(a, first, 0)
        assertEquals(View.VISIBLE, a.binding.inlinePlayerContainer.visibility)
        assertEquals(nameOf(first), a.binding.txtInlineTitle.text.toString())
        // Inline play is recorded in playback history under the link's URL.
        assertEquals(first, PlaybackHistoryStore.entries(app).first().url)
        a.binding.btnInlineLock.performClick()
        assertEquals(View.VISIBLE, a.binding.inlineOverlayLock.visibility)
        a.binding.btnInlineUnlockOverlay.performClick()
        assertEquals(View.GONE, a.binding.inlineOverlayLock.visibility)
        a.binding.btnInlineSpeed.performClick()
        // One tap moves the speed from its default to 1.25x.
        assertEquals("1.25x", a.binding.btnInlineSpeed.text.toString())
        a.binding.btnInlineResize.performClick()
        assertEquals("Fill", a.binding.btnInlineResize.text.toString())
        a.binding.inlinePlayerView.findViewById<View>(R.id.btnFullscreen).performClick()
        // The fullscreen button passes the same URL to PlayerActivity and closes the inline
        // player.
        val fullscreen = started(a)
        assertEquals(PlayerActivity::class.java.name, fullscreen.component!!.className)
        assertEquals(first, fullscreen.getStringExtra("video_uri"))
        assertEquals(View.GONE, a.binding.inlinePlayerContainer.visibility)

        choose(a, second, 1)
        val player = started(a)
        assertEquals(second, player.getStringExtra("video_uri"))
        assertEquals(nameOf(second), player.getStringExtra("video_title"))
        // The WebView's user agent is handed over so the player asks the server as the page did.
        assertEquals(a.binding.webView.settings.userAgentString, player.getStringExtra("video_ua"))

        // No other player installed yet: a message instead of an empty list.
        choose(a, second, 2)
        assertEquals("No other video player installed", ShadowToast.getTextOfLatestToast())
        val other = ComponentName("org.example.player", "org.example.player.Play")
        shadowOf(app.packageManager).addActivityIfNotPresent(other)
        shadowOf(app.packageManager).addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataType("video/*")
        })
        choose(a, second, 2)
        val list = latestDialog()
        // The chooser lists just that one app, and picking it starts it with the video's uri as
        // data.
        assertEquals(1, list.listView.adapter.count)
        pick(list, 0)
        val external = started(a)
        assertEquals(other, external.component)
        assertEquals(Uri.parse(second), external.data)
    }

    @Test
    fun aVideoPlayedToItsEndKeepsNoPositionInlineOrInThePlayerScreen() {
        val a = launch().get()
        val link = links("$base/", "video").first()
        // Saved positions live in these preferences under keys that start with "pos_".
        val prefs = app.getSharedPreferences("rajflix_prefs", 0)
        fun playToTheEnd(player: Player) {
            waitFor(state = { player.playbackState }) { player.playbackState == Player.STATE_READY }
            // Seeking to the duration drives the player to STATE_ENDED.
            player.seekTo(player.duration)
            waitFor(state = { player.playbackState }) { player.playbackState == Player.STATE_ENDED }
        }
        choose(a, link, 0)
        playToTheEnd(a.binding.inlinePlayerView.player!!)
        a.binding.btnInlineCloseOrBack.performClick()
        // Closing after the end leaves no saved position.
        assertTrue(prefs.all.keys.none { it.startsWith("pos_") })
        choose(a, link, 1)
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, started(a)).setup()
        playToTheEnd(controller.get().findViewById<PlayerView>(R.id.playerView).player!!)
        // Pausing PlayerActivity after the end also saves none.
        controller.pause()
        assertTrue(prefs.all.keys.none { it.startsWith("pos_") })
    }

    @Test
    fun downloadsFromThePageAreListedFilteredPlayedAndRemoved() {
        // Finished files go to the MediaStore (DownloadsTest's stand-in for it).
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val controller = launch()
        val a = controller.get()
        val (first, second) = links("$base/", "dl")
        // A request to the first link gives the Content-Disposition and content type the download
        // listener is handed.
        val (conn, _) = http(first)
        // Tasks from earlier tests can still be in the list, so only ids added here are checked.
        val before = AppDownloadManager.getTasks().map { it.id }.toSet()
        // The same link tapped twice gives two downloads of their own.
        for (link in listOf(first, first, second)) {
            shadowOf(a.binding.webView).downloadListener.onDownloadStart(link, "ua", conn.getHeaderField("Content-Disposition"), conn.contentType, -1)
            // Choice 3 of the link dialog starts a download.
            pick(latestDialog(), 3)
        }
        val mine = AppDownloadManager.getTasks().filter { it.id !in before }
        assertEquals(3, mine.size)
        // Three downloads, each with its own id, even though two share a link.
        assertEquals(3, mine.map { it.id }.toSet().size)
        assertEquals(nameOf(first), mine.last().fileName)

        // An open_tab extra of "downloads" brings up the download list.
        controller.newIntent(Intent(a, MainActivity::class.java).putExtra("open_tab", "downloads"))
        assertEquals(View.VISIBLE, a.binding.downloadManagerContainer.visibility)
        waitFor(30_000, { mine.map { it.status to it.errorMessage } }) { mine.all { it.status == DownloadStatus.COMPLETED } }
        idle()
        val rv = layout(a.binding.rvDownloads)
        // With no filter the list shows every task, including ones from earlier tests.
        assertEquals(AppDownloadManager.getTasks().size, rv.adapter!!.itemCount)
        a.binding.btnFilterFailed.performClick()
        // The Failed filter shows only FAILED tasks.
        assertEquals(AppDownloadManager.getTasks().count { it.status == DownloadStatus.FAILED }, rv.adapter!!.itemCount)
        a.binding.btnFilterDone.performClick()
        layout(rv)
        // The row is found by title, since the order of rows is not relied on.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.dlTitle).text == mine[0].fileName }
        row.findViewById<Button>(R.id.btnDlAction).performClick()
        val play = started(a)
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // The action of a completed row plays the file from its local uri.
        assertEquals(mine[0].localUri.toString(), play.getStringExtra("video_uri"))
        // The finished file plays from its local uri: PlayerActivity's player reads both audio tracks.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, play).setup().get()
        // The label counts the audio tracks the player found in the saved file.
        waitFor { player.findViewById<TextView>(R.id.txtAudioLabel).text == "Audio (2)" }
        // Cancel on a completed row removes the task from the list.
        row.findViewById<Button>(R.id.btnDlCancel).performClick()
        idle()
        assertFalse(AppDownloadManager.getTasks().any { it.id == mine[0].id })

        a.binding.btnClearCompleted.performClick()
        idle()
        // Clear completed leaves no COMPLETED task, so the empty view appears.
        assertTrue(AppDownloadManager.getTasks().none { it.status == DownloadStatus.COMPLETED })
        assertEquals(View.VISIBLE, a.binding.txtEmptyDownloads.visibility)
    }

    @Test
    fun theWatchlistPageListsOpensAndRemovesTitles() {
        val ids = listOf("mv-some-1080", "an-paper-1080")
        // The first id is added twice to check that duplicates are listed once.
        for (id in ids + ids.first()) {
            val json = fileJson(id)
            // An Entry built from the file JSON's name, with the JSON itself kept for opening
            // details later.
            UserMediaStore.addToWatchlist(app, UserMediaStore.Entry(JSONObject(json).getString("name"), "", null, 0.0, emptyList(), "", "", json, 0L))
        }
        val a = launch().get()
        a.binding.bottomNav.selectedItemId = R.id.nav_profile
        // Added twice, listed once.
        assertEquals("2 titles", a.binding.txtProfileWatchlistCount.text.toString())
        a.binding.optProfileWatchlist.performClick()
        assertEquals(View.VISIBLE, a.binding.watchlistContainer.visibility)
        val rv = layout(a.binding.rvWatchlist)
        // Two rows for three adds.
        assertEquals(2, rv.childCount)
        rv.getChildAt(0).performClick()
        val details = started(a)
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        // The first row opens the details of the first title added.
        assertEquals("mv-some-1080", JSONObject(details.getStringExtra(DetailsActivity.EXTRA_FILE_JSON)!!).getString("id"))

        // A row's first Button removes it, and the count switches to the singular "1 title".
        views(rv.getChildAt(0)).first { it is Button }.performClick()
        assertEquals("1 title", a.binding.txtWatchlistCount.text.toString())
        // The list is laid out again so the remaining row is child 0.
        views(layout(rv).getChildAt(0)).first { it is Button }.performClick()
        assertEquals(View.VISIBLE, a.binding.txtEmptyWatchlist.visibility)
        // Back closes the watchlist panel.
        a.onBackPressed()
        assertEquals(View.GONE, a.binding.watchlistContainer.visibility)
    }

    @Test
    fun theHistoryPopupPlaysRemovesAndClearsWhatWasPlayed() {
        val controller = launch()
        val a = controller.get()
        val (first, second) = links("$base/anime", "video")
        // Two inline plays from the anime page are recorded in playback history.
        choose(a, first, 0)
        choose(a, second, 0)
        a.binding.btnInlineCloseOrBack.performClick()
        // Not a web address: never listed.
        PlaybackHistoryStore.record(app, "local", "Local file", "file:///sdcard/clip.mkv")

        a.binding.btnHistoryPopup.performClick()
        val popup = latestDialog()
        // Newest first: the second link played sits above the first.
        assertEquals(listOf(nameOf(second), nameOf(first)), rows(popup).map(::titleOf))
        removeButton(rows(popup)[0]).performClick()
        // Removing the top row leaves only the first link in the store.
        assertEquals(listOf(first), PlaybackHistoryStore.entries(app).map { it.url })
        rows(popup)[0].performClick()
        // Tapping a row closes the popup and starts the player with that row's URL.
        assertFalse(popup.isShowing)
        assertEquals(first, started(a).getStringExtra("video_uri"))

        // The details screen's history button comes back here with open_tab=history.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("open_tab", "history"))
        // A history open_tab first asks before clearing; the positive button confirms.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Playback history cleared", ShadowToast.getTextOfLatestToast())
        assertTrue(PlaybackHistoryStore.entries(app).isEmpty())
    }

    @Test
    fun recentlyViewedEntriesReopenTheirDetails() {
        // Recorded in this order and listed newest first, so dh-s01e01 is row 0.
        for (id in listOf("mv-another-1080", "dh-s01e01")) {
            RecentlyViewedStore.record(app, id, JSONObject(fileJson(id)).getString("name"), fileJson(id), "")
        }
        // An entry without its file object cannot be reopened, so it is not listed.
        RecentlyViewedStore.record(app, "broken", "Broken", "", "")
        val a = launch().get()
        a.binding.btnHistoryPopup.performClick()
        val popup = latestDialog()
        val rows = rows(popup)
        assertEquals(2, rows.size)
        // startsWith, since the listed name can run past this prefix.
        assertTrue(titleOf(rows[0]).startsWith("Dark.Hollow.S01E01"))
        rows[1].performClick()
        val details = started(a)
        assertEquals("mv-another-1080", JSONObject(details.getStringExtra(DetailsActivity.EXTRA_FILE_JSON)!!).getString("id"))

        a.binding.btnHistoryPopup.performClick()
        // Removing the top row removes dh-s01e01 from the store.
        removeButton(rows(latestDialog())[0]).performClick()
        assertEquals(listOf("mv-another-1080"), RecentlyViewedStore.entries(app).map { it.id })
    }

    @Test
    fun theProfileShowsSettingsTheActiveWorkerAndTheVersion() {
        val a = launch().get()
        a.binding.bottomNav.selectedItemId = R.id.nav_profile
        assertEquals(View.VISIBLE, a.binding.profileContainer.visibility)
        // The profile panel replaces the pull-to-refresh web area.
        assertEquals(View.GONE, a.binding.swipeRefresh.visibility)
        assertTrue(a.binding.txtProfileVersionBadge.text.contains(BuildConfig.VERSION_NAME))
        assertTrue(a.binding.txtProfileUpdateStatus.text.contains("Up to date"))
        // After reset the launch is on worker 2.
        assertTrue(a.binding.txtProfileActiveWorker.text.startsWith("Worker 2"))
        assertEquals("Off", a.binding.txtProfileNotifStatusPage.text.toString())

        a.binding.optProfileNotificationPage.performClick()
        latestDialog().findViewById<View>(R.id.optAllUploads)!!.performClick()
        latestDialog().findViewById<View>(R.id.btnNotifConfirm)!!.performClick()
        // Confirming All uploads updates the status row at once.
        assertEquals("All uploads", a.binding.txtProfileNotifStatusPage.text.toString())
        a.binding.optProfileNotificationPage.performClick()
        // The disable button sets the mode to NONE and the row back to Off.
        latestDialog().findViewById<View>(R.id.btnNotifDisable)!!.performClick()
        assertEquals("Off", a.binding.txtProfileNotifStatusPage.text.toString())
        assertEquals(NotificationMode.NONE, ContentNotificationManager.getMode(app))

        a.binding.optProfileAppUpdatePage.performClick()
        // With no newer version the update check only shows a toast.
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast())
        a.binding.optProfileBatteryPage.performClick()
        val battery = latestDialog()
        assertTrue(battery.isShowing)
        battery.findViewById<View>(R.id.btnBatteryBack)!!.performClick()
        assertFalse(battery.isShowing)

        // A forced rotation moves to worker 1; reselecting the profile shows it.
        WorkerRouter.rotateWorker(app, force = true)
        a.binding.bottomNav.selectedItemId = R.id.nav_profile
        assertTrue(a.binding.txtProfileActiveWorker.text.startsWith("Worker 1"))
    }

    @Test
    fun theBatteryBannerShowsWhileNotExemptAndAllowOpensTheSystemScreen() {
        // Without a settings screen to open, no banner is offered.
        val controller = launch()
        val a = controller.get()
        assertEquals(View.GONE, a.binding.batteryOptBanner.visibility)
        val request = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${app.packageName}"))
        // Makes the system battery-exemption intent resolvable, so the app has a screen to open.
        shadowOf(app.packageManager).addResolveInfoForIntent(request, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.settings"; name = "Battery" }
            isDefault = true
        })
        // The banner is re-checked on resume, so a pause and resume picks up the new state.
        controller.pause().resume()
        assertEquals(View.VISIBLE, a.binding.batteryOptBanner.visibility)
        a.binding.btnAllowBatteryOpt.performClick()
        val opened = started(a)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, opened.action)
        // The request names this package in a package: uri.
        assertEquals("package:${app.packageName}", opened.dataString)

        a.binding.optProfileBatteryPage.performClick()
        latestDialog().findViewById<View>(R.id.btnBatteryAllow)!!.performClick()
        // The battery page's Allow button opens the same system screen.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started(a).action)

        // Once exempt, resume hides the banner and the profile says Unrestricted.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        controller.pause().resume()
        assertEquals(View.GONE, a.binding.batteryOptBanner.visibility)
        assertEquals("Unrestricted", a.binding.txtProfileBatteryStatusPage.text.toString())
    }

    // ----- rules -----

    @Test
    fun aPageAtItsWorkerLimitMovesToTheNextWorkerOnceAndSubResourcesDoNot() {
        val a = launch().get()
        a.binding.bottomNav.selectedItemId = R.id.nav_anime
        // The worker at index 1 now answers its pages with the plan-limit response.
        TestWorkers.second.setPlanLimit(true)
        val (conn, body) = http("$base/anime")
        // The response carries the real status and body of the limited page.
        val response = WebResourceResponse("text/html", "utf-8", conn.responseCode, "Limited", emptyMap(), body.byteInputStream())
        // An error on a sub-resource leaves the page where it is.
        client(a).onReceivedHttpError(a.binding.webView, request("$base/poster.png", mainFrame = false), response)
        assertEquals("$base/anime", loaded(a))
        client(a).onReceivedHttpError(a.binding.webView, request("$base/anime"), response)
        val other = TestWorkers.first.baseUrl()
        // A main-frame error reloads the same path on the other worker and makes index 0 active.
        assertEquals("$other/anime", loaded(a))
        assertEquals(0, WorkerRouter.getActiveIndex(app))
        // A second failure of the same load stays put instead of bouncing between workers.
        client(a).onReceivedHttpError(a.binding.webView, request("$other/anime"), response)
        assertEquals("$other/anime", loaded(a))
        assertEquals(0, WorkerRouter.getActiveIndex(app))
    }

    @Test
    fun detailsLinksAndUploadNotificationsOpenTheFilesDetails() {
        val a = launch().get()
        val link = links("$base/series", "details").first()
        assertTrue(client(a).shouldOverrideUrlLoading(a.binding.webView, request(link)))
        // A details link opens DetailsActivity with the link's id query parameter.
        assertEquals(Uri.parse(link).getQueryParameter("id"), started(a).getStringExtra(DetailsActivity.EXTRA_FILE_ID))
        // Ordinary page links stay in the WebView; so does a download link, for the download listener.
        assertFalse(client(a).shouldOverrideUrlLoading(a.binding.webView, request("$base/anime")))
        assertFalse(client(a).shouldOverrideUrlLoading(a.binding.webView, request(links("$base/", "dl").first())))

        // The extras an upload notification opens MainActivity with.
        val upload = Intent(app, MainActivity::class.java).putExtra("open_file_id", "bd-s01e02")
            .putExtra("rawName", "Blade.of.Dawn.S01E02.1080p.WEB-DL.Japanese.English.AAC.mkv")
        val bc = launch(upload)
        val b = bc.get()
        assertEquals("bd-s01e02", started(b).getStringExtra(DetailsActivity.EXTRA_FILE_ID))
        // Opening a file also records its id in the seen list of the notification preferences.
        assertTrue(app.getSharedPreferences("rajflix_notif_prefs", 0).getString("seen_file_ids_json", "")!!.contains("bd-s01e02"))
        // A new intent to the running activity opens the details of the next file.
        bc.newIntent(Intent(upload).putExtra("open_file_id", "bd-s01e03"))
        assertEquals("bd-s01e03", started(b).getStringExtra(DetailsActivity.EXTRA_FILE_ID))
    }

    @Test
    fun theInlinePlayerRetriesOnceThenReportsTheError() {
        val a = launch().get()
        // A page is not a video: the player fails, retries once, then says so.
        shadowOf(a.binding.webView).downloadListener.onDownloadStart("$base/series", "ua", null, "text/html", -1)
        pick(latestDialog(), 0)
        // isInlineRecovering turns true while the one retry runs.
        waitFor { a.isInlineRecovering }
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Playback error") == true }
        // After the error the inline player stays open instead of closing.
        assertNotEquals(View.GONE, a.binding.inlinePlayerContainer.visibility)
        // Closed at the end so the inline player does not keep running.
        a.binding.btnInlineCloseOrBack.performClick()
    }
}
