/*
 * Builds a details screen for one worker entry, opened either with the entry's JSON or with an id
 * that a background task resolves first. A filename parse (title, year, season, episode, quality)
 * drives the metadata lookups, variant grouping, season and quality pills, scene previews and
 * watchlist entries. Network work runs on two thread pools and reports back through mainHandler,
 * so views change only on the main thread. Folder opens and preview requests each raise a
 * generation counter that goes to the tasks reporting back. Selecting a file releases the player
 * and holds its paused prepare until the scene previews stop reading the same stream.
 */
package com.zenlavex.app

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.zenlavex.app.databinding.ActivityDetailsBinding
import com.zenlavex.app.databinding.ItemCastBinding
import com.zenlavex.app.databinding.ItemDetailsFileBinding
import com.zenlavex.app.databinding.ItemMoreLikeBinding
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.random.Random
import org.json.JSONObject

/**
 * Details screen of one worker file: metadata, its other qualities and episodes, folders, cast,
 * "more like this", scene previews, an embedded player and the download and watchlist buttons.
 *
 * Intent extras (MainActivity and its openers use these names):
 * - [EXTRA_FILE_JSON] "file_json": the worker's file object as JSON text; opens at once.
 * - [EXTRA_FILE_ID] "file_id": a file id alone, loaded from the worker by FetchFileByIdTask.
 * - [EXTRA_POSTER] "poster": optional poster URL the opener already knows, shown until the
 *   worker's arrives.
 */
class DetailsActivity : AppCompatActivity() {

    /**
     * One worker entry, file or folder. contentCategory comes from the name alone in
     * jsonToMediaFile: "series" when a season or episode is parsed, else "movie".
     */
    data class MediaFile(
        val id: String,
        val name: String,
        val mimeType: String,
        val size: Long,
        val modifiedTime: String,
        val manualPoster: String,
        val contentCategory: String
    )

    /**
     * Pieces read from a filename. Season and episode are 0 when absent, year is empty when none
     * is found, and quality is lowercase with "4k" stored as "2160p".
     */
    data class ParsedName(val title: String, val year: String, val season: Int, val episode: Int, val quality: String) {
        /**
         * An episode number alone is enough, so "Show - 05" counts as a series even though its
         * season is 0.
         */
        val isSeries: Boolean get() = season > 0 || episode > 0
    }

    /**
     * A credited actor. OMDb names come with an empty character and photoUrl, so their avatars
     * keep showing initials.
     */
    class CastMember(val name: String, val character: String, val photoUrl: String)

    /** An open folder: its rows, the rows of the level it was opened from, and how rows are labelled. */
    class FolderViewState(
        val folder: MediaFile,
        val children: List<MediaFile>,
        val parentFiles: List<MediaFile>,
        val seriesMode: Boolean
    )

    /** What Back needs to show the parent level again where the user left it. */
    class FolderNavigationEntry(
        val parentState: FolderViewState?,
        val scrollY: Int,
        val detailsScrollY: Int,
        val childFolderId: String,
        val anchorId: String?,
        val anchorTop: Int
    )

    /**
     * Set in onCreate before anything else runs; every view access below goes through it.
     */
    lateinit var binding: ActivityDetailsBinding
    /**
     * Background work posts its results here, so the views it updates are touched only on the main
     * thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Unbounded pool for worker calls, image loads and folder listings. shutdownNow in onDestroy
     * interrupts whatever is still running.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * A separate pool of three threads for preview stills and frames, so slow stream reads do not
     * queue behind or ahead of metadata and image loads.
     */
    val screenshotExecutor: ExecutorService = Executors.newFixedThreadPool(3)
    /** Still downloads of the current TMDB request; touched on the main thread only. */
    val screenshotActiveJobs = ArrayList<Future<*>>()
    /**
     * Raised by each new preview request, and passed with the TMDB stills task and its fallback.
     */
    var screenshotRequestGeneration = 0
    /** Title identities TMDB had no stills for; they go straight to source frames next time. */
    val tmdbEmptyIdentities = HashSet<String>()
    /**
     * Normalized title, year, season and episode of the file whose previews are shown, joined with
     * "|". It is empty before the first selection.
     */
    private var previewIdentity = ""

    /**
     * The file the screen was opened for. The watchlist, recently viewed poster updates and the
     * series test in the pills key on it, not on the selected variant.
     */
    var activeFile: MediaFile? = null
    /**
     * Id of the opened file. Its row carries the source label even after another variant is
     * selected.
     */
    var sourceFileId = ""
    /**
     * Id of the highlighted row and of the player's file. It is set in onCreate and by selectFile.
     */
    var selectedFileId = ""
    /**
     * Null until selectFile first runs. While it is null, the placeholder's Play and the player's
     * download button do nothing.
     */
    private var selectedFile: MediaFile? = null
    /**
     * "movie" or "series" for the opened file. A recommended candidate of the same kind gets 3
     * extra points in the more-like score.
     */
    var recommendationCategory = ""
    /**
     * Copies of the opened title. It starts as the opened file alone, and only video files from it
     * become rows.
     */
    var allVariants: MutableList<MediaFile> = ArrayList()
    /**
     * Matching folders, added after the file rows at the bottom of the variants list.
     */
    var folderVariants: MutableList<MediaFile> = ArrayList()
    // Filled by the variant walk on a background thread while the main thread renders.
    val folderSeasonMap: MutableMap<String, Int> = ConcurrentHashMap()
    /**
     * Ids of files found inside series folders. Any one of them among the variants switches the
     * rows to series mode.
     */
    val folderSeriesIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Kept while it is still among the listed seasons. Otherwise the next render resets it to the
     * selected file's season.
     */
    private var selectedSeason = 0
    /**
     * The rows and mode last rendered. openFolder saves them as the parent level, so Back can show
     * the same rows again.
     */
    private var shownRows: List<MediaFile> = emptyList()
    private var shownSeriesMode = false
    /**
     * Kept across renders while it is still offered. Otherwise it is replaced by the selected
     * file's quality, or by the highest one.
     */
    private var selectedQuality = ""

    /**
     * Raised by every folder open and every Back. The current number goes with each open to its
     * OpenFolderCallback.
     */
    var folderNavigationGeneration = 0
    /**
     * One entry per folder level entered. Back pops the last one.
     */
    val folderNavigationStack = ArrayList<FolderNavigationEntry>()
    /**
     * The folder shown now, or null at the variants level. folderBack returns at once while it is
     * null.
     */
    var openedFolderState: FolderViewState? = null
    /**
     * Not null while any folder is open. renderQualityAndSeriesPills returns early in that state.
     */
    var selectedFolderId: String? = null
    /**
     * Scroll positions that Back restores after the next layout. Both are cleared once applied.
     */
    var pendingFolderRestoreScrollY: Int? = null
    var pendingDetailsRestoreScrollY: Int? = null

    /**
     * Parse of the opened file. It is kept for the watchlist entry and to skip the title itself in
     * more-like.
     */
    private var currentParsed = ParsedName("", "", 0, 0, "")
    /**
     * Genres from the latest lookup that had any, deduplicated. Each one a candidate shares adds
     * 10 points to its more-like score.
     */
    var currentGenres: List<String> = emptyList()
    /**
     * 0.0 hides both the rating and its divider in the meta row. A later lookup with no vote
     * leaves it unchanged.
     */
    private var currentRating = 0.0
    /**
     * Latest non-blank storyline and poster URL, copied into the watchlist entry when it is added.
     */
    private var currentOverview = ""
    private var currentPosterUrl = ""
    /**
     * Backing list of castAdapter, read by index when a row binds.
     */
    val castList = ArrayList<CastMember>()
    var castAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Normalized titles in TMDB's recommendation order. The set drops repeats but keeps that
     * order, and the order sets each title's rank bonus.
     */
    val tmdbRecommendedNorms = LinkedHashSet<String>()
    /**
     * Replaced as a whole on the main thread once ranking is done; the adapter is then told that
     * everything changed.
     */
    private var moreLikeList: List<ScoredCandidate> = emptyList()
    private var moreLikeAdapter: RecyclerView.Adapter<*>? = null

    /**
     * Null between selectFile and the first prepare, and after onDestroy.
     */
    private var player: ExoPlayer? = null
    /** The paused prepare of the selected file, held back while previews may read the same stream. */
    private var deferredPrepare: (() -> Unit)? = null
    /**
     * True from a new preview request until runDeferredPrepare runs. While it is true, a repeat
     * selection of the same title leaves the prepare waiting.
     */
    private var previewsPending = false
    /**
     * Set by a player's first error. It is cleared when playback reaches READY, on Play, and after
     * an audio track change.
     */
    private var isRecovering = false
    private var isFullscreen = false
    private var isLocked = false
    /**
     * Index into PlayerHelper.SPEEDS, starting at 1. Each tap of the speed button steps it, and
     * the last index wraps to 0.
     */
    private var speedIndex = 1
    /**
     * Index into PlayerHelper.RESIZE_MODES. Each tap steps it and wraps the same way.
     */
    private var resizeModeIndex = 0
    /**
     * Set by setupFullscreenGestures. It is reset before each resize-mode change and when
     * fullscreen ends.
     */
    private var pinchZoom: FullscreenPinchZoomController? = null
    /**
     * The single Runnable that hides the seek HUD. Both the seek helper and the pinch controller
     * get it, so either can post or cancel the same hide.
     */
    private val hideSeekHud = Runnable { binding.txtSeekHud.visibility = View.GONE }
    /**
     * Created disabled and enabled only while fullscreen. Otherwise Back falls through to the
     * default handling and closes the screen.
     */
    private val fullscreenBack = object : OnBackPressedCallback(false) {
        // Back leaves fullscreen first; while locked it does nothing.
        override fun handleOnBackPressed() {
            if (!isLocked) setFullscreen(false)
        }
    }

