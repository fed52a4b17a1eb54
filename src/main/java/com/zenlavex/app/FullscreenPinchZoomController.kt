/*
 * Pinch zooms the player's content frame, or its video surface if no frame is found. Touch events
 * go through onTouchEvent into a ScaleGestureDetector, whose onScale callback updates the shared
 * scale and pan state and then calls applyTransform. applyTransform clamps the pan so the scaled
 * content cannot slide past the player's edges, then writes the scale and translation onto the
 * target view. Each scale step also shows the zoom percent in the HUD and reschedules
 * hideHudRunnable for 800 ms later. reset returns the state and the view to 1x with no pan.
 */
package com.zenlavex.app

import android.content.Context
import android.os.Handler
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.media3.ui.PlayerView

/**
 * Pinch zoom for the fullscreen player view: turns touch gestures into a scale and a bounded pan,
 * applies them to the player's content, and shows the current zoom level in a HUD text view.
 */
class FullscreenPinchZoomController(
    context: Context,
    private val playerView: PlayerView,
    private val hudTextView: TextView,
    private val uiHandler: Handler,
    private val hideHudRunnable: Runnable
) {
    private var scaleFactor = 1f
    private var lastFocusX = 0f
    private var lastFocusY = 0f
    private var transX = 0f
    private var transY = 0f
    var isPinchActive = false
        private set

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            lastFocusX = detector.focusX
            lastFocusY = detector.focusY
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val prev = scaleFactor
            scaleFactor *= detector.scaleFactor
            // Scale stays between 0.65x and 4x; for example, 3.8 times 1.1 gives 4.18, which is
            // clamped to 4.
            scaleFactor = scaleFactor.coerceIn(0.65f, 4.0f)

            // Snap to 100% when the scale enters the band around 1x from outside it.
            if (scaleFactor in 0.97f..1.03f && prev !in 0.97f..1.03f) {
                scaleFactor = 1f
            }

            // Panning follows the movement of the gesture focus only while zoomed in; at or below
            // 1x the content is recentred.
            if (scaleFactor > 1.0f) {
                transX += (detector.focusX - lastFocusX)
                transY += (detector.focusY - lastFocusY)
            } else {
                transX = 0f
                transY = 0f
            }

            lastFocusX = detector.focusX
            lastFocusY = detector.focusY

            applyTransform()

            // toInt truncates, so a scale of 1.259 shows as 125%.
            val pct = (scaleFactor * 100).toInt()
            hudTextView.text = if (pct == 100) "🔍 100% (Fit)" else "🔍 $pct%"
            hudTextView.visibility = View.VISIBLE
            uiHandler.removeCallbacks(hideHudRunnable)
            uiHandler.postDelayed(hideHudRunnable, 800)

            return true
        }
    }).apply {
        // Quick scale is turned off so that a double-tap-and-drag does not zoom.
        isQuickScaleEnabled = false
    }

    private fun resolveZoomTarget(): View? {
        return playerView.findViewById<View>(androidx.media3.ui.R.id.exo_content_frame)
            ?: playerView.videoSurfaceView
    }

    /**
     * Returns whether the event is treated as part of a pinch; the detector sees every event first
     * so that its state is current for the checks below.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)

        return when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (event.pointerCount >= 2) {
                    isPinchActive = true
                }
                isPinchActive || scaleDetector.isInProgress || event.pointerCount >= 2
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.pointerCount <= 2) {
                    isPinchActive
                } else {
                    isPinchActive || scaleDetector.isInProgress || event.pointerCount >= 2
                }
            }
            // The final lift clears the pinch flag but still reports that the event belonged to
            // the pinch it ended.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasPinching = isPinchActive
                isPinchActive = false
                wasPinching
            }
            else -> isPinchActive || scaleDetector.isInProgress || event.pointerCount >= 2
        }
    }

    fun applyTransform() {
        val target = resolveZoomTarget() ?: return

        // Ensure zoom can extend beyond player bounds instead of being clipped.
        playerView.clipChildren = false
        playerView.clipToPadding = false
        (target.parent as? ViewGroup)?.apply {
            clipChildren = false
            clipToPadding = false
        }

        // Falls back to the target's own size when the player has no measured size yet.
        val viewW = playerView.width.takeIf { it > 0 } ?: target.width
        val viewH = playerView.height.takeIf { it > 0 } ?: target.height
        // The pan limit is half the overflow: a 1000 px wide target at 2x inside a 1000 px player
        // may move 500 px either way.
        val maxTransX = if (scaleFactor > 1.0f) ((target.width * scaleFactor - viewW) / 2f).coerceAtLeast(0f) else 0f
        val maxTransY = if (scaleFactor > 1.0f) ((target.height * scaleFactor - viewH) / 2f).coerceAtLeast(0f) else 0f

        transX = if (maxTransX > 0f) transX.coerceIn(-maxTransX, maxTransX) else 0f
        transY = if (maxTransY > 0f) transY.coerceIn(-maxTransY, maxTransY) else 0f

        // The pivot sits at the centre so the zoom grows evenly from the middle, matching the
        // symmetric pan limits.
        target.pivotX = target.width / 2f
        target.pivotY = target.height / 2f
        target.scaleX = scaleFactor
        target.scaleY = scaleFactor
        target.translationX = transX
        target.translationY = transY
    }

    fun reset() {
        scaleFactor = 1f
        transX = 0f
        transY = 0f
        isPinchActive = false
        val target = resolveZoomTarget() ?: return
        target.scaleX = 1f
        target.scaleY = 1f
        target.translationX = 0f
        target.translationY = 0f
    }

    fun getScaleFactor(): Float = scaleFactor
}
