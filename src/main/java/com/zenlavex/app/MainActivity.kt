/*
 * The main screen: a WebView catalogue served by the active worker, an inline ExoPlayer, the
 * Downloads list, a history pop-up and the Profile tab, plus the settings dialogs that this screen
 * and the details screen share. Catalogue links are caught by CatalogueClient or the WebView's
 * download listener and go to showPlayChoice, which plays inline, opens PlayerActivity, hands the
 * link to another app or starts a download. pageUrl and pageRotated are shared by loadPage,
 * rotatePage and the client callbacks, so that each page load moves to the next worker at most
 * once. Playback positions live in shared preferences under "pos_" plus the title's hash, written
 * by saveInlinePosition and read by playInline. onCreate must inflate binding before any setup
 * call, and onDestroy undoes what the setup calls registered.
 */
package com.zenlavex.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenlavex.app.databinding.ActivityMainBinding
import com.zenlavex.app.databinding.CustomInlinePlayerControlsBinding
import com.zenlavex.app.databinding.DialogBatteryOptimizationBinding
import com.zenlavex.app.databinding.DialogNotificationSetupBinding
import com.zenlavex.app.databinding.DialogProfileOptionsBinding
import com.zenlavex.app.databinding.ItemVideoBinding
import java.util.concurrent.atomic.AtomicReference

/**
 * The main screen: the active worker's catalogue pages, the inline player, the Downloads tab,
 * the history pop-up and the Profile tab.
 */
class MainActivity : AppCompatActivity() {

    /** An installed app that can open a video link, listed by MediaPlayerOptionAdapter. */
    data class PlayerOption(val label: String, val icon: Drawable?, val component: ComponentName)

    /** A video the user chose to play or download, with what the worker needs to serve it. */
    private data class Video(val url: String, val title: String, val cookies: String, val userAgent: String)

    /**
     * Readable from outside the class but assigned only in onCreate, before any setup method or
     * listener reads a view.
     */
    lateinit var binding: ActivityMainBinding
        private set

    /** Set while the inline player re-prepares after an error, so a second error stops there. */
    var isInlineRecovering = false

    /**
     * Bound to the main looper, so the network callback's system thread and the delayed splash
     * hide both reach views on the UI thread. onDestroy removes every pending callback.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * The last catalogue tab picked (All, Anime or Series). It starts on All for the first load,
     * and Downloads and Profile never overwrite it.
     */
    private var catalogueTab = R.id.nav_all
    /** The page the catalogue shows or waits to show; refresh, Retry and a returning connection load it. */
    private var pageUrl = ""
    /** One worker rotation per page load, so two limited workers do not bounce the page forever. */
    private var pageRotated = false
    /**
     * Kept so that onDestroy can unregister the callback setupCatalogue registered. It stays null
     * if registration never happened.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * The row's first button goes to onDownloadPrimary, and its cancel action cancels the task by
     * id.
     */
    private val downloadAdapter = DownloadAdapter(::onDownloadPrimary) { AppDownloadManager.cancelDownload(this, it.id) }
    /**
     * Held in a field so the same function instance passed to addListener in setupDownloads is the
     * one onDestroy removes.
     */
    private val downloadsListener: () -> Unit = { renderDownloads() }
    /**
     * Lazy because binding is not set when the activity is constructed. Each filter button maps to
     * the statuses it shows; Active, for example, shows DOWNLOADING and PAUSED tasks. The keys
     * also serve as the full set of filter buttons.
     */
    private val downloadFilters by lazy {
        mapOf(
            binding.btnFilterAll to DownloadStatus.values().toSet(),
            binding.btnFilterActive to setOf(DownloadStatus.DOWNLOADING, DownloadStatus.PAUSED),
            binding.btnFilterDone to setOf(DownloadStatus.COMPLETED),
            binding.btnFilterFailed to setOf(DownloadStatus.FAILED),
            binding.btnFilterCancelled to setOf(DownloadStatus.CANCELLED)
        )
    }
    /**
     * The selected filter button. It is set to All in setupDownloads before any render, and it is
     * only ever assigned a key of downloadFilters, so getValue in renderDownloads finds it.
     */
    private lateinit var downloadFilter: Button
    /**
     * Removing an entry deletes it by name and re-renders, so the list and both count labels
     * update together.
     */
    private val watchlistAdapter = WatchlistAdapter(WatchlistEntryOpener(this)) { entry ->
        UserMediaStore.removeFromWatchlist(this, entry.name)
        renderWatchlist()
    }

