package com.zenlavex.app

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Runnable that forwards its captured arguments to loadTmdbScreenshotsStep. */
class TmdbScreenshotsRunnable constructor(
    val activity: DetailsActivity,
    val label: String,
    val index: Int,
    val counter: Ref.IntRef,
    val items: List<ScreenshotItem>,
    val count: Int,
    val layout: android.widget.LinearLayout,
    val textView: TextView,
    val extras: List<() -> Unit>,
    val others: List<() -> Unit>,
    val callback: () -> Unit
) : Runnable {
    /**
     * There is no logic of its own here. The arguments reach loadTmdbScreenshotsStep in exactly
     * the order that step expects.
     */
    override fun run() = loadTmdbScreenshotsStep(activity, label, index, counter, items, count, layout, textView, extras, others, callback)
}
