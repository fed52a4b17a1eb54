package com.zenlavex.app

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.concurrent.atomic.AtomicInteger

/**
 * One step of a preview chain, run on the main thread once the job for [index] has finished:
 * shows its frame or drops its card, updates the status line, then starts the next job. The jobs
 * run one after another because they all seek in the same stream. [cleanup] runs whenever the
 * chain stops, finished or replaced by a newer request; [onFinished] only when it finished.
 */
internal fun loadPreviewStep(
    activity: DetailsActivity,
    label: String,
    index: Int,
    loaded: AtomicInteger,
    items: List<ScreenshotItem>,
    total: Int,
    framesContainer: LinearLayout,
    status: TextView,
    jobs: List<() -> Unit>,
    cleanup: List<() -> Unit>,
    onFinished: () -> Unit
) {
    val item = items[index]
    // A newer request empties the container, so a card no longer in it belongs to a stale chain.
    if (item.card.parent !== framesContainer || activity.isFinishing || activity.isDestroyed) {
        cleanup.forEach { it() }
        return
    }
    item.spinner.visibility = View.GONE
    val bitmap = item.bitmap
    if (bitmap != null) {
        loaded.incrementAndGet()
        item.image.setImageBitmap(bitmap)
        item.image.visibility = View.VISIBLE
    } else {
        // A frame that could not be read collapses its card instead of leaving an empty frame.
        item.card.visibility = View.GONE
    }
    status.text = "${loaded.get()} of $total ${label}s loaded"
    val next = jobs.getOrNull(index + 1)
    if (next != null) {
        next()
        return
    }
    cleanup.forEach { it() }
    onFinished()
}