    /**
     * Non-null exactly while the inline player is open. onBackPressed and closeInlinePlayer use it
     * to tell whether there is anything to close.
     */
    private var inlinePlayer: ExoPlayer? = null
    private var inlineVideo: Video? = null
    /**
     * While true, the controller is disabled and the swipe gestures ignore input, because the
     * gesture setup asks this flag on every gesture.
     */
    private var inlineLocked = false
    /**
     * An index into PlayerHelper.SPEEDS that starts at 1 and outlives each video, so playInline
     * applies the last chosen speed to every new player.
     */
    private var inlineSpeedIndex = 1
    /**
     * An index into PlayerHelper.RESIZE_MODES. It starts at 0, and only the Resize button advances
     * it.
     */
    private var inlineResizeIndex = 0
    private var inlinePinch: FullscreenPinchZoomController? = null
    /**
     * A single Runnable instance, handed to both the seek path and the pinch controller, so the
     * same callback is posted on uiHandler by either of them.
     */
    private val hideInlineHud = Runnable { binding.txtInlineDoubleTapHud.visibility = View.GONE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs before setupDownloads, which registers the downloads listener and can render the
        // task list.
        AppDownloadManager.init(this)
        setupCatalogue()
        setupInlinePlayer()
        setupDownloads()
        setupProfile()
        binding.btnHistoryPopup.setOnClickListener { showHistoryPopup() }
        binding.btnAllowBatteryOpt.setOnClickListener { SettingsDialogs.openBatterySettings(this) }
        // Hides the splash after 1.2 s whether or not the page has loaded. If the activity is
        // destroyed first, onDestroy's removeCallbacksAndMessages drops it.
        uiHandler.postDelayed({ binding.splashOverlay.visibility = View.GONE }, 1200L)
        // A fresh launch starts a session, which moves to the next worker; a recreated screen keeps its worker.
        if (savedInstanceState == null) WorkerRouter.initSessionWorker(this)
        // catalogueTab is still nav_all here, so the first page is the active worker's base URL
        // plus "/".
        loadPage(tabUrl(catalogueTab))
        // Shown until the user has been prompted once. showNotificationSetup makes the dialog
        // non-cancelable in that case, so a mode must be chosen.
        if (!ContentNotificationManager.hasPromptedUser(this)) SettingsDialogs.showNotificationSetup(this, ::onNotificationModeApplied)
        // A recreated activity must not open the notification's details screen a second time.
        if (savedInstanceState == null) handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so a later getIntent returns this one and not the launch
        // intent.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // A missing or blank id skips this block. The notification is marked seen before the
        // details screen opens.
        intent.getStringExtra("open_file_id")?.takeIf { it.isNotBlank() }?.let { id ->
            ContentNotificationManager.markSeenFromPushIntent(this, id, intent.getStringExtra("rawName"), intent.getStringExtra("title"))
            openDetails(fileId = id)
        }
        // The download notification and the details screen's bottom nav name a tab, or the history.
        val tab = intent.getStringExtra("open_tab").orEmpty()
        // "history" has no entry in the map below, so it opens the pop-up and leaves the selected
        // tab unchanged.
        if (tab == "history") showHistoryPopup()
        // An empty or unknown tab maps to null and changes nothing. Profile has no key here, so an
        // intent cannot select it.
        val navId = mapOf(
            "all" to R.id.nav_all, "anime" to R.id.nav_anime, "series" to R.id.nav_series,
            "downloads" to R.id.nav_downloads
        )[tab]
        // Setting selectedItemId runs the item-selected listener, and so showTab. Skipping the tab
        // already selected avoids reloading its page.
        if (navId != null && navId != binding.bottomNav.selectedItemId) binding.bottomNav.selectedItemId = navId
    }

    override fun onResume() {
        super.onResume()
        // The battery setting and the watchlist can change on other screens.
        renderProfile()
        // While the main screen is in front, uploads are polled fast and checked at once.
        ContentNotificationManager.startRealtimeLoop(this, foreground = true)
        ContentNotificationManager.checkNowAsync(this)
    }

    override fun onPause() {
        super.onPause()
        ContentNotificationManager.startRealtimeLoop(this, foreground = false)
        // Saved before the pause, so leaving the screen keeps the viewer's spot even if the
        // process is later killed.
        saveInlinePosition()
        inlinePlayer?.pause()
    }

    override fun onDestroy() {
        // Cleared first, so a posted splash hide or network reload cannot touch views after the
        // WebView is destroyed.
        uiHandler.removeCallbacksAndMessages(null)
        AppDownloadManager.removeListener(downloadsListener)
        networkCallback?.let { connectivity().unregisterNetworkCallback(it) }
        // Saves the position and releases the player before the WebView and the activity go away.
        closeInlinePlayer()
        binding.webView.destroy()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Order matters: an open player closes first, then the watchlist overlay, then the WebView
        // steps back through its history, but only while the catalogue is visible. Only after all
        // of these does the activity itself go back.
        when {
            inlinePlayer != null -> closeInlinePlayer()
            binding.watchlistContainer.visibility == View.VISIBLE -> binding.watchlistContainer.visibility = View.GONE
            binding.swipeRefresh.visibility == View.VISIBLE && binding.webView.canGoBack() -> binding.webView.goBack()
            else -> super.onBackPressed()
        }
    }

