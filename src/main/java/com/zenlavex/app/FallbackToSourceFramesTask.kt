/*
 * Skips itself when a newer screenshot request has started or the activity is finishing or
 * destroyed; otherwise records the identity as having no TMDB stills and loads random source
 * frames.
 */
package com.zenlavex.app

internal class FallbackToSourceFramesTask(
    private val generation: Int,
    private val activity: DetailsActivity,
    private val identity: String,
    private val file: DetailsActivity.MediaFile
) : () -> Unit {
    override fun invoke() {
        if (generation != activity.screenshotRequestGeneration || activity.isFinishing || activity.isDestroyed) return
        activity.tmdbEmptyIdentities.add(identity)
        activity.loadRandomSourceFrames(file, showFallbackStatus = false)
    }
}