    /**
     * Lists, buttons and player controls are set up before the extras are read, so bindInitialUi
     * finds every view ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registered with the activity as lifecycle owner, so the callback goes away with the
        // screen.
        onBackPressedDispatcher.addCallback(this, fullscreenBack)
        setupLists()
        setupButtons()
        setupPlayerControls()

        // When both extras are present, the JSON wins and the id is ignored.
        val json = intent.getStringExtra(EXTRA_FILE_JSON)
        val id = intent.getStringExtra(EXTRA_FILE_ID)
        if (!json.isNullOrBlank()) {
            // The opened file seeds every selection field, so source, selected and active all
            // point at it until variants arrive.
            val file = jsonToMediaFile(JSONObject(json))
            activeFile = file
            recommendationCategory = file.contentCategory
            sourceFileId = file.id
            selectedFileId = file.id
            allVariants = mutableListOf(file)
            // bindInitialUi starts the metadata, cast and first selection. The variant search then
            // gets allVariants as it stands at this moment.
            bindInitialUi(file, intent.getStringExtra(EXTRA_POSTER))
            fetchWorkerDataForFile(file)
        } else if (!id.isNullOrBlank()) {
            // Only the spinner shows. FetchFileByIdTask receives the activity to carry on once the
            // file is known.
            binding.progressDetailsLoading.visibility = View.VISIBLE
            executor.execute(FetchFileByIdTask(id, this))
        } else {
            // With neither extra there is nothing to show, so the screen closes.
            finish()
        }
    }

    /**
     * The player is paused, not released, so its stream and position survive a trip away from the
     * screen.
     */
    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    /**
     * Both pools are stopped with interrupts, so running reads end early. The player is released
     * and cleared, so no later call reaches it.
     */
    override fun onDestroy() {
        super.onDestroy()
        executor.shutdownNow()
        screenshotExecutor.shutdownNow()
        player?.release()
        player = null
    }

    // ===== Names and matching =====

    fun parseMediaFilename(name: String): ParsedName {
        // Only a known video extension is cut off, so a folder name like "Show.Season.1" keeps its
        // last part.
        val ext = name.substringAfterLast('.', "").lowercase()
        val base = if (ext in VIDEO_EXTENSIONS) name.substringBeforeLast('.') else name
        // "[Group] Some.Movie.2019.1080p" -> "Some Movie 2019 1080p"
        val text = base.replace(Regex("[._]+"), " ").replace(Regex("^(\\[[^]]*]\\s*)+"), "")
            .replace(Regex("\\s+"), " ").trim()
        // Three separate searches. A combined SxxEyy or NxNN tag wins over the single forms when
        // season and episode are picked.
        val seasonEpisode = SEASON_EPISODE.find(text)
        val seasonOnly = SEASON_ONLY.find(text)
        val episodeOnly = EPISODE_ONLY.find(text)
        // A year at the very start is part of the title ("2012 2009 1080p" is the film 2012).
        val year = YEAR.findAll(text).firstOrNull { it.range.first > 0 }
        val quality = QUALITY.find(text)
        // Group 1 belongs to the SxxEyy form and group 3 to the NxNN form; only one is filled per
        // match. "Show 2x07" gives season 2 and episode 7.
        val season = seasonEpisode?.let { (it.groupValues[1].ifEmpty { it.groupValues[3] }).toInt() }
            ?: seasonOnly?.groupValues?.get(1)?.toInt() ?: 0
        // Without a combined tag, "E12", "EP12", "Episode 12" or " - 12" gives the episode, and
        // the season comes from SEASON_ONLY or stays 0.
        val episode = seasonEpisode?.let { (it.groupValues[2].ifEmpty { it.groupValues[4] }).toInt() }
            ?: episodeOnly?.let { (it.groupValues[1].ifEmpty { it.groupValues[2] }).toInt() } ?: 0
        // The title is what comes before the first tag: year, season/episode, quality or a bracket.
        val bracket = Regex("[(\\[]").find(text)?.range?.first
        // Start of each tag found; the smallest wins. "[Group] Dark.Hollow.2020.1080p.mkv" becomes
        // "Dark Hollow 2020 1080p", where the year starts at 12 and the quality at 17, so the
        // title is the text before index 12.
        val end = listOfNotNull(seasonEpisode, seasonOnly, episodeOnly, year, quality).map { it.range.first }
            .plus(listOfNotNull(bracket)).minOrNull() ?: text.length
        // Spaces and dashes left before a tag are dropped, so "Show - S01E02" gives the title
        // "Show".
        val title = text.substring(0, end).trim(' ', '-')
        // Storing 4k as 2160p puts both spellings under one quality pill.
        val q = quality?.value?.lowercase()?.let { if (it == "4k") "2160p" else it }.orEmpty()
        // A parse with no tags at all returns the whole cleaned text as the title, an empty year
        // and quality, and 0 for season and episode.
        return ParsedName(title, year?.value.orEmpty(), season, episode, q)
    }

    /**
     * Lowercases, spells "&" as "and", and turns every run of characters other than letters and
     * digits into one space. "Fast & Furious: 7" becomes "fast and furious 7".
     */
    fun normalizeTitle(title: String): String =
        title.lowercase().replace("&", " and ").replace(Regex("[^\\p{L}\\p{Nd}]+"), " ").trim()

    /**
     * Another copy of the same title: same clean title, both movies or both episodes, and for a
     * movie the same year when both names carry one (a series spans years).
     */
    fun matchesDetectedTitle(file: MediaFile, title: String, year: String, seriesMode: Boolean): Boolean {
        // Folders and non-video files never count as copies.
        if (!isListableFile(file)) return false
        val p = parseMediaFilename(file.name)
        if (p.title.isBlank() || normalizeTitle(p.title) != normalizeTitle(title) || p.isSeries != seriesMode) return false
        // The year check passes when either side lacks a year, so an unstated year never excludes
        // a copy.
        return seriesMode || year.isBlank() || p.year.isBlank() || p.year == year
    }

    /** A folder named after the title ("Dark Hollow (2020)"); a movie's folder must not name another year. */
    fun matchesFolderTitle(folder: MediaFile, title: String, year: String, seriesMode: Boolean): Boolean {
        // Unlike matchesDetectedTitle, this never compares the folder's own season or episode, so
        // "Show Season 2" matches the series title "Show".
        if (!isFolder(folder)) return false
        val p = parseMediaFilename(folder.name)
        if (p.title.isBlank() || normalizeTitle(p.title) != normalizeTitle(title)) return false
        return seriesMode || year.isBlank() || p.year.isBlank() || p.year == year
    }

    /**
     * Folders are recognised only by this exact mime type.
     */
    fun isFolder(file: MediaFile): Boolean = file.mimeType == FOLDER_MIME

    /**
     * A video mime type or a known extension is enough, so a file with a generic mime type but a
     * ".mkv" name is still listed.
     */
    fun isListableFile(file: MediaFile): Boolean =
        !isFolder(file) && (file.mimeType.startsWith("video/") || file.name.substringAfterLast('.', "").lowercase() in VIDEO_EXTENSIONS)

    /**
     * Missing keys read as empty strings or 0 through the opt getters, so a sparse object still
     * gives a MediaFile.
     */
    fun jsonToMediaFile(json: JSONObject): MediaFile {
        // The category comes from this name alone; no mime type or folder context is used.
        val name = json.optString("name")
        return MediaFile(
            id = json.optString("id"),
            name = name,
            mimeType = json.optString("mimeType"),
            // The worker sends the size as text; optLong reads both forms.
            size = json.optLong("size", 0L),
            modifiedTime = json.optString("modifiedTime"),
            manualPoster = json.optString("poster").takeUnless { it == "null" }.orEmpty(),
            contentCategory = if (parseMediaFilename(name).isSeries) "series" else "movie"
        )
    }

    /** The file object as the worker lists it, so stored entries can reopen this screen. */
    private fun fileJson(file: MediaFile): String = JSONObject()
        .put("id", file.id).put("name", file.name).put("mimeType", file.mimeType)
        .put("size", file.size.toString()).put("modifiedTime", file.modifiedTime)
        .apply { if (file.manualPoster.isNotBlank()) put("poster", file.manualPoster) }
        .toString()

    /**
     * The name is tried first, then the season recorded by the folder walk, then 1. A season of 0
     * in the name counts as none.
     */
    private fun seasonOf(file: MediaFile): Int =
        parseMediaFilename(file.name).season.takeIf { it > 0 } ?: folderSeasonMap[file.id] ?: 1