    // ===== Catalogue =====

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupCatalogue() {
        // JavaScript is required for the catalogue page and for the bridge object added below.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        CookieManager.getInstance().setAcceptCookie(true)
        binding.webView.webViewClient = CatalogueClient()
        // Exposes blockSwipeRefresh to page script, letting the page stop the pull-to-refresh from
        // taking over its own drags.
        binding.webView.addJavascriptInterface(PageSwipeBridge(binding.swipeRefresh), "RajFlix")
        // The page's download links answer as attachments, so they arrive here instead of loading.
        binding.webView.setDownloadListener { url, _, contentDisposition, mimeType, _ ->
            showPlayChoice(url, URLUtil.guessFileName(url, contentDisposition, mimeType))
        }
        // Refresh and Retry both reload pageUrl, which onPageStarted keeps pointed at the page the
        // WebView is actually showing, including pages reached through links.
        binding.swipeRefresh.setOnRefreshListener { loadPage(pageUrl) }
        binding.btnRetryConnection.setOnClickListener { loadPage(pageUrl) }
        binding.bottomNav.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // A new network triggers a reload only while the offline overlay is up, so a network
        // switch during normal browsing leaves the page alone.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Called on a system thread; a returning connection reloads the page the overlay hid.
                uiHandler.post { if (binding.noInternetOverlay.visibility == View.VISIBLE) loadPage(pageUrl) }
            }
        }
        // Matches any network with internet capability. onDestroy unregisters it through
        // networkCallback.
        connectivity().registerNetworkCallback(NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback)
        networkCallback = callback
    }

    private fun connectivity() = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    private fun isOnline() = connectivity().activeNetworkInfo?.isConnected == true

    /**
     * The worker base is read on every call, so after a rotation each tab follows the new worker.
     * For base B, Anime gives B + "/anime", and any other id gives B + "/".
     */
    private fun tabUrl(tab: Int) = WorkerRouter.getBaseUrl(this) + when (tab) {
        R.id.nav_anime -> "/anime"
        R.id.nav_series -> "/series"
        else -> "/"
    }

    private fun loadPage(url: String) {
        // Stored even when offline, so Retry and a returning connection know which page to load.
        pageUrl = url
        val online = isOnline()
        // The two overlays are opposites: offline shows the no-internet overlay, and online shows
        // the loading overlay until onPageFinished.
        binding.noInternetOverlay.visibility = if (online) View.GONE else View.VISIBLE
        binding.pageLoadingOverlay.visibility = if (online) View.VISIBLE else View.GONE
        if (!online) {
            // No load will start, so nothing else would stop the pull-to-refresh spinner.
            binding.swipeRefresh.isRefreshing = false
            return
        }
        // Each real load gets a fresh rotation allowance. The rewritten URL then reaches
        // onPageStarted, which adopts it as pageUrl.
        pageRotated = false
        binding.webView.loadUrl(WorkerRouter.rewriteUrlToActiveWorker(this, url))
    }

    /**
     * Moves the page to the next worker, unless another call has already moved away from the
     * worker that failed.
     */
    private fun rotatePage(failedUrl: String) {
        // A single failure can reach this method from both onReceivedHttpError and onPageFinished,
        // and only the first call rotates. If the reload fails as well, no further rotation
        // happens until the next loadPage or link.
        if (pageRotated) return
        pageRotated = true
        // The worker advances only if the failed URL belongs to the current worker. A URL from
        // another base is just rewritten onto the current one.
        if (failedUrl.startsWith(WorkerRouter.getBaseUrl(this))) WorkerRouter.rotateWorker(this, force = true)
        // pageUrl is set to the exact URL being loaded. When onPageStarted sees it, url equals
        // pageUrl, so pageRotated stays true for the reload.
        pageUrl = WorkerRouter.rewriteUrlToActiveWorker(this, failedUrl)
        binding.webView.loadUrl(pageUrl)
    }

    private fun showTab(tab: Int) {
        // Every tab other than Downloads and Profile is a catalogue tab, which shows the WebView
        // and reloads its page.
        val catalogue = tab != R.id.nav_downloads && tab != R.id.nav_profile
        binding.swipeRefresh.visibility = if (catalogue) View.VISIBLE else View.GONE
        binding.downloadManagerContainer.visibility = if (tab == R.id.nav_downloads) View.VISIBLE else View.GONE
        binding.profileContainer.visibility = if (tab == R.id.nav_profile) View.VISIBLE else View.GONE
        // The watchlist overlay belongs to Profile, so any tab switch closes it.
        binding.watchlistContainer.visibility = View.GONE
        if (catalogue) {
            catalogueTab = tab
            loadPage(tabUrl(tab))
            return
        }
        // Clears the catalogue overlays so that an offline or loading overlay does not cover
        // Downloads or Profile.
        binding.noInternetOverlay.visibility = View.GONE
        binding.pageLoadingOverlay.visibility = View.GONE
        if (tab == R.id.nav_downloads) renderDownloads() else renderProfile()
    }

    private inner class CatalogueClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            // Returning true consumes the navigation, so the WebView does not load it.
            return when {
                uri.scheme == "rajflix" && uri.host == "details" -> {
                    // The app's own scheme with host details opens DetailsActivity. A link without
                    // an id is still consumed and does nothing.
                    uri.getQueryParameter("id")?.let { openDetails(fileId = it) }
                    true
                }
                // A stream link ({base}/download/<id>/<name>) plays; its ?dl=1 twin goes on to the
                // download listener.
                uri.path.orEmpty().startsWith("/download/") && uri.getQueryParameter("dl") == null -> {
                    // The title is the last path segment: /download/42/Movie.mkv plays as
                    // "Movie.mkv".
                    showPlayChoice(uri.toString(), uri.lastPathSegment.orEmpty())
                    true
                }
                else -> false
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // A page the catalogue links to gets its own one rotation; the rotated reload keeps its.
            if (url != pageUrl) {
                pageUrl = url
                pageRotated = false
            }
            // Shown for every page start, including in-page navigations. onPageFinished hides it.
            binding.pageLoadingOverlay.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            binding.pageLoadingOverlay.visibility = View.GONE
            // Also ends a pull-to-refresh started by the swipe listener.
            binding.swipeRefresh.isRefreshing = false
            // A limit page can come back as 200; its title carries the worker's error text.
            if (WorkerRouter.isPlanLimitBody(view.title)) rotatePage(url)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            // Only main-frame errors count, so a failing image or script never moves the page to
            // another worker. WorkerRouter decides which status codes mean a limit.
            if (request.isForMainFrame && WorkerRouter.isPlanLimitStatusCode(errorResponse.statusCode)) rotatePage(request.url.toString())
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (!request.isForMainFrame) return
            // Offline shows the overlay; online, the worker itself is unreachable.
            if (isOnline()) rotatePage(request.url.toString()) else loadPage(request.url.toString())
        }
    }

    // ===== Choosing how to play =====

    private fun showPlayChoice(url: String, name: String) {
        // Cookies and the user agent are captured from the WebView now, so the player, other apps
        // and the downloader can request the link with the same session. getCookie returning null
        // becomes an empty string.
        val video = Video(url, name, CookieManager.getInstance().getCookie(url).orEmpty(), binding.webView.settings.userAgentString.orEmpty())
        AlertDialog.Builder(this)
            .setTitle(name)
            .setItems(arrayOf("Play here", "Play fullscreen", "Play in another app", "Download")) { _, which ->
                when (which) {
                    // The indexes follow the order of the items array: 0 plays inline, 1 plays
                    // fullscreen, 2 opens another app, and anything else downloads.
                    0 -> playInline(video)
                    1 -> openPlayer(video)
                    2 -> showOtherPlayers(video)
                    else -> startPageDownload(video)
                }
            }
            .show()
    }

    private fun openPlayer(video: Video) {
        // Passes the URL, title, cookies and user agent as extras. Local files from Downloads send
        // empty cookies and user agent.
        startActivity(
            Intent(this, PlayerActivity::class.java)
                .putExtra("video_uri", video.url)
                .putExtra("video_title", video.title)
                .putExtra("video_cookies", video.cookies)
                .putExtra("video_ua", video.userAgent)
        )
    }

    private fun showOtherPlayers(video: Video) {
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(video.url), "video/*")
        val options = packageManager.queryIntentActivities(view, 0)
            .filter { it.activityInfo.packageName != packageName }
            .map { PlayerOption(it.loadLabel(packageManager).toString(), it.loadIcon(packageManager), ComponentName(it.activityInfo.packageName, it.activityInfo.name)) }
        if (options.isEmpty()) {
            Toast.makeText(this, "No other video player installed", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("Play with")
            .setAdapter(MediaPlayerOptionAdapter(this, options)) { _, which ->
                PlaybackHistoryStore.record(this, "pos_" + video.title.hashCode(), video.title, video.url, video.cookies, video.userAgent)
                // Intent(view) copies the action, data and type, and setComponent targets the
                // chosen activity directly so no system chooser appears.
                startActivity(Intent(view).setComponent(options[which].component).putExtra(Intent.EXTRA_TITLE, video.title))
            }
            .show()
    }

    private fun startPageDownload(video: Video) {
        AppDownloadManager.startDownload(this, video.url, video.title, video.cookies, video.userAgent)
        Toast.makeText(this, "Downloading ${video.title}", Toast.LENGTH_SHORT).show()
        val target = binding.bottomNav.findViewById<View>(R.id.nav_downloads)
        val badge = TextView(this).apply {
            text = "⬇"
            textSize = 18f
            setTextColor(Color.WHITE)
            setBackgroundResource(R.drawable.bg_player_pill_accent)
        }
        // The badge is added on top of the whole screen and is handed to DownloadFlyEndListener
        // when the animation ends.
        binding.root.addView(badge, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        // The starting point is the centre of the root view, in the root's own coordinates.
        badge.x = binding.root.width / 2f
        badge.y = binding.root.height / 2f
        // Flies from the middle of the screen to the Downloads tab, which pulses when it lands.
        val to = IntArray(2).also { target?.getLocationInWindow(it) }
        val from = IntArray(2).also { binding.root.getLocationInWindow(it) }
        // Subtracting the root's window position turns window coordinates into the badge's parent
        // coordinates. For example, a tab at window x=600 with width 120 over a root at x=0 gives
        // a target x of 660, and the target y is the tab's top edge.
        badge.animate()
            .x((to[0] - from[0]).toFloat() + (target?.width ?: 0) / 2f)
            .y((to[1] - from[1]).toFloat())
            .scaleX(0.6f).scaleY(0.6f)
            .setDuration(650L)
            .setListener(DownloadFlyEndListener(binding.root, badge, target))
            .start()
    }

    /**
     * Every argument is optional. Callers pass an id (a notification or a catalogue link), json
     * with id and poster (recently viewed), or json with poster (watchlist).
     */
    private fun openDetails(fileJson: String? = null, fileId: String? = null, poster: String? = null) {
        startActivity(
            Intent(this, DetailsActivity::class.java)
                .putExtra(DetailsActivity.EXTRA_FILE_JSON, fileJson)
                .putExtra(DetailsActivity.EXTRA_FILE_ID, fileId)
                .putExtra(DetailsActivity.EXTRA_POSTER, poster)
        )
    }

    // ===== Inline player =====

    private fun setupInlinePlayer() {
        // The custom buttons are bound from the controller view inside the PlayerView, found by
        // media3's exo_controller id, so the controller layout must contain them.
        val controls = CustomInlinePlayerControlsBinding.bind(binding.inlinePlayerView.findViewById(androidx.media3.ui.R.id.exo_controller))
        controls.btnRewind10.setOnClickListener { seekInline(-10L) }
        controls.btnForward10.setOnClickListener { seekInline(10L) }
        controls.btnFullscreen.setOnClickListener {
            // PlayerActivity picks up the position saved under the same key when the player closes.
            val video = inlineVideo ?: return@setOnClickListener
            // Closing first saves the position under the video's key, so the fullscreen player can
            // resume there.
            closeInlinePlayer()
            openPlayer(video)
        }
        binding.btnInlineCloseOrBack.setOnClickListener { closeInlinePlayer() }
        binding.btnInlineLock.setOnClickListener { setInlineLocked(true) }
        binding.btnInlineUnlockOverlay.setOnClickListener { setInlineLocked(false) }
        binding.btnInlineResize.setOnClickListener {
            // Resets any pinch zoom so that it does not stack on the new resize mode.
            inlinePinch?.reset()
            // Cycles through the modes. With three modes, for example, the index goes 0, 1, 2 and
            // then back to 0.
            inlineResizeIndex = (inlineResizeIndex + 1) % PlayerHelper.RESIZE_MODES.size
            val (mode, label) = PlayerHelper.RESIZE_MODES[inlineResizeIndex]
            binding.inlinePlayerView.resizeMode = mode
            binding.btnInlineResize.text = label
        }
        binding.btnInlineSpeed.setOnClickListener {
            inlineSpeedIndex = (inlineSpeedIndex + 1) % PlayerHelper.SPEEDS.size
            val speed = PlayerHelper.SPEEDS[inlineSpeedIndex]
            // Applies to the open player, if any. The index is kept, so later videos start at this
            // speed.
            inlinePlayer?.playbackParameters = PlaybackParameters(speed)
            binding.btnInlineSpeed.text = "${speed}x"
        }
        binding.btnInlineAudioTrack.setOnClickListener { PlayerHelper.showAudioTrackDialog(this, inlinePlayer, ResetInlineRecoveryAction(this)) }
        binding.btnInlineSubtitle.setOnClickListener { PlayerHelper.showSubtitleDialog(this, inlinePlayer, SubtitleLabelUpdater(this)) }
        // Mirrors the controller onto the top controls. While locked it does nothing, so those
        // controls stay hidden.
        binding.inlinePlayerView.setControllerVisibilityListener(
            PlayerView.ControllerVisibilityListener { visibility -> if (!inlineLocked) binding.inlineTopControls.visibility = visibility }
        )
        setupInlineGestures()
    }

    private fun seekInline(seconds: Long) {
        // Used by the ±10 s buttons and by the swipe gestures. Showing the controller afterwards
        // lets the user see the new position.
        PlayerHelper.seekBySeconds(inlinePlayer, seconds, binding.txtInlineDoubleTapHud, uiHandler, hideInlineHud)
        binding.inlinePlayerView.showController()
    }

    private fun setupInlineGestures() {
        val pinch = FullscreenPinchZoomController(this, binding.inlinePlayerView, binding.txtInlineDoubleTapHud, uiHandler, hideInlineHud)
        inlinePinch = pinch
        // The lock check is a lambda read on each gesture, so locking and unlocking take effect
        // without setting the gestures up again.
        setupPlayerSwipeGestures(this, binding.inlinePlayerView, pinch, binding.inlineGestureHudCard, binding.imgInlineGestureHud,
            binding.txtInlineGestureHud, binding.progressInlineGestureHud, { !inlineLocked }, ::seekInline)
    }

    private fun playInline(video: Video) {
        // Releases any current player first, after saving its position.
        closeInlinePlayer()
        val key = "pos_" + video.title.hashCode()
        // Recorded in history as soon as playback is chosen, before the player has loaded
        // anything.
        PlaybackHistoryStore.record(this, key, video.title, video.url, video.cookies, video.userAgent)
        // 0 when nothing was saved, so the video starts at the beginning.
        val savedPosition = getSharedPreferences("rajflix_prefs", MODE_PRIVATE).getLong(key, 0L)
        val exo = PlayerHelper.createExoPlayer(this, Uri.parse(video.url), video.cookies, video.userAgent, savedPosition)
        exo.playbackParameters = PlaybackParameters(PlayerHelper.SPEEDS[inlineSpeedIndex])
        exo.addListener(InlinePlayerListener(exo))
        inlinePlayer = exo
        inlineVideo = video
        // A new video starts with its single automatic retry available.
        isInlineRecovering = false
        binding.inlinePlayerView.player = exo
        binding.txtInlineTitle.text = video.title
        binding.inlinePlayerContainer.visibility = View.VISIBLE
    }

    /**
     * Holds its own player, so a retry always re-prepares the player it was attached to.
     */
    private inner class InlinePlayerListener(private val exo: ExoPlayer) : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            binding.inlineBufferingSpinner.visibility = if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
            // Reaching READY re-arms the retry, so a later failure gets one retry again.
            if (state == Player.STATE_READY) isInlineRecovering = false
        }

        override fun onPlayerError(error: PlaybackException) {
            // One automatic retry at the last position; a second error before playback recovers
            // is shown instead.
            if (!isInlineRecovering) {
                isInlineRecovering = true
                // The position is clamped to 0 or more before prepare, then the player seeks back
                // to it and resumes.
                val position = exo.currentPosition.coerceAtLeast(0L)
                exo.prepare()
                exo.seekTo(position)
                exo.playWhenReady = true
            } else {
                Toast.makeText(this@MainActivity, "Playback error: ${error.localizedMessage ?: "Cannot play video"}", Toast.LENGTH_LONG).show()
            }
        }

        override fun onTracksChanged(tracks: Tracks) {
            val count = PlayerHelper.countAudioTracks(tracks)
            // Three audio tracks read "Audio (3)", while one or none read "Audio".
            binding.txtInlineAudioLabel.text = if (count > 1) "Audio ($count)" else "Audio"
            SubtitleLabelUpdater(this@MainActivity)(PlayerHelper.isSubtitleActive(exo, tracks))
        }
    }

    private fun setInlineLocked(locked: Boolean) {
        inlineLocked = locked
        binding.inlineTopControls.visibility = if (locked) View.GONE else View.VISIBLE
        binding.inlineOverlayLock.visibility = if (locked) View.VISIBLE else View.GONE
        // With the controller off, taps cannot bring the controls back, and only the unlock
        // overlay stays usable.
        binding.inlinePlayerView.useController = !locked
    }

    /** Same rule as PlayerActivity: positions of 5 s or less, or at the end, are not kept. */
    private fun saveInlinePosition() {
        val exo = inlinePlayer ?: return
        val video = inlineVideo ?: return
        // A position of 4 s is not written, and neither is any position once playback has ended,
        // so the older saved value stays. A position of 90 s is written.
        if (exo.currentPosition > 5_000L && exo.playbackState != Player.STATE_ENDED) {
            getSharedPreferences("rajflix_prefs", MODE_PRIVATE).edit().putLong("pos_" + video.title.hashCode(), exo.currentPosition).apply()
        }
    }

    private fun closeInlinePlayer() {
        val exo = inlinePlayer ?: return
        // Must run before release, which ends the player the position is read from.
        saveInlinePosition()
        // Unlocks so that the next video opens with working controls.
        if (inlineLocked) setInlineLocked(false)
        // The next video starts unzoomed.
        inlinePinch?.reset()
        // Detaches the view before releasing, so the view never holds a released player.
        binding.inlinePlayerView.player = null
        exo.release()
        inlinePlayer = null
        inlineVideo = null
        binding.inlinePlayerContainer.visibility = View.GONE
    }

    // ===== Downloads =====

    private fun setupDownloads() {
        binding.rvDownloads.layoutManager = LinearLayoutManager(this)
        binding.rvDownloads.adapter = downloadAdapter
        downloadFilter = binding.btnFilterAll
        // Each filter button becomes the selection and redraws the list. renderDownloads then
        // marks it as selected.
        downloadFilters.keys.forEach { button ->
            button.setOnClickListener {
                downloadFilter = button
                renderDownloads()
            }
        }
        binding.btnClearCompleted.setOnClickListener { AppDownloadManager.clearCompleted(this) }
        // Every change that AppDownloadManager reports redraws the list through downloadsListener.
        AppDownloadManager.addListener(downloadsListener)
    }

    private fun renderDownloads() {
        val statuses = downloadFilters.getValue(downloadFilter)
        // For example, with Active selected, only tasks that are DOWNLOADING or PAUSED are shown,
        // and the empty text appears when none match.
        val shown = AppDownloadManager.getTasks().filter { it.status in statuses }
        downloadAdapter.submitList(shown)
        binding.txtEmptyDownloads.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        downloadFilters.keys.forEach { it.isSelected = it === downloadFilter }
    }

    /** The row's first button: Pause, Resume, Retry, Download Again, or Play for a finished file. */
    private fun onDownloadPrimary(task: DownloadTask) {
        when (task.status) {
            DownloadStatus.DOWNLOADING -> AppDownloadManager.pauseDownload(this, task.id)
            // Plays the local file without cookies or user agent. A completed task without a
            // localUri does nothing.
            DownloadStatus.COMPLETED -> task.localUri?.let { openPlayer(Video(it.toString(), task.fileName, "", "")) }
            else -> AppDownloadManager.resumeDownload(this, task.id)
        }
    }

    // ===== History pop-up =====

    fun openHistoryEntry(entry: PlaybackHistoryStore.Entry) {
        // Opens the fullscreen player with the cookies and user agent stored with the history
        // entry.
        openPlayer(Video(entry.url, entry.title, entry.cookies, entry.userAgent))
    }

    fun openRecentlyViewedEntry(entry: RecentlyViewedStore.Entry) {
        openDetails(fileJson = entry.fileJson, fileId = entry.id, poster = entry.poster)
    }

    private fun showHistoryPopup() {
        // Built fresh on each opening from the two stores, with playback entries first and then
        // recently viewed titles.
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val dialog = AlertDialog.Builder(this)
            .setTitle("History")
            .setView(ScrollView(this).apply { addView(list) })
            .setPositiveButton("Clear") { _, _ ->
                PlaybackHistoryStore.clear(this)
                HistoryClearedToast(this)()
            }
            .setNegativeButton("Close", null)
            .create()
        fun addRow(title: String, info: String, icon: Int, open: () -> Unit, remove: () -> Unit) {
            // Inflated straight into the list. The remove icon is then added to the row's own
            // root.
            val row = ItemVideoBinding.inflate(layoutInflater, list, true)
            row.videoTitle.text = title
            row.videoInfo.text = info
            row.videoIcon.setImageResource(icon)
            row.root.setOnClickListener {
                // Dismissed before opening, so the dialog does not stay behind the next screen.
                dialog.dismiss()
                open()
            }
            row.root.addView(ImageView(this).apply {
                setImageResource(R.drawable.ic_history_remove)
                contentDescription = "Remove"
                setOnClickListener {
                    // Removes the entry from its store and its row from the list at once, while
                    // the dialog stays open.
                    remove()
                    list.removeView(row.root)
                }
            })
        }
        PlaybackHistoryStore.entries(this).forEach { entry ->
            addRow(entry.title, "Watched " + DateUtils.getRelativeTimeSpanString(entry.playedAt), R.drawable.ic_history_clock,
                { HistoryEntryOpener(this)(entry) }, { PlaybackHistoryStore.remove(this, entry.id) })
        }
        RecentlyViewedStore.entries(this).forEach { entry ->
            addRow(entry.title, "Viewed " + DateUtils.getRelativeTimeSpanString(entry.viewedAt), R.drawable.ic_brand_play,
                { RecentlyViewedEntryOpener(this)(entry) }, { RecentlyViewedStore.remove(this, entry.id) })
        }
        // The list is empty only when both stores are empty.
        if (list.childCount == 0) dialog.setMessage("Nothing watched yet")
        dialog.show()
    }

    // ===== Profile =====

    fun openWatchlistEntry(entry: UserMediaStore.Entry) {
        // No id is passed, only the stored json and poster.
        openDetails(fileJson = entry.fileJson, poster = entry.poster)
    }

    private fun setupProfile() {
        binding.rvWatchlist.layoutManager = LinearLayoutManager(this)
        binding.rvWatchlist.adapter = watchlistAdapter
        binding.optProfileWatchlist.setOnClickListener {
            renderWatchlist()
            binding.watchlistContainer.visibility = View.VISIBLE
        }
        binding.optProfileNotificationPage.setOnClickListener { SettingsDialogs.showNotificationSetup(this, ::onNotificationModeApplied) }
        binding.optProfileBatteryPage.setOnClickListener { SettingsDialogs.showBattery(this) }
        // No update server exists, so the installed version is the newest one.
        binding.optProfileAppUpdatePage.setOnClickListener {
            Toast.makeText(this, "You have the latest version", Toast.LENGTH_SHORT).show()
        }
        // Both labels come from the build's version fields.
        binding.txtProfileUpdateStatus.text = "Up to date • v${BuildConfig.VERSION_NAME}"
        binding.txtProfileVersionBadge.text = "v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
    }

    /** A mode chosen while this screen is in front polls in the fast mode, as onResume does. */
    private fun onNotificationModeApplied() {
        renderProfile()
        ContentNotificationManager.startRealtimeLoop(this, foreground = true)
    }

    private fun renderProfile() {
        binding.txtProfileNotifStatusPage.text = SettingsDialogs.notificationStatus(this)
        binding.txtProfileBatteryStatusPage.text = SettingsDialogs.batteryStatus(this)
        // The banner shows only where battery optimization exists and the app is not yet exempt.
        val bannerShown = !DeviceUtils.isIgnoringBatteryOptimizations(this) && DeviceUtils.isBatteryOptimizationSupported(this)
        binding.batteryOptBanner.visibility = if (bannerShown) View.VISIBLE else View.GONE
        // Shown 1-based, so active index 0 reads "Worker 1", followed by the host of the worker's
        // base URL.
        binding.txtProfileActiveWorker.text = "Worker ${WorkerRouter.getActiveIndex(this) + 1} • ${Uri.parse(WorkerRouter.getBaseUrl(this)).host}"
        renderWatchlist()
    }

    private fun renderWatchlist() {
        val entries = UserMediaStore.watchlist(this)
        watchlistAdapter.submit(entries)
        // Gives "1 title" for one entry, and "0 titles" or "5 titles" otherwise. The same text
        // fills both count labels.
        val count = if (entries.size == 1) "1 title" else "${entries.size} titles"
        binding.txtWatchlistCount.text = count
        binding.txtProfileWatchlistCount.text = count
        binding.txtEmptyWatchlist.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
    }
}

