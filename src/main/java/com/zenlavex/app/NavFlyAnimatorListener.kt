/*
 * Restores a badge once its fly animation finishes. On end it hides the badge, resets its arrow
 * text, pulses targetView to 1.06 and back over 100 ms each, and calls onComplete.
 */
package com.zenlavex.app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView

class NavFlyAnimatorListener(
    private val badge: TextView,
    private val targetView: View,
    private val onComplete: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        badge.visibility = View.GONE
        badge.text = "⬇"
        targetView.animate().scaleX(1.06f).scaleY(1.06f).setDuration(100)
            .withEndAction { targetView.animate().scaleX(1f).scaleY(1f).setDuration(100).start() }
            .start()
        onComplete()
    }

    /**
     * Cancellation also clears the badge's translation, and it skips both the pulse and
     * onComplete.
     */
    override fun onAnimationCancel(animation: Animator) {
        badge.visibility = View.GONE
        badge.text = "⬇"
        badge.translationX = 0f
        badge.translationY = 0f
    }
}