    /**
     * Files without a resolution tag share an "Other" pill. It has no digits, so it sorts last.
     */
    private fun qualityOf(file: MediaFile): String = parseMediaFilename(file.name).quality.ifBlank { "Other" }

    // ===== Worker calls (background threads) =====

    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * Returns the base URL of the worker that answered together with the parsed body, so relative
     * paths can be joined to that worker. It is null when no worker answers or the text is not
     * JSON.
     */
    private fun fetchJson(path: String): Pair<String, JSONObject>? {
        val got = WorkerRouter.fetchTextWithFailover(this, path) ?: return null
        return try { got.first to JSONObject(got.second) } catch (_: Exception) { null }
    }

    /** A worker path ("/img/x.png") joined to the active worker; full URLs stay as they are. */
    private fun absoluteUrl(url: String, base: String = WorkerRouter.getBaseUrl(this)): String =
        if (url.startsWith("/")) base.trimEnd('/') + url else url

    fun fetchTmdbDetailsWithCredits(title: String, year: String, type: String): JSONObject? {
        // The year is always sent, as an empty parameter when it is blank.
        val json = fetchJson("/tmdb/details?title=${enc(title)}&year=${enc(year)}&type=$type")?.second
        // An unknown title comes back as {} (or a 404, which gives null above).
        return json?.takeIf { it.has("id") }
    }

    fun fetchOmdbCastFallback(title: String, year: String): List<CastMember> {
        // An unknown title or a failed call gives an empty list rather than null.
        val json = fetchJson("/omdb/cast?title=${enc(title)}&year=${enc(year)}")?.second ?: return emptyList()
        // OMDb lists names only, comma-separated, and "N/A" when it has none.
        return json.optString("Actors").split(',').map { it.trim() }
            .filter { it.isNotBlank() && it != "N/A" }.map { CastMember(it, "", "") }
    }

    /**
     * Returns null on a failed call and on a blank poster value, or a JSON null one.
     */
    fun fetchManualPosterUrl(fileId: String): String? {
        val (base, json) = fetchJson("/posters/manual?id=${enc(fileId)}") ?: return null
        // The poster path is joined to the worker that answered this request.
        return json.optString("poster").takeIf { it.isNotBlank() && it != "null" }?.let { absoluteUrl(it, base) }
    }