/**
 * The notification and battery settings, opened from the main screen's Profile tab and from the
 * details screen's settings dialog (its Profile tab).
 */
object SettingsDialogs {
    /**
     * Covers all three modes, so adding a mode forces a new label here.
     */
    fun notificationStatus(context: Context) = when (ContentNotificationManager.getMode(context)) {
        NotificationMode.ALL -> "All uploads"
        NotificationMode.TRENDING -> "Trending only"
        NotificationMode.NONE -> "Off"
    }

    /**
     * Exemption is checked first, so an exempt device reads "Unrestricted" even where optimization
     * is supported.
     */
    fun batteryStatus(context: Context) = when {
        DeviceUtils.isIgnoringBatteryOptimizations(context) -> "Unrestricted"
        DeviceUtils.isBatteryOptimizationSupported(context) -> "Optimized • tap to allow background work"
        else -> "Not available on this device"
    }

    /** dialog_profile_options: the two settings with their statuses, for a screen without a Profile page. */
    fun showProfileOptions(activity: Activity) {
        val options = DialogProfileOptionsBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity).setView(options.root).create()
        // The same render lambda is passed as onApplied to the notification setup, so a new mode
        // refreshes these statuses.
        val render = {
            options.txtProfileNotifStatus.text = notificationStatus(activity)
            options.txtProfileBatteryStatus.text = batteryStatus(activity)
        }
        render()
        // Back from the system's battery screen, the status may have changed.
        options.root.viewTreeObserver.addOnWindowFocusChangeListener { focused -> if (focused) render() }
        options.optProfileNotification.setOnClickListener { showNotificationSetup(activity, render) }
        options.optProfileBattery.setOnClickListener { showBattery(activity) }
        options.btnProfileClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /** dialog_notification_setup; [onApplied] runs after a mode is applied, to refresh the caller's statuses. */
    fun showNotificationSetup(activity: Activity, onApplied: () -> Unit) {
        val setup = DialogNotificationSetupBinding.inflate(activity.layoutInflater)
        // The first-run choice must be made; from the profile it can be dismissed.
        val dialog = AlertDialog.Builder(activity)
            .setView(setup.root)
            .setCancelable(ContentNotificationManager.hasPromptedUser(activity))
            .create()
        // The held callback enables Confirm. handleOptionClick runs whatever callback the
        // reference holds after it updates the options.
        val onChoice = AtomicReference<(() -> Unit)?>({ setup.btnNotifConfirm.isEnabled = true })
        val listener = OptionClickListener(onChoice, setup.radioAllUploads, setup.optAllUploads, setup.radioTrendingOnly, setup.optTrendingOnly)
        listOf(setup.optAllUploads, setup.radioAllUploads, setup.optTrendingOnly, setup.radioTrendingOnly).forEach { it.setOnClickListener(listener) }
        // The stored mode is shown through the same listener a tap uses. With NONE nothing is
        // selected and Confirm stays off until an option is picked.
        when (ContentNotificationManager.getMode(activity)) {
            NotificationMode.ALL -> listener.onClick(setup.optAllUploads)
            NotificationMode.TRENDING -> listener.onClick(setup.optTrendingOnly)
            NotificationMode.NONE -> setup.btnNotifConfirm.isEnabled = false
        }
        fun apply(mode: NotificationMode) {
            // The mode is stored before the permission request, so it applies even if the user
            // denies the permission.
            ContentNotificationManager.setModeAndInitialize(activity, mode)
            // Android 13 and later post nothing without the runtime permission.
            if (mode != NotificationMode.NONE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) {
                // Request code 1 is used for this permission request.
                activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
            }
            dialog.dismiss()
            onApplied()
        }
        // ALL if its radio button is checked, otherwise TRENDING. Confirm is only enabled after
        // one of the two is selected.
        setup.btnNotifConfirm.setOnClickListener { apply(if (setup.radioAllUploads.isChecked) NotificationMode.ALL else NotificationMode.TRENDING) }
        setup.btnNotifDisable.setOnClickListener { apply(NotificationMode.NONE) }
        dialog.show()
    }

