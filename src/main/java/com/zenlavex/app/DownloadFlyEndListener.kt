/*
 * When the badge animation finishes, the badge is removed from the root layout, and the target
 * view, if there is one, grows to 1.22x over 130 ms and then shrinks back.
 */
package com.zenlavex.app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Removes the flying download badge when its animation ends and briefly pulses the target view.
 */
class DownloadFlyEndListener(
    private val rootView: FrameLayout,
    private val badge: TextView,
    private val targetView: View?
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        rootView.removeView(badge)
        // A null target only skips the pulse, because the badge has already been removed.
        val tv = targetView ?: return
        tv.animate()
            .scaleX(1.22f)
            .scaleY(1.22f)
            .setDuration(130L)
            .withEndAction {
                tv.animate().scaleX(1f).scaleY(1f).setDuration(130L).start()
            }
            .start()
    }
}
