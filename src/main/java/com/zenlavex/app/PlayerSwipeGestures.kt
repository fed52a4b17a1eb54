package com.zenlavex.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.PlayerView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Touches on the main screen's inline player and the details screen's fullscreen player: taps
 * toggle the controls, double taps seek 10 s back (left half) or forward, a pinch zooms, and a
 * vertical drag sets the brightness (left half) or the volume (right half) with the gesture HUD
 * showing the level. While [enabled] says no, touches go to the view itself.
 */
@SuppressLint("ClickableViewAccessibility")
fun setupPlayerSwipeGestures(
    activity: Activity,
    playerView: PlayerView,
    pinch: FullscreenPinchZoomController,
    hudCard: View,
    hudIcon: ImageView,
    hudText: TextView,
    hudProgress: ProgressBar,
    enabled: () -> Boolean,
    seek: (Long) -> Unit
) {
    val window = activity.window
    val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
    val taps = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (playerView.isControllerFullyVisible) playerView.hideController() else playerView.showController()
            return true
        }
        override fun onDoubleTap(e: MotionEvent): Boolean {
            seek(if (e.x < playerView.width / 2f) -10L else 10L)
            return true
        }
    })
    var startX = 0f
    var startY = 0f
    var startLevel = 0f
    var dragging = false
    playerView.setOnTouchListener { view, event ->
        if (!enabled()) return@setOnTouchListener false
        if (pinch.onTouchEvent(event)) {
            dragging = false
            hudCard.visibility = View.GONE
            return@setOnTouchListener true
        }
        val leftHalf = startX < view.width / 2f
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                dragging = false
                startLevel = if (event.x < view.width / 2f) window.attributes.screenBrightness.takeIf { it >= 0f } ?: 0.5f
                else audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = startY - event.y
                // Mostly vertical moves past 28 px are swipes; the rest stay taps for the detector.
                if (!dragging && abs(dy) > 28f && abs(dy) > abs(event.x - startX)) dragging = true
                if (dragging) {
                    // A swipe over 70% of the height moves the level from one end to the other.
                    val level = (startLevel + dy / (view.height.coerceAtLeast(1) * 0.7f)).coerceIn(0f, 1f)
                    if (leftHalf) {
                        window.attributes = window.attributes.apply { screenBrightness = level.coerceAtLeast(0.01f) }
                    } else {
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (level * maxVolume).roundToInt(), 0)
                    }
                    hudIcon.setImageResource(if (leftHalf) R.drawable.ic_player_brightness else R.drawable.ic_player_volume)
                    hudText.text = "${(level * 100).roundToInt()}%"
                    hudProgress.progress = (level * 100).roundToInt()
                    hudCard.visibility = View.VISIBLE
                    return@setOnTouchListener true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                hudCard.visibility = View.GONE
                return@setOnTouchListener true
            }
        }
        taps.onTouchEvent(event)
    }
}
