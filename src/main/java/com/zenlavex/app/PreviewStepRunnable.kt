package com.zenlavex.app

import android.widget.LinearLayout
import android.widget.TextView
import java.util.concurrent.atomic.AtomicInteger

/** Runnable that forwards its captured arguments to loadPreviewStep. */
class PreviewStepRunnable(
    val activity: DetailsActivity,
    val label: String,
    val index: Int,
    val loaded: AtomicInteger,
    val items: List<ScreenshotItem>,
    val total: Int,
    val framesContainer: LinearLayout,
    val status: TextView,
    val jobs: List<() -> Unit>,
    val cleanup: List<() -> Unit>,
    val onFinished: () -> Unit
) : Runnable {
    /**
     * There is no logic of its own here. The arguments reach loadPreviewStep in exactly
     * the order that step expects.
     */
    override fun run() = loadPreviewStep(activity, label, index, loaded, items, total, framesContainer, status, jobs, cleanup, onFinished)
}