    /** dialog_battery_optimization: Allow opens the system's exemption screen, Back closes. */
    fun showBattery(activity: Activity) {
        val battery = DialogBatteryOptimizationBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity).setView(battery.root).create()
        battery.btnBatteryAllow.setOnClickListener {
            dialog.dismiss()
            openBatterySettings(activity)
        }
        battery.btnBatteryBack.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun openBatterySettings(activity: Activity) {
        val intent = DeviceUtils.buildBatteryOptimizationIntent(activity)
        // A null intent means the device offers no such screen, so only a toast is shown.
        if (intent != null) activity.startActivity(intent)
        else Toast.makeText(activity, "Not available on this device", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Checks the tapped option's radio button and clears the other, marks its row, then runs the
 * dialog's change callback held in ref.
 */
fun handleOptionClick(
    ref: AtomicReference<(() -> Unit)?>,
    firstButton: RadioButton,
    firstLayout: LinearLayout,
    secondButton: RadioButton,
    secondLayout: LinearLayout,
    clickedView: View
) {
    // A tap on the first radio button or its row selects the first option, and a tap on any other
    // view selects the second. With the second option tapped, for example, first is false, so the
    // second button is checked and its row marked.
    val first = clickedView === firstButton || clickedView === firstLayout
    firstButton.isChecked = first
    secondButton.isChecked = !first
    firstLayout.isSelected = first
    secondLayout.isSelected = !first
    // A null callback in the reference means no follow-up runs.
    ref.get()?.invoke()
}

/** Lets the page keep a drag (a slider, a carousel) from the pull to refresh; runs on the page's JavaScript thread. */
internal class PageSwipeBridge(private val layout: SmoothWebSwipeRefreshLayout) {
    /**
     * Only methods with this annotation can be called from page script on Android 4.2 and later.
     */
    @JavascriptInterface
    fun blockSwipeRefresh() {
        layout.blockInterceptFromWeb = true
    }
}