    /**
     * Any failure, including a non-2xx status or bytes that do not decode, gives null instead of
     * throwing.
     */
    fun fetchAndDecodeBitmap(url: String, maxWidth: Int, maxHeight: Int, timeoutMs: Int): Bitmap? = try {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = timeoutMs
            readTimeout = timeoutMs
            setRequestProperty("User-Agent", USER_AGENT)
            setRequestProperty("Referer", WorkerRouter.getReferer(this@DetailsActivity))
        }
        try {
            if (conn.responseCode !in 200..299) null else {
                val bytes = conn.inputStream.use { it.readBytes() }
                // The first decode reads only the dimensions; the bitmap itself comes from the
                // second decode.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                // Halves while the result stays at least the requested size, so large images
                // decode small without losing sharpness on screen.
                var sample = 1
                // For a 2000x3000 image at 342x513: 1000x1500 and 500x750 both fit, but 250x375
                // does not, so sample ends at 4 and the decode gives 500x750.
                while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) sample *= 2
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            }
        } finally {
            // Runs in the finally block, so the connection is closed on a bad status and on a read
            // failure alike.
            conn.disconnect()
        }
    } catch (_: Exception) {
        null
    }

    /** Worker poster lookup with genres; FetchWorkerDataTask asks the same for the opened title. */
    private fun fetchTmdbPoster(parsed: ParsedName): JSONObject? {
        // The year and type are added only when known, so a movie sends no type at all.
        val year = if (parsed.year.isBlank()) "" else "&year=${enc(parsed.year)}"
        val type = if (parsed.isSeries) "&type=tv" else ""
        // An "ok" of false rejects the answer. A body without "ok" is accepted.
        return fetchJson("/tmdb/poster?title=${enc(parsed.title)}$year$type&g=1&v=4")?.second?.takeIf { it.optBoolean("ok", true) }
    }

    /**
     * No placeholder is set here. The adapters clear the view before calling, and a failed load
     * leaves the view as it was without running onLoaded.
     */
    private fun loadImage(view: ImageView, url: String, maxWidth: Int, maxHeight: Int, onLoaded: () -> Unit = {}) {
        // The tag keeps a recycled row from showing the image of the row it was before.
        view.tag = url
        executor.execute {
            // A 10-second connect and read timeout. A failed or empty download simply ends the
            // job.
            val bitmap = fetchAndDecodeBitmap(url, maxWidth, maxHeight, 10_000) ?: return@execute
            mainHandler.post {
                // A newer loadImage on the same view changes the tag, so this late result is
                // dropped.
                if (!isDestroyed && view.tag == url) {
                    view.setImageBitmap(bitmap)
                    onLoaded()
                }
            }
        }
    }

    // ===== Metadata =====

    fun bindInitialUi(file: MediaFile, posterHint: String?) {
        // The opened file's parse becomes currentParsed, which the title, watchlist and more-like
        // all read.
        val parsed = parseMediaFilename(file.name)
        currentParsed = parsed
        binding.txtTitle.text = parsed.title.ifBlank { file.name }
        binding.txtYear.text = parsed.year
        updateMetaRow()
        // The file's own poster wins over the opener's hint. A worker-relative path is made
        // absolute before it is stored or shown.
        val poster = file.manualPoster.ifBlank { posterHint.orEmpty() }.let { if (it.isBlank()) "" else absoluteUrl(it) }
        // Recorded in recently viewed at once, with the poster known so far. showPoster replaces
        // that poster when a better one arrives.
        RecentlyViewedStore.record(this, file.id, parsed.title.ifBlank { file.name }, fileJson(file), poster)
        if (poster.isNotBlank()) showPoster(poster)
        updateWatchlistButton()
        // The metadata and the cast-and-recommendations lookups run in parallel on the cached
        // pool.
        executor.execute(FetchWorkerDataTask(parsed, this, file))
        executor.execute(FetchCastAndRecommendationsTask(parsed, this))
        // selectFile starts the previews and holds the prepare. The pills then render from
        // allVariants, which at this point holds only this file.
        selectFile(file)
        renderQualityAndSeriesPills()
    }

    fun fetchWorkerDataForFile(file: MediaFile) {
        // The parse gives the series flag the task needs to decide how to search for copies.
        val parsed = parseMediaFilename(file.name)
        binding.progressDetailsLoading.visibility = View.VISIBLE
        // A copy of allVariants goes to the task, so later main-thread changes to the list do not
        // reach the background walk.
        executor.execute(FetchWorkerDataForFileTask(parsed.isSeries, parsed, this, file, allVariants.toList()))
    }

    /** Blank or zero arguments keep what is shown, so a later lookup fills in only what it found. */
    fun applyTmdbMetadata(vote: Double, genres: List<String>, overview: String, backdrop: String, poster: String) {
        // A rating stays once set, because a later 0 does not clear it.
        if (vote > 0) currentRating = vote
        updateMetaRow()
        if (genres.isNotEmpty()) {
            currentGenres = genres.distinct()
            // Genre pills are rebuilt from scratch each time genres arrive.
            binding.layoutGenres.removeAllViews()
            currentGenres.forEach { binding.layoutGenres.addView(pill(it, R.drawable.bg_details_genre_pill)) }
            binding.scrollGenres.visibility = View.VISIBLE
        }
        if (overview.isNotBlank()) {
            currentOverview = overview
            binding.txtStoryline.text = overview
            binding.layoutStoryline.visibility = View.VISIBLE
        }
        if (backdrop.isNotBlank()) {
            // The same backdrop fills the page header and the player's thumbnail, each through its
            // own load.
            loadImage(binding.imgBackdrop, absoluteUrl(backdrop), 1280, 720)
            loadImage(binding.imgPlayerThumb, absoluteUrl(backdrop), 1280, 720)
        }
        if (poster.isNotBlank()) showPoster(absoluteUrl(poster))
    }

    /**
     * The URL is kept for the watchlist entry before the image is loaded.
     */
    private fun showPoster(url: String) {
        currentPosterUrl = url
        loadImage(binding.imgPoster, url, 342, 513)
        // The recently viewed entry of the opened file is updated, not that of the selected
        // variant.
        activeFile?.let { RecentlyViewedStore.updatePoster(this, it.id, url) }
    }

    private fun updateMetaRow() {
        // A rating of 6.84 shows as "★ 6.8". Locale.US keeps the dot as the decimal separator.
        binding.txtRating.text = if (currentRating > 0) "★ ${String.format(Locale.US, "%.1f", currentRating)}" else ""
        binding.txtYear.visibility = if (binding.txtYear.text.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.txtRating.visibility = if (currentRating > 0) View.VISIBLE else View.GONE
        // The divider shows only when both a visible year and a rating are present.
        binding.txtMetaDivider.visibility =
            if (binding.txtYear.visibility == View.VISIBLE && currentRating > 0) View.VISIBLE else View.GONE
    }

    /**
     * Built in code with 14 by 6 dp padding and an 8 dp end margin. The same pill serves genres,
     * seasons and qualities.
     */
    private fun pill(text: String, background: Int) = TextView(this).apply {
        this.text = text
        setTextColor(Color.WHITE)
        textSize = 13f
        setPadding(dp(14), dp(6), dp(14), dp(6))
        setBackgroundResource(background)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { marginEnd = dp(8) }
    }

    /**
     * 14 dp at density 2.75 gives 38.5, which rounds to 39 px.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

    // ===== Variants, pills and rows =====

    fun renderQualityAndSeriesPills() {
        // While a folder is open its rows stay; Back renders the variants again.
        if (selectedFolderId != null) return
        // Nothing renders before activeFile is set.
        val active = activeFile ?: return
        // Only video files become rows here; folders come from folderVariants.
        val files = allVariants.filter(::isListableFile)
        // Series mode comes from the opened file's name, or from any variant that the folder walk
        // placed in a series folder.
        val seriesMode = parseMediaFilename(active.name).isSeries || files.any { it.id in folderSeriesIds }
        var shown = files
        if (seriesMode) {
            // Seasons are listed in ascending order. Picking one stores it and renders the whole
            // block again.
            val seasons = files.map(::seasonOf).distinct().sorted()
            // A season no longer listed falls back to the selected file's season, or to the opened
            // file's when nothing is selected.
            if (selectedSeason !in seasons) selectedSeason = seasonOf(selectedFile ?: active)
            renderPills(binding.layoutSeasonPills, seasons.map { "Season $it" }, seasons.indexOf(selectedSeason)) {
                selectedSeason = seasons[it]
                renderQualityAndSeriesPills()
            }
            // In series mode, only the chosen season's files go on to the quality filter.
            shown = files.filter { seasonOf(it) == selectedSeason }
        }
        // Qualities sort by their digits, highest first: 2160p, 1080p, 720p, then Other.
        val qualities = shown.map(::qualityOf).distinct().sortedByDescending { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        if (selectedQuality !in qualities) {
            // When the kept quality is gone, the selected file's own quality is preferred so that
            // its row stays visible. Otherwise the first, highest quality is taken.
            selectedQuality = shown.find { it.id == selectedFileId }?.let(::qualityOf) ?: qualities.firstOrNull().orEmpty()
        }
        renderPills(binding.layoutQualityPills, qualities, qualities.indexOf(selectedQuality)) {
            selectedQuality = qualities[it]
            renderQualityAndSeriesPills()
        }
        binding.layoutSeriesCol.visibility = if (seriesMode) View.VISIBLE else View.GONE
        // With no video files the quality column hides, and only folder rows remain.
        binding.layoutQualityCol.visibility = if (qualities.isEmpty()) View.GONE else View.VISIBLE
        // Rows sort by episode and then by name. Movies all have episode 0, so they sort by name
        // alone.
        val rows = shown.filter { qualityOf(it) == selectedQuality }
            .sortedWith(compareBy({ parseMediaFilename(it.name).episode }, { it.name }))
        // Matching folders follow the file rows and are shown in the same mode.
        renderFileRows(rows + folderVariants, seriesMode)
    }

    /**
     * Each call replaces every pill in the container. A click passes back the pill's index into
     * labels.
     */
    private fun renderPills(container: LinearLayout, labels: List<String>, selected: Int, onPick: (Int) -> Unit) {
        container.removeAllViews()
        labels.forEachIndexed { i, label ->
            container.addView(pill(label, if (i == selected) R.drawable.bg_details_pill_active else R.drawable.bg_details_pill_inactive)
                .apply { setOnClickListener { onPick(i) } })
        }
    }

    /**
     * Rows are rebuilt from scratch. Each row's tag is its file id, which selectFile and Back's
     * scroll restore look up.
     */
    fun renderFileRows(files: List<MediaFile>, seriesMode: Boolean) {
        shownRows = files
        shownSeriesMode = seriesMode
        val list = binding.layoutFilesList
        list.removeAllViews()
        files.forEach { file ->
            val row = ItemDetailsFileBinding.inflate(layoutInflater, list, false)
            row.root.tag = file.id
            if (isFolder(file)) {
                row.txtItemFileTitle.text = "📁 ${file.name}"
                row.txtItemFileSize.text = "Folder"
                row.txtItemFileMeta.text = file.modifiedTime.take(10)
                row.txtItemExtBadge.text = "DIR"
                row.btnItemPlay.visibility = View.GONE
                row.btnItemDownload.visibility = View.GONE
                row.root.setOnClickListener { openFolder(file) }
            } else {
                val p = parseMediaFilename(file.name)
                row.txtItemFileTitle.text = file.name
                row.txtItemFileSize.text = formatSize(file.size)
                // A series row for S2E7 in 1080p shows "S2 · E7 · 1080p · " followed by the date.
                // Blank parts drop out together with their separators.
                row.txtItemFileMeta.text = listOf(
                    if (seriesMode && p.episode > 0) "S${seasonOf(file)} · E${p.episode}" else "",
                    p.quality,
                    file.modifiedTime.take(10)
                ).filter { it.isNotBlank() }.joinToString(" · ")
                // A name without a dot gives an empty badge.
                row.txtItemExtBadge.text = file.name.substringAfterLast('.', "").uppercase()
                // This marks the selected row when rows are rebuilt; selectFile updates the marks
                // on rows already shown.
                row.root.isSelected = file.id == selectedFileId
                // The row already selected keeps its player going.
                row.root.setOnClickListener { if (file.id != selectedFileId) selectFile(file) }
                // Play and download act on this row's file, whichever row is selected.
                row.btnItemPlay.setOnClickListener { play(file) }
                row.btnItemDownload.setOnClickListener { download(file, it) }
            }
            // The source label marks the opened file in any list it appears in, the variants or a
            // folder.
            row.txtSourceFileLabel.visibility = if (file.id == sourceFileId) View.VISIBLE else View.GONE
            list.addView(row.root)
        }
    }

    /**
     * Uses 1024-based units, so 1572864 bytes shows as "1.5 MB" and 1536 bytes as "2 KB".
     */
    private fun formatSize(bytes: Long): String = when {
        bytes >= 1L shl 30 -> String.format(Locale.US, "%.2f GB", bytes / (1L shl 30).toDouble())
        bytes >= 1L shl 20 -> String.format(Locale.US, "%.1f MB", bytes / (1L shl 20).toDouble())
        else -> String.format(Locale.US, "%.0f KB", bytes / 1024.0)
    }

    // ===== Folders =====

    private fun openFolder(folder: MediaFile) {
        // The new number goes with this open's callback. Any later open or Back raises it again.
        val generation = ++folderNavigationGeneration
        // The parent level's anchor and scroll positions are captured now, before any rows change.
        val anchor = firstVisibleRowAnchor()
        val parentScrollY = binding.scrollFilesList.scrollY
        val parentDetailsScrollY = binding.detailsScrollView.scrollY
        // shownRows and shownSeriesMode describe the level being left, and the callback receives
        // them as the parent.
        val callback = OpenFolderCallback(generation, this, parentScrollY, parentDetailsScrollY, folder, anchor, shownRows, shownSeriesMode)
        binding.progressDetailsLoading.visibility = View.VISIBLE
        executor.execute {
            // Runs on the pool. A null result, from a failed first page, reaches the callback
            // unchanged.
            val children = listFolder(folder.id)
            mainHandler.post {
                binding.progressDetailsLoading.visibility = View.GONE
                callback(children)
            }
        }
    }

    /** A folder's listable files and subfolders, folders first; null when its first page fails. */
    private fun listFolder(folderId: String): List<MediaFile>? {
        val items = ArrayList<MediaFile>()
        var token = ""
        // At most 8 pages of 1000 entries are fetched, so a folder lists up to 8000 entries.
        for (page in 0 until 8) {
            val body = "id=${enc(folderId)}&type=folder&page_index=$page&page_size=1000" +
                if (token.isNotBlank()) "&page_token=${enc(token)}" else ""
            // Each page is a POST to the worker's fallback path, with failover between workers.
            val json = WorkerRouter.fetchTextWithFailover(this, "/0:fallback", "POST", body)
                ?.let { runCatching { JSONObject(it.second) }.getOrNull() }
                ?: if (page == 0) return null else break
            val files = json.optJSONObject("data")?.optJSONArray("files") ?: break
            for (i in 0 until files.length()) files.optJSONObject(i)?.let { items += jsonToMediaFile(it) }
            // A JSON null token reads as "null" and ends paging like a missing one.
            token = json.optString("nextPageToken", "").takeUnless { it == "null" }.orEmpty()
            if (token.isBlank()) break
        }
        // Folders come first, then names in case-insensitive order; non-video files are dropped.
        // ["b.mkv", folder "Season 1", "A.mp4"] becomes "Season 1", "A.mp4", "b.mkv".
        return items.filter { isFolder(it) || isListableFile(it) }.sortedWith(compareBy({ !isFolder(it) }, { it.name.lowercase() }))
    }

    /** The first row still visible at the top of the list and its offset there. */
    private fun firstVisibleRowAnchor(): Pair<String?, Int> {
        // Row positions are relative to the list, so subtracting scrollY gives each row's offset
        // on screen.
        val scrollY = binding.scrollFilesList.scrollY
        val list = binding.layoutFilesList
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            // The first row whose bottom lies below the scroll line is at least partly visible.
            // Its tag holds the file id for the restore.
            if (row.bottom > scrollY) return (row.tag as? String) to (row.top - scrollY)
        }
        // An empty list gives no anchor and an offset of 0.
        return null to 0
    }

    private fun folderBack() {
        // Back needs both a shown folder and a saved entry; without either it does nothing.
        val child = openedFolderState ?: return
        val entry = folderNavigationStack.removeLastOrNull() ?: return
        // A folder still loading must not open over the level being restored.
        folderNavigationGeneration++
        val parent = entry.parentState
        openedFolderState = parent
        // At the top level this becomes null, so the render below is not skipped.
        selectedFolderId = parent?.folder?.id
        if (parent == null) {
            binding.layoutFolderHeader.visibility = View.GONE
            // Returning to the variants level renders them afresh from allVariants, with the
            // current season and quality.
            renderQualityAndSeriesPills()
        } else {
            binding.txtFolderTitle.text = "📁 ${parent.folder.name}"
            // The parent's rows are the child's saved parentFiles, shown in the parent's mode.
            renderFileRows(child.parentFiles, parent.seriesMode)
        }
        // Stored in fields rather than captured, so that a folder opened before the post runs can
        // clear them.
        pendingFolderRestoreScrollY = entry.scrollY
        pendingDetailsRestoreScrollY = entry.detailsScrollY
        // Applied after layout; opening another folder first clears them.
        binding.scrollFilesList.post {
            val list = binding.layoutFilesList
            pendingFolderRestoreScrollY?.let { y ->
                // The anchor row goes back to its old offset; when the list changed and it is gone,
                // the folder just left is shown, else the saved position is used.
                val top = entry.anchorId?.let { list.findViewWithTag<View>(it) }?.let { it.top - entry.anchorTop }
                    ?: list.findViewWithTag<View>(entry.childFolderId)?.top ?: y
                // If the anchor was saved at offset -40 and now sits at top 600, the list scrolls
                // to 640, leaving the row 40 px above the top as before.
                binding.scrollFilesList.scrollTo(0, top)
            }
            // The outer details scroll goes back to where it was, too.
            pendingDetailsRestoreScrollY?.let { binding.detailsScrollView.scrollTo(0, it) }
            pendingFolderRestoreScrollY = null
            pendingDetailsRestoreScrollY = null
        }
    }

    // ===== Cast and "more like this" =====

    private fun setupLists() {
        // The cast row list binds straight from castList.
        castAdapter = object : RecyclerView.Adapter<BindingHolder<ItemCastBinding>>() {
            override fun getItemCount() = castList.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                BindingHolder(ItemCastBinding.inflate(layoutInflater, parent, false))
            override fun onBindViewHolder(holder: BindingHolder<ItemCastBinding>, position: Int) {
                val member = castList[position]
                val b = holder.b
                b.txtCastName.text = member.name
                b.txtCastCharacter.text = member.character
                // Initials are the first letters of the first two words, so "Alpha Beta Gamma"
                // gives "AB".
                b.txtCastInitials.text = member.name.split(' ').filter { it.isNotBlank() }.take(2)
                    .joinToString("") { it.first().uppercase() }
                // Initials show until a photo arrives, and stay for a member without one.
                b.txtCastInitials.visibility = View.VISIBLE
                // Clearing the image and the tag removes the previous member's picture, and a late
                // load for that member no longer matches the tag.
                b.imgCastAvatar.setImageDrawable(null)
                b.imgCastAvatar.tag = null
                // The initials hide only once the photo has been set.
                if (member.photoUrl.isNotBlank()) loadImage(b.imgCastAvatar, member.photoUrl, 185, 278) {
                    b.txtCastInitials.visibility = View.GONE
                }
            }
        }
        moreLikeAdapter = object : RecyclerView.Adapter<BindingHolder<ItemMoreLikeBinding>>() {
            override fun getItemCount() = moreLikeList.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                BindingHolder(ItemMoreLikeBinding.inflate(layoutInflater, parent, false))
            override fun onBindViewHolder(holder: BindingHolder<ItemMoreLikeBinding>, position: Int) {
                val candidate = moreLikeList[position]
                holder.b.txtMoreTitle.text = candidate.title
                // Clears the recycled poster as in the cast rows, so an old image never shows
                // under a new title.
                holder.b.imgMorePoster.setImageDrawable(null)
                holder.b.imgMorePoster.tag = null
                if (candidate.poster.isNotBlank()) loadImage(holder.b.imgMorePoster, candidate.poster, 342, 513)
                holder.b.root.setOnClickListener {
                    // Opens a new details screen for the candidate on top of this one, with its
                    // poster as the hint.
                    startActivity(Intent(this@DetailsActivity, DetailsActivity::class.java)
                        .putExtra(EXTRA_FILE_JSON, fileJson(candidate.file))
                        .putExtra(EXTRA_POSTER, candidate.poster))
                }
            }
        }
        // Both lists scroll horizontally.
        binding.rvCast.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvCast.adapter = castAdapter
        binding.rvMoreLikeThis.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvMoreLikeThis.adapter = moreLikeAdapter
    }

    /**
     * Finds the titles TMDB recommends on the worker and ranks them: shared genres count most,
     * then TMDB's own order, the same kind (movie or series) and the rating.
     */
    fun refreshGenreOptimizedMoreLike() {
        // Main-thread state is copied here, so the background block reads only these copies.
        val recommended = tmdbRecommendedNorms.toList()
        val ownNorm = normalizeTitle(currentParsed.title)
        val genres = currentGenres.toSet()
        val category = recommendationCategory
        executor.execute {
            val picked = LinkedHashMap<String, ScoredCandidate>()
            // Only the first 8 recommendations are searched, and rank is each one's position in
            // TMDB's order.
            recommended.take(MORE_LIKE_QUERIES).forEachIndexed { rank, norm ->
                if (norm == ownNorm || norm in picked) return@forEachIndexed
                // Searches the worker catalogue for the normalized title. A failed or non-JSON
                // answer skips that title.
                val got = WorkerRouter.fetchTextWithFailover(this, "/0:search", "POST", "q=${enc(norm)}&page_index=0")
                val files = got?.let { runCatching { JSONObject(it.second) }.getOrNull() }
                    ?.optJSONObject("data")?.optJSONArray("files") ?: return@forEachIndexed
                // The first video file whose parsed title normalizes to the same text is taken,
                // and the other hits are ignored.
                val file = (0 until files.length()).mapNotNull { files.optJSONObject(it)?.let(::jsonToMediaFile) }
                    .firstOrNull { isListableFile(it) && normalizeTitle(parseMediaFilename(it.name).title) == norm }
                    ?: return@forEachIndexed
                val parsed = parseMediaFilename(file.name)
                // A second worker lookup per candidate gives its genres, vote and poster.
                val meta = fetchTmdbPoster(parsed)
                val theirGenres = meta?.optJSONArray("genres")?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty()
                // With 8 recommended titles, a title at rank 0 with two shared genres, the same
                // kind and a vote of 7.0 scores 20 + 8 + 3 + 3.5 = 34.5.
                val score = 10.0 * theirGenres.count { it in genres } + (recommended.size - rank) +
                    (if (file.contentCategory == category) 3.0 else 0.0) + (meta?.optDouble("vote", 0.0) ?: 0.0) / 2
                // The candidate's own poster is used first, then the lookup's.
                val poster = file.manualPoster.ifBlank { meta?.optString("poster").orEmpty() }
                picked[norm] = ScoredCandidate(file, parsed.title, if (poster.isBlank()) "" else absoluteUrl(poster), score)
            }
            val ranked = picked.values.sortedWith(ScoredCandidateDescendingComparator())
            mainHandler.post {
                // A screen that closed during the search takes no update.
                if (isFinishing || isDestroyed) return@post
                moreLikeList = ranked
                moreLikeAdapter?.notifyDataSetChanged()
                // The section hides when no recommendation was found on the worker.
                binding.layoutMoreLikeSection.visibility = if (ranked.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    // ===== Scene previews =====

    private fun cancelScreenshotJobs() {
        // cancel(true) interrupts downloads that are still running, and the list is then emptied
        // for the next request.
        screenshotActiveJobs.forEach { it.cancel(true) }
        screenshotActiveJobs.clear()
    }

    /** TMDB stills for the file's title (and episode), else frames from its stream. */
    private fun loadScenePreviews(file: MediaFile) {
        val parsed = parseMediaFilename(file.name)
        // Quality is left out of the identity, so the 720p and 1080p copies of one episode share
        // their previews.
        val identity = listOf(normalizeTitle(parsed.title), parsed.year, parsed.season, parsed.episode).joinToString("|")
        // Another quality of the same title shows the same scenes.
        if (identity == previewIdentity) {
            // When the previews have already settled, the prepare that selectFile just held runs
            // at once. While they are still pending, it keeps waiting for them.
            if (!previewsPending) runDeferredPrepare()
            return
        }
        previewIdentity = identity
        previewsPending = true
        // Titles known to have no stills skip TMDB and read frames straight away, with the
        // fallback wording.
        if (identity in tmdbEmptyIdentities) {
            loadRandomSourceFrames(file, showFallbackStatus = true)
            return
        }
        // The new generation goes with both the TMDB task and its fallback, together with the
        // views they fill.
        val generation = ++screenshotRequestGeneration
        cancelScreenshotJobs()
        binding.layoutScreenshotFrames.removeAllViews()
        binding.layoutScreenshots.visibility = View.VISIBLE
        binding.txtScreenshotStatus.visibility = View.VISIBLE
        // The status stays in view until a task replaces its text.
        binding.txtScreenshotStatus.text = "Looking for TMDB scenes…"
        val fallback = FallbackToSourceFramesTask(generation, this, identity, file)
        executor.execute(LoadTmdbScreenshotsTask(parsed.title, parsed.isSeries, parsed.year, parsed, this, fallback, generation,
            binding.layoutScreenshotFrames, binding.txtScreenshotStatus, binding.layoutScreenshots))
    }

    /**
     * Frames read from the file's own stream at random times. One job per frame, run one after
     * another through loadPreviewStep; the first opens the stream and picks the times.
     */
    fun loadRandomSourceFrames(file: MediaFile, showFallbackStatus: Boolean) {
        // The generation is raised here too, as for a TMDB request, and the older jobs are
        // cancelled.
        ++screenshotRequestGeneration
        cancelScreenshotJobs()
        // The prepare stays held until finishSourceFrames settles the previews.
        previewsPending = true
        val container = binding.layoutScreenshotFrames
        val status = binding.txtScreenshotStatus
        container.removeAllViews()
        binding.layoutScreenshots.visibility = View.VISIBLE
        status.visibility = View.VISIBLE
        status.text = if (showFallbackStatus) "No TMDB scenes for this title · reading frames from the video…" else "Reading frames from the video…"
        // All four cards are created up front, each with a spinner, so the layout does not jump as
        // frames arrive.
        val items = List(SOURCE_FRAME_COUNT) { frameCard(container) }
        items.forEach { item ->
            item.card.setOnClickListener {
                // A card still reading its frame has nothing to show yet.
                if (item.bitmap == null) return@setOnClickListener
                // Cards showing a frame, in their order on screen, numbered as labelled.
                val shown = items.filter { it.image.visibility == View.VISIBLE }.sortedBy { container.indexOfChild(it.card) }
                showScreenshotFullscreen(shown.mapIndexedNotNull { i, s -> s.bitmap?.let { i + 1 to it } }, shown.indexOf(item) + 1)
            }
        }
        // The frames are read with the same URL, referer, user agent and WebView cookies the
        // player uses.
        val url = streamUrl(file)
        val headers = HashMap<String, String>().apply {
            put("Referer", WorkerRouter.getReferer(this@DetailsActivity))
            put("User-Agent", USER_AGENT)
            cookiesFor(url).takeIf { it.isNotBlank() }?.let { put("Cookie", it) }
        }
        // One retriever is shared by every frame job, and its release is handed over in cleanup.
        val retriever = MediaMetadataRetriever()
        // Stays null until the first job reads a duration. With no duration, every frame stays
        // empty.
        val times = AtomicReference<List<Long?>?>(null)
        // Counts the frames read; its final value goes into the status line.
        val loaded = AtomicInteger()
        val jobs = ArrayList<() -> Unit>()
        val cleanup = listOf<() -> Unit>({ retriever.release() })
        val finished = { finishSourceFrames(items, times, loaded.get()) }
        items.forEach { item ->
            val index = jobs.size
            jobs += {
                screenshotExecutor.execute {
                    try {
                        if (index == 0) {
                            retriever.setDataSource(url, headers)
                            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                            // Skips the first and last 5%, where intros and credits sit.
                            if (durationMs > 0) times.set(List(items.size) { (durationMs * (0.05 + Random.nextDouble() * 0.9)).toLong() })
                        }
                        // A failed read or a missing time leaves the bitmap null.
                        item.bitmap = times.get()?.getOrNull(index)?.let { readFrame(retriever, it) }
                    } catch (_: Exception) {
                        // An unreadable stream leaves the frame empty; its step drops the card.
                    }
                    // Posted after success and failure alike, so every job reports exactly once.
                    mainHandler.post(PreviewStepRunnable(this, "frame", index, loaded, items, items.size, container, status, jobs, cleanup, finished))
                }
            }
        }
        // Only the first job starts here, because it is the one that opens the stream.
        jobs.first()()
    }

    private fun readFrame(retriever: MediaMetadataRetriever, timeMs: Long): Bitmap? {
        // Times are kept in milliseconds, and getFrameAtTime takes microseconds.
        // OPTION_CLOSEST_SYNC takes the nearest sync frame, not the exact moment.
        val frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: return null
        // Full-size frames are scaled to card width so four of them stay small in memory.
        if (frame.width <= 960) return frame
        // A 1920x1080 frame becomes 960x540, and the full-size source is recycled once the copy
        // exists.
        return Bitmap.createScaledBitmap(frame, 960, frame.height * 960 / frame.width, true).also { frame.recycle() }
    }

    private fun frameCard(container: LinearLayout): ScreenshotItem {
        val card = FrameLayout(this).apply {
            setBackgroundResource(R.drawable.bg_details_card)
            clipToOutline = true
        }
        val image = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // INVISIBLE keeps the card's size while it is empty. The click handler counts only
            // images that have been made VISIBLE.
            visibility = View.INVISIBLE
        }
        val spinner = ProgressBar(this)
        val label = TextView(this).apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(0x99000000.toInt())
            setPadding(dp(8), dp(2), dp(8), dp(2))
        }
        card.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        card.addView(spinner, FrameLayout.LayoutParams(dp(28), dp(28), Gravity.CENTER))
        card.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        // Every card keeps the same margin, since finishing reorders them.
        container.addView(card, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180)).apply { topMargin = dp(10) })
        // The bitmap starts out null and is filled by the card's frame job.
        return ScreenshotItem(card, image, spinner, label)
    }

    private fun finishSourceFrames(items: List<ScreenshotItem>, times: AtomicReference<List<Long?>?>, loaded: Int) {
        val container = binding.layoutScreenshotFrames
        // The times were random; the cards are put in playback order and numbered from the start.
        var number = 0
        // Card indices are ordered by ResolvedTimeComparator over the picked times, and each card
        // is re-added in that order. Only cards with a frame get a label, numbered from 0 through
        // FrameGroupLabel.
        items.indices.sortedWith(ResolvedTimeComparator(times)).forEach { i ->
            container.removeView(items[i].card)
            container.addView(items[i].card)
            if (items[i].bitmap != null) items[i].label.text = FrameGroupLabel(number++)
        }
        // Three frames read gives "3 frames from the video", one gives "1 frame from the video",
        // and none gives the failure text.
        binding.txtScreenshotStatus.text =
            if (loaded > 0) "$loaded frame${if (loaded == 1) "" else "s"} from the video" else "No preview frames could be read from this video"
        // The previews are settled, so the player's held prepare may run now.
        onPreviewsSettled()
    }

    fun showScreenshotFullscreen(items: List<Pair<Int, Bitmap>>, startNumber: Int) {
        if (items.isEmpty()) return
        // startNumber is a 1-based label. A number not among the items opens at the first one.
        var index = items.indexOfFirst { it.first == startNumber }.coerceAtLeast(0)
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        val counter = TextView(this).apply {
            setTextColor(Color.WHITE)
            setPadding(dp(12), dp(12), dp(12), dp(12))
        }
        val show = {
            image.setImageBitmap(items[index].second)
            counter.text = "${index + 1} / ${items.size}"
        }
        val gestures = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true on down lets the detector see the rest of the gesture.
            override fun onDown(e: MotionEvent) = true
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                dialog.dismiss()
                return true
            }
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Mostly vertical flings are ignored.
                if (abs(velocityX) < abs(velocityY)) return false
                // A swipe to the left shows the next still; the ends wrap around.
                index = (index + (if (velocityX < 0) 1 else -1) + items.size) % items.size
                show()
                return true
            }
        })
        // Taps and flings are read on the image, which fills the dialog.
        image.setOnTouchListener { _, event -> gestures.onTouchEvent(event) }
        dialog.setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(counter, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        })
        show()
        dialog.show()
    }

    /** Runs the held-back paused prepare once previews no longer need the stream. */
    fun runDeferredPrepare() {
        // Cleared before anything runs, so a held prepare runs at most once even when this is
        // called again.
        previewsPending = false
        // The field is emptied before the prepare is invoked, so a call made during the prepare
        // finds nothing left to run.
        deferredPrepare?.let {
            deferredPrepare = null
            it()
        }
    }

    /**
     * Called when source frames finish; it runs the held prepare.
     */
    fun onPreviewsSettled() = runDeferredPrepare()

    // ===== Player =====

    private fun streamUrl(file: MediaFile): String =
        "${WorkerRouter.getBaseUrl(this)}/download/${file.id}/${enc(file.name).replace("+", "%20")}"

    /** Cookies the catalogue page's WebView holds for the worker. */
    private fun cookiesFor(url: String): String = CookieManager.getInstance().getCookie(url).orEmpty()

    /** Makes [file] the player's file: the player is released and its paused prepare waits for the previews. */
    private fun selectFile(file: MediaFile) {
        // Both the id and the file are set before anything else, because the rows, Play and
        // download read them.
        selectedFileId = file.id
        selectedFile = file
        binding.txtPlayerHeader.text = file.name
        // The old player is released, and no player exists until the held prepare or Play builds
        // one.
        player?.release()
        player = null
        binding.playerView.player = null
        binding.playerPlaceholderOverlay.visibility = View.VISIBLE
        // Builds a paused player for this file. It runs when the previews settle, or is dropped
        // when Play comes first.
        deferredPrepare = { createPlayer(file, autoPlay = false) }
        // Updates the row highlights by tag without rebuilding the list.
        for (i in 0 until binding.layoutFilesList.childCount) {
            binding.layoutFilesList.getChildAt(i).let { it.isSelected = it.tag == file.id }
        }
        // Comes last because a repeat of the same title may run the held prepare at once, so
        // deferredPrepare has to be set first.
        loadScenePreviews(file)
    }

    /** [fallbackFrom] set builds the fallback player at that position instead of the primary one. */
    private fun createPlayer(file: MediaFile, autoPlay: Boolean, fallbackFrom: Long? = null): ExoPlayer {
        val url = streamUrl(file)
        // A null fallbackFrom builds the primary player from position 0. Otherwise the fallback
        // player starts at the failed player's position and is also given the file name.
        val exo = if (fallbackFrom == null) PlayerHelper.createExoPlayer(this, Uri.parse(url), cookiesFor(url), USER_AGENT, 0L, autoPlay)
            else PlayerHelper.createExoPlayerFallback(this, Uri.parse(url), cookiesFor(url), USER_AGENT, fallbackFrom, file.name, autoPlay)
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // The spinner shows only while buffering with play requested, so a paused prepare
                // buffers without it.
                binding.bufferingSpinner.visibility = if (state == Player.STATE_BUFFERING && exo.playWhenReady) View.VISIBLE else View.GONE
                // Reaching READY re-arms the automatic retry for a later error.
                if (state == Player.STATE_READY) isRecovering = false
            }

            override fun onPlayerError(error: PlaybackException) {
                // One automatic retry, as in PlayerActivity; when that fails too, the player is
                // rebuilt once as the fallback player. Only the fallback's error is shown, and a
                // paused prepare that fails stays quiet; Play prepares it again.
                if (!isRecovering) {
                    isRecovering = true
                    // The retry prepares the same player again and returns to where it failed.
                    val position = exo.currentPosition.coerceAtLeast(0L)
                    exo.prepare()
                    exo.seekTo(position)
                } else if (fallbackFrom == null) {
                    // Playing or not as the failed player was: its autoPlay, or Play pressed since.
                    val playing = exo.playWhenReady
                    // The failed player's position is read before release, so the fallback resumes
                    // at the same point.
                    val position = exo.currentPosition.coerceAtLeast(0L)
                    exo.release()
                    createPlayer(file, playing, position)
                } else if (exo.playWhenReady) {
                    Toast.makeText(this@DetailsActivity, "Playback error: ${error.localizedMessage ?: "Cannot play video"}", Toast.LENGTH_LONG).show()
                }
            }
        })
        // The new player replaces the old one in the view and in the field. A fallback built from
        // the error path replaces the player that failed there.
        binding.playerView.player = exo
        player = exo
        return exo
    }

    private fun play(file: MediaFile) {
        // Reselects only when a different file or nothing is selected, and that also starts its
        // previews.
        if (selectedFileId != file.id || selectedFile == null) selectFile(file)
        // Dropping the held prepare means the previews settling later will not build a second
        // player.
        deferredPrepare = null
        // Reuses a player that a settled preview already prepared; otherwise one is built to play
        // as soon as it is ready.
        val exo = player ?: createPlayer(file, autoPlay = true)
        isRecovering = false
        // A player left idle, such as one whose paused prepare failed, is prepared again.
        if (exo.playbackState == Player.STATE_IDLE) exo.prepare()
        exo.play()
        // The placeholder hides once playback is requested.
        binding.playerPlaceholderOverlay.visibility = View.GONE
        val url = streamUrl(file)
        // History stores the stream URL together with its cookies and user agent.
        PlaybackHistoryStore.record(this, file.id, file.name, url, cookiesFor(url), USER_AGENT)
    }

    /**
     * Seeks the current player and shows the offset on the seek HUD.
     */
    private fun seekBy(seconds: Long) = PlayerHelper.seekBySeconds(player, seconds, binding.txtSeekHud, mainHandler, hideSeekHud)

    private fun setupPlayerControls() {
        val pv = binding.playerView
        // Controls are looked up in the player view's layout. A missing id leaves that button
        // without a handler.
        pv.findViewById<ImageButton>(R.id.btnRewind10)?.setOnClickListener { seekBy(-10L) }
        pv.findViewById<ImageButton>(R.id.btnForward10)?.setOnClickListener { seekBy(10L) }
        pv.findViewById<ImageButton>(R.id.btnFullscreen)?.setOnClickListener { setFullscreen(!isFullscreen) }
        pv.findViewById<ImageButton>(R.id.btnAudioTrack)?.setOnClickListener {
            // After a track change, a later error gets its automatic retry again.
            PlayerHelper.showAudioTrackDialog(this, player) { isRecovering = false }
        }
        pv.findViewById<ImageButton>(R.id.btnSubtitles)?.let { button ->
            button.setOnClickListener { PlayerHelper.showSubtitleDialog(this, player) { on -> button.alpha = if (on) 1f else 0.6f } }
        }
        pv.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
            if (isFullscreen && !isLocked) binding.fullscreenTopControls.visibility = visibility
        })
        // Plays the selected file, or does nothing before one is selected.
        binding.playerPlaceholderPlayButton.setOnClickListener { selectedFile?.let(::play) }
        binding.btnFsBack.setOnClickListener { setFullscreen(false) }
        binding.btnFsLock.setOnClickListener { setLocked(true) }
        binding.btnUnlockOverlay.setOnClickListener { setLocked(false) }
        binding.btnFsSpeed.setOnClickListener {
            speedIndex = (speedIndex + 1) % PlayerHelper.SPEEDS.size
            val speed = PlayerHelper.SPEEDS[speedIndex]
            // Only a player that exists gets the new speed.
            player?.playbackParameters = PlaybackParameters(speed)
            binding.btnFsSpeed.text = "${speed}x"
        }
        binding.btnFsResize.setOnClickListener {
            // Pinch zoom is undone first, so the new resize mode starts from the unscaled view.
            pinchZoom?.reset()
            resizeModeIndex = (resizeModeIndex + 1) % PlayerHelper.RESIZE_MODES.size
            val (mode, label) = PlayerHelper.RESIZE_MODES[resizeModeIndex]
            pv.resizeMode = mode
            binding.btnFsResize.text = label
        }
        setupFullscreenGestures()
    }

    /** Moves the player view between its card and the fullscreen container. */
    private fun setFullscreen(on: Boolean) {
        // Repeating the current state does nothing, which avoids moving the view twice.
        if (on == isFullscreen) return
        isFullscreen = on
        // Back leaves fullscreen only while fullscreen is on.
        fullscreenBack.isEnabled = on
        val pv = binding.playerView
        (pv.parent as? ViewGroup)?.removeView(pv)
        (if (on) binding.fullscreenContainer else binding.playerFrameContainer)
            .addView(pv, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The container and its top controls show only in fullscreen.
        binding.fullscreenContainer.visibility = if (on) View.VISIBLE else View.GONE
        binding.fullscreenTopControls.visibility = if (on) View.VISIBLE else View.GONE
        // Only the player shows in fullscreen; the controller's top row moves below the top bar
        // (its 44 dp buttons and padding).
        binding.btnHistoryPopup.visibility = if (on) View.GONE else View.VISIBLE
        pv.findViewById<View>(androidx.media3.ui.R.id.exo_controller)?.setPadding(0, if (on) dp(76) else 0, 0, 0)
        binding.txtFsTitle.text = binding.txtPlayerHeader.text
        pv.findViewById<ImageButton>(R.id.btnFullscreen)
            ?.setImageResource(if (on) R.drawable.ic_player_fullscreen_exit else R.drawable.ic_player_fullscreen)
        // Fullscreen forces landscape from the sensor; leaving it lets the orientation follow the
        // defaults again.
        requestedOrientation = if (on) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        WindowInsetsControllerCompat(window, binding.root).apply {
            if (on) {
                hide(WindowInsetsCompat.Type.systemBars())
                // Hidden bars come back briefly on a swipe from the edge.
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else {
                show(WindowInsetsCompat.Type.systemBars())
            }
        }
        if (!on) {
            // Leaving fullscreen also unlocks and undoes any pinch zoom.
            setLocked(false)
            pinchZoom?.reset()
            // Brightness set by a swipe belongs to fullscreen; the card follows the system again.
            window.attributes = window.attributes.apply { screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE }
        }
    }

    private fun setLocked(locked: Boolean) {
        // Repeating the current state does nothing.
        if (locked == isLocked) return
        isLocked = locked
        binding.overlayLock.visibility = if (locked) View.VISIBLE else View.GONE
        // The top controls show only when unlocked and in fullscreen.
        binding.fullscreenTopControls.visibility = if (locked || !isFullscreen) View.GONE else View.VISIBLE
        // Without the controller, taps on the player bring up nothing while locked.
        binding.playerView.useController = !locked
        // Unlocking shows the controls at once, so the user sees them again.
        if (!locked) binding.playerView.showController()
    }

    /** Fullscreen only: pinch zoom, double-tap seek, and vertical swipes for brightness (left) and volume (right). */
    private fun setupFullscreenGestures() {
        // Shares the seek HUD and its hide Runnable with seekBy.
        val pinch = FullscreenPinchZoomController(this, binding.playerView, binding.txtSeekHud, mainHandler, hideSeekHud)
        // Kept in a field so resizing and leaving fullscreen can reset it.
        pinchZoom = pinch
        // The card keeps PlayerView's own tap handling; the lock overlay takes touches while locked.
        setupPlayerSwipeGestures(this, binding.playerView, pinch, binding.gestureHudCard, binding.imgGestureHud,
            binding.txtGestureHud, binding.progressGestureHud, { isFullscreen && !isLocked }, ::seekBy)
    }

    // ===== Buttons: download, watchlist, navigation =====

    private fun setupButtons() {
        // The top-bar back button closes the screen, even from inside a folder; btnFolderBack
        // steps up one folder instead.
        binding.btnBack.setOnClickListener { finish() }
        binding.btnFolderBack.setOnClickListener { folderBack() }
        binding.btnWatchlist.setOnClickListener { toggleWatchlist() }
        // Downloads the selected file, or does nothing before one is selected.
        binding.btnPlayerDownload.setOnClickListener { view -> selectedFile?.let { download(it, view) } }
        // Opens the history tab in MainActivity.
        binding.btnHistoryPopup.setOnClickListener { openMainTab("history") }
        binding.detailsBottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Each tab opens in MainActivity under the name passed as "open_tab".
                R.id.nav_all -> openMainTab("all")
                R.id.nav_anime -> openMainTab("anime")
                R.id.nav_series -> openMainTab("series")
                R.id.nav_downloads -> openMainTab("downloads")
                // The details screen has no profile page; its settings open here instead.
                R.id.nav_profile -> SettingsDialogs.showProfileOptions(this)
            }
            // The details screen is no tab of its own, so no item stays selected here.
            false
        }
    }

    private fun openMainTab(tab: String) {
        // CLEAR_TOP with SINGLE_TOP returns to a MainActivity already in the task, closing the
        // screens above it, and delivers the tab through onNewIntent.
        startActivity(Intent(this, MainActivity::class.java)
            .putExtra("open_tab", tab)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    private fun download(file: MediaFile, from: View) {
        val url = streamUrl(file)
        // The download uses the same URL, cookies and user agent as the player.
        AppDownloadManager.startDownload(this, url, file.name, cookiesFor(url), USER_AGENT)
        Toast.makeText(this, "Download started: ${file.name}", Toast.LENGTH_SHORT).show()
        // The badge starts from the button that was tapped.
        flyToDownloads(from)
    }

    /**
     * The layout's badge flies from the tapped button to the Downloads tab; a download tapped while
     * it is still in the air gets a temporary copy that removes itself on landing.
     */
    private fun flyToDownloads(from: View) {
        val root = binding.detailsRoot
        // Falls back to the whole navigation bar when the Downloads item is not found.
        val target = binding.detailsBottomNav.findViewById<View>(R.id.nav_downloads) ?: binding.detailsBottomNav
        val shared = binding.txtFlyDownloadBadge
        // A visible shared badge means an earlier flight is still under way.
        val busy = shared.visibility == View.VISIBLE
        val badge = if (!busy) shared else TextView(this).apply {
            text = shared.text
            setTextColor(shared.currentTextColor)
            // The copy gets a drawable of its own, built from the shared badge's background.
            background = shared.background?.constantState?.newDrawable()
            root.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Window coordinates minus the root's give positions inside the root, which is where the
        // badge moves.
        val rootAt = IntArray(2).also(root::getLocationInWindow)
        val fromAt = IntArray(2).also(from::getLocationInWindow)
        val toAt = IntArray(2).also(target::getLocationInWindow)
        badge.scaleX = 1f
        badge.scaleY = 1f
        badge.x = (fromAt[0] - rootAt[0]).toFloat()
        badge.y = (fromAt[1] - rootAt[1]).toFloat()
        // Shown only after its start position and scale are reset, so it never appears where it
        // last landed.
        badge.visibility = View.VISIBLE
        // Ends with its left edge at the horizontal middle of the Downloads item, at that item's
        // top, shrunk to 60%.
        badge.animate()
            .x((toAt[0] - rootAt[0]).toFloat() + target.width / 2f)
            .y((toAt[1] - rootAt[1]).toFloat())
            .scaleX(0.6f).scaleY(0.6f)
            .setDuration(650L)
            .setListener(if (busy) DownloadFlyEndListener(root, badge, target) else NavFlyAnimatorListener(badge, target, NoOpFlyCallback))
            .start()
    }

    private fun toggleWatchlist() {
        // Entries are keyed by file name, not id, so two copies with the same name share one
        // entry.
        val file = activeFile ?: return
        if (UserMediaStore.isInWatchlist(this, file.name)) {
            UserMediaStore.removeFromWatchlist(this, file.name)
        } else {
            UserMediaStore.addToWatchlist(this, UserMediaStore.Entry(
                name = file.name,
                displayTitle = currentParsed.title.ifBlank { file.name },
                year = currentParsed.year.ifBlank { null },
                rating = currentRating,
                genres = currentGenres,
                overview = currentOverview,
                poster = currentPosterUrl,
                fileJson = fileJson(file),
                addedAt = System.currentTimeMillis()
            ))
        }
        // The label is refreshed from the store after either change.
        updateWatchlistButton()
    }

    private fun updateWatchlistButton() {
        // "== true" treats a null activeFile as not in the list.
        val inList = activeFile?.let { UserMediaStore.isInWatchlist(this, it.name) } == true
        binding.btnWatchlist.text = if (inList) "✓ In Watchlist" else "+ Add to Watchlist"
    }

    /**
     * Keeps the row's binding, so onBind reaches its views without any lookups.
     */
    private class BindingHolder<B : ViewBinding>(val b: B) : RecyclerView.ViewHolder(b.root)

    companion object {
        /**
         * Extra names that the screens opening this one put on their intents.
         */
        const val EXTRA_FILE_JSON = "file_json"
        const val EXTRA_FILE_ID = "file_id"
        const val EXTRA_POSTER = "poster"

        private const val FOLDER_MIME = "application/vnd.google-apps.folder"
        /**
         * Sent with image, frame, player, history and download requests alike.
         */
        private const val USER_AGENT = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36"
        /**
         * Four frame cards per source read.
         */
        private const val SOURCE_FRAME_COUNT = 4
        /**
         * At most eight worker searches per more-like refresh.
         */
        private const val MORE_LIKE_QUERIES = 8
        /**
         * Compared against lowercased extensions.
         */
        private val VIDEO_EXTENSIONS = setOf("mkv", "mp4", "m4v", "avi", "mov", "webm", "ts", "m2ts", "flv", "wmv", "mpg", "mpeg", "3gp")
        /**
         * Word boundaries keep the tag from matching inside longer words. The NxNN form needs a
         * two- or three-digit episode, so "1x5" does not count.
         */
        private val SEASON_EPISODE = Regex("\\bS(\\d{1,2})\\s*E(\\d{1,3})\\b|\\b(\\d{1,2})x(\\d{2,3})\\b", RegexOption.IGNORE_CASE)
        /**
         * The trailing word boundary means "S01E02" does not match here, because the 1 and the E
         * touch.
         */
        private val SEASON_ONLY = Regex("\\b(?:S|Season\\s*)(\\d{1,2})\\b", RegexOption.IGNORE_CASE)
        /**
         * Matches "E12", "EP12", "Episode 12", or a number between spaced dashes such as " - 12".
         */
        private val EPISODE_ONLY = Regex("\\b(?:E|EP|Episode\\s*)(\\d{1,3})\\b|\\s-\\s(\\d{1,3})\\b", RegexOption.IGNORE_CASE)
        /**
         * Four-digit years starting with 19 or 20, as whole words.
         */
        private val YEAR = Regex("\\b(?:19|20)\\d{2}\\b")
        /**
         * Case-insensitive, so "4K" and "1080P" match as well.
         */
        private val QUALITY = Regex("\\b(?:2160p|1440p|1080p|720p|576p|480p|360p|4k)\\b", RegexOption.IGNORE_CASE)
    }
}
