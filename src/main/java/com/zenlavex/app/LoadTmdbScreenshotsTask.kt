/*
 * Looks up at most five TMDB still URLs for a title through a worker endpoint, then shows one card
 * per still and downloads the bitmaps in parallel. LoadTmdbScreenshotsTask does the lookup and
 * posts either showScreenshots or the fallback callback through activity.mainHandler.
 * showScreenshots builds cards with spinners and submits each download to screenshotExecutor,
 * whose results are posted back to the same handler. Every posted step compares its generation
 * with screenshotRequestGeneration and checks that the activity is alive, so results of a
 * superseded request are dropped. When all downloads have reported, the jobs leave
 * screenshotActiveJobs and either the fallback or onPreviewsSettled runs.
 */
package com.zenlavex.app

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import java.net.URLEncoder
import java.util.concurrent.Future

import org.json.JSONArray
import org.json.JSONObject

internal class LoadTmdbScreenshotsTask(
    private val title: String,
    private val isSeries: Boolean,
    private val year: String,
    private val parsed: DetailsActivity.ParsedName,
    private val activity: DetailsActivity,
    private val fallbackToSourceFrames: () -> Unit,
    private val generation: Int,
    private val framesContainer: LinearLayout,
    private val status: TextView,
    private val section: LinearLayout
) : () -> Unit {
    override fun invoke() {
        try {
            // Season and episode are added only for series and only when positive, so a series at
            // season 2, episode 5 titled "Foo Bar" with year 2020 gives
            // /tmdb/screenshots?title=Foo+Bar&type=tv&year=2020&season=2&episode=5.
            val endpoint = buildString {
                append("/tmdb/screenshots?title=")
                append(URLEncoder.encode(title, "UTF-8"))
                append("&type=")
                append(if (isSeries) "tv" else "movie")
                if (year.isNotBlank()) append("&year=").append(URLEncoder.encode(year, "UTF-8"))
                if (isSeries && parsed.season > 0) append("&season=").append(parsed.season)
                if (isSeries && parsed.episode > 0) append("&episode=").append(parsed.episode)
            }
            // The result is destructured into the answering worker's base URL and the body text; a
            // null result becomes an empty list below and so leads to the fallback.
            val fetched = WorkerRouter.fetchTextWithFailover(
                activity,
                endpoint,
                timeoutMs = 12_000
            )
            // Relative still paths are resolved against the worker that answered.
            val result = fetched?.let { (workerUrl, json) ->
                val payload = JSONObject(json)
                // A payload whose ok is not true counts as having no stills rather than as an
                // error.
                if (!payload.optBoolean("ok")) {
                    emptyList<String>()
                } else {
                    val stills = payload.optJSONArray("stills") ?: JSONArray()
                    (0 until stills.length()).mapNotNull { index ->
                        stills.optJSONObject(index)?.let { still ->
                            val raw = still.optString("url", "")
                            // Absolute http(s) URLs pass through unchanged, and a path such as
                            // /a.jpg from a worker base ending in x/ becomes x/a.jpg once the
                            // trailing slash is trimmed; anything else turns blank and is dropped
                            // by mapNotNull.
                            val url = when {
                                raw.startsWith("https://") || raw.startsWith("http://") -> raw
                                raw.startsWith("/") -> workerUrl.trimEnd('/') + raw
                                else -> ""
                            }
                            url.takeIf { it.isNotBlank() }
                        }
                    }.distinct().take(5)
                }
            }
            // Both outcomes are posted to the main handler, so neither the fallback nor the UI
            // work runs on the calling thread.
            val urls = result ?: emptyList()
            if (urls.isEmpty()) {
                activity.mainHandler.post { fallbackToSourceFrames() }
            } else {
                activity.mainHandler.post { activity.showScreenshots(generation, framesContainer, status, urls, section, fallbackToSourceFrames) }
            }
        } catch (t: Throwable) {
            // Any failure, such as a failed request or malformed JSON, is logged and handled like
            // finding no stills.
            Log.w("DetailsPreview", "TMDB scene fetch failed", t)
            activity.mainHandler.post { fallbackToSourceFrames() }
        }
    }

}

/**
 * Runs from a post on mainHandler, and calls fallbackToSourceFrames only after every download has
 * reported and none produced a bitmap.
 */
