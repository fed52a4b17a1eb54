/*
 * Builds a worker GET path from the URL-encoded title, an optional year, a tv type for series and
 * fixed g and v values, then fetches it through WorkerRouter failover. From the reply it reads
 * vote, overview, genre strings, poster and backdrop, and posts them to applyTmdbMetadata on the
 * main handler. A null result or a parse failure leaves the UI unchanged.
 */
package com.zenlavex.app

import java.net.URLEncoder
import org.json.JSONObject

/**
 * Fetches TMDB metadata and genre enrichment for a file from the worker.
 * Applies the result back to the details UI, respecting manual poster overrides.
 */
internal class FetchWorkerDataTask(
    private val parsed: DetailsActivity.ParsedName,
    private val detailsActivity: DetailsActivity,
    private val file: DetailsActivity.MediaFile,
) : () -> Unit {

    override fun invoke() {
        val sb = StringBuilder("/tmdb/poster?title=")
        sb.append(URLEncoder.encode(parsed.title, "UTF-8"))
        if (parsed.year.isNotBlank()) {
            sb.append("&year=")
            sb.append(URLEncoder.encode(parsed.year, "UTF-8"))
        }
        if (parsed.isSeries) sb.append("&type=tv")
        // For example, title "Up" with year "2009" for a movie gives
        // /tmdb/poster?title=Up&year=2009&g=1&v=4.
        sb.append("&g=1&v=4")
        val result = WorkerRouter.fetchTextWithFailover(detailsActivity, sb.toString(), "GET")
        if (result == null) return
        try {
            val json = JSONObject(result.second)
            val vote = json.optDouble("vote", 0.0)
            val overview = json.optString("overview", "")
            val hasManualPoster = !file.manualPoster.isNullOrBlank()
            // With a manual poster set, blank poster and backdrop strings go to applyTmdbMetadata
            // instead of the worker's art.
            val poster = if (hasManualPoster) "" else json.optString("poster", "")
            val backdrop = if (hasManualPoster) "" else json.optString("backdrop", "")
            val genresArr = json.optJSONArray("genres")
            val genres = ArrayList<String>()
            if (genresArr != null) {
                for (i in 0 until genresArr.length()) {
                    // Genres here are plain strings, and blank entries are dropped.
                    val g = genresArr.optString(i, "")
                    if (g.isNotBlank()) genres.add(g)
                }
            }
            detailsActivity.mainHandler.post {
                if (detailsActivity.isFinishing || detailsActivity.isDestroyed) return@post
                detailsActivity.applyTmdbMetadata(vote, genres, overview, backdrop, poster)
            }
        } catch (_: Exception) {
            // Non-fatal: leave UI as-is.
        }
    }
}
