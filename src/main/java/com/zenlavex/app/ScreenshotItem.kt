package com.zenlavex.app

import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

/**
 * One preview card of the source-frame chain. Its frame job writes [bitmap] on a background
 * thread and the job's step reads it on the main thread, hence the volatile field.
 */
class ScreenshotItem(
    val card: FrameLayout,
    val image: ImageView,
    val spinner: ProgressBar,
    val label: TextView
) {
    @Volatile var bitmap: Bitmap? = null
}