private fun DetailsActivity.showScreenshots(
    generation: Int,
    framesContainer: LinearLayout,
    status: TextView,
    stills: List<String>,
    section: LinearLayout,
    fallbackToSourceFrames: () -> Unit
) {
    // A different generation means a newer request has started, so this request's stills are
    // discarded.
    if (generation != screenshotRequestGeneration || isFinishing || isDestroyed) {
        return
    }
    runDeferredPrepare()

    framesContainer.removeAllViews()
    status.visibility = View.VISIBLE
    status.text = "Loading ${stills.size} TMDB scene${if (stills.size == 1) "" else "s"}…"

    val views = ArrayList<Triple<FrameLayout, ImageView, ProgressBar>>(stills.size)
    val horizontalPadding = 28
    // Screen width in dp minus 28, at least 240; a 1080 px screen at density 2.625 gives 411 - 28
    // = 383, and the next line makes each card 145 dp tall (383 × 0.38), never below 120.
    val contentWidth = (resources.displayMetrics.widthPixels / resources.displayMetrics.density - horizontalPadding)
        .toInt()
        .coerceAtLeast(240)
    val screenshotHeightDp = (contentWidth * 0.38f).toInt().coerceAtLeast(120)
    stills.indices.forEach { i ->
        val wrap = FrameLayout(this).apply {
            setBackgroundResource(R.drawable.bg_details_card)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(screenshotHeightDp)).apply {
                if (i > 0) topMargin = dp(10)
            }
            clipToOutline = true
        }
        val image = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            contentDescription = "TMDB scene ${i + 1}. Tap for fullscreen; swipe to browse"
            // Kept invisible until its bitmap arrives, so that only the spinner shows.
            visibility = View.INVISIBLE
            isClickable = true
            isFocusable = true
            setOnClickListener {
                // Collects only cards that already hold a bitmap, keeping their 1-based positions,
                // so with cards 1 and 3 loaded the viewer gets entries 1 and 3 and opens at this
                // card's number.
                val items = views.mapIndexedNotNull { index, (_, iv, _) ->
                    (iv.drawable as? BitmapDrawable)?.bitmap
                        ?.let { bitmap -> index + 1 to bitmap }
                }
                showScreenshotFullscreen(items, i + 1)
            }
        }
        val spinner = ProgressBar(this).apply {
            indeterminateTintList = ColorStateList.valueOf(Color.parseColor("#FF3344"))
        }
        wrap.addView(image, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        wrap.addView(spinner, FrameLayout.LayoutParams(dp(28), dp(28), Gravity.CENTER))
        framesContainer.addView(wrap)
        views.add(Triple(wrap, image, spinner))
    }

    val futures = ArrayList<Future<*>>(stills.size)
    // Counts finished downloads, whether they succeeded or failed; it is changed only inside posts
    // to mainHandler.
    var completed = 0
    stills.forEachIndexed { index, url ->
        val future = screenshotExecutor.submit {
            // Returns early if the executor thread is already interrupted before the download
            // begins.
            if (Thread.currentThread().isInterrupted) return@submit
            val bitmap = fetchAndDecodeBitmap(url, 1600, 900, 10_000)
            mainHandler.post {
                // Checked again because the request may have been replaced during the download; a
                // stale report is not counted.
                if (generation != screenshotRequestGeneration || isFinishing || isDestroyed) return@post
                completed++
                val (wrap, image, spinner) = views[index]
                // A null bitmap hides the whole card, while the first successful bitmap makes the
                // section visible.
                if (bitmap != null) {
                    image.setImageBitmap(bitmap)
                    image.visibility = View.VISIBLE
                    spinner.visibility = View.GONE
                    section.visibility = View.VISIBLE
                } else {
                    spinner.visibility = View.GONE
                    wrap.visibility = View.GONE
                }
                val loaded = views.count { it.second.drawable != null }
                status.visibility = View.VISIBLE
                // With 3 stills, after 2 reports and 1 success this reads "1 of 3 TMDB scenes
                // loaded", and after all 3 reports with 2 successes it reads "2 TMDB scenes
                // loaded".
                status.text = when {
                    completed >= stills.size && loaded > 0 -> "$loaded TMDB scene${if (loaded == 1) "" else "s"} loaded"
                    loaded > 0 -> "$loaded of ${stills.size} TMDB scenes loaded"
                    else -> "Loading TMDB scenes…"
                }
                // True only on the last counted report, so cleanup and the handoff happen once.
                if (completed >= stills.size) {
                    screenshotActiveJobs.removeAll(futures.toSet())
                    if (loaded == 0) fallbackToSourceFrames() else onPreviewsSettled()
                }
            }
        }
        futures.add(future)
    }
    // Registering after the loop still works, because every completion post queues behind this
    // call on the same handler, so futures is complete by the time it is removed.
    screenshotActiveJobs.addAll(futures)
}
