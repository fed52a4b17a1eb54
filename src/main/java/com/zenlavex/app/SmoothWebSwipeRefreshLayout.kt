/*
 * A pull-to-refresh container that starts a refresh drag only for a long, steep downward pull, and
 * otherwise leaves touches to the web content. onInterceptTouchEvent records the down point and
 * then judges each move until one outcome is reached. Clearly sideways motion sets a latch that
 * also refuses nested scrolls. A qualifying pull is latched as accepted and handed to the base
 * class. Other code may set blockInterceptFromWeb mid-gesture. Up or cancel clears all three
 * flags, so each gesture starts fresh.
 */
package com.zenlavex.app

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlin.math.abs

/**
 * Stops only for clear sideways motion, allowing diagonal drags to still reach WebView.
 */
class SmoothWebSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var declinedForHorizontal = false
    private var acceptedVerticalPull = false

    /** When true, touches and nested scrolls are left to the web content; cleared on up/cancel. */
    @Volatile
    var blockInterceptFromWeb: Boolean = false

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        if (blockInterceptFromWeb || declinedForHorizontal || canChildScrollUp()) return false
        return super.onStartNestedScroll(child, target, axes, type)
    }

    @Deprecated("Deprecated in Java")
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        if (blockInterceptFromWeb || declinedForHorizontal || canChildScrollUp()) return false
        return super.onStartNestedScroll(child, target, nestedScrollAxes)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                declinedForHorizontal = false
                acceptedVerticalPull = false
                val handled = super.onInterceptTouchEvent(ev)
                // The base class still sees the down even when blocked, so its own drag tracking
                // starts from the correct point.
                return if (blockInterceptFromWeb) false else handled
            }
            MotionEvent.ACTION_MOVE -> {
                if (blockInterceptFromWeb || declinedForHorizontal) return false
                if (!acceptedVerticalPull) {
                    val dx = abs(ev.x - startX)
                    val dy = ev.y - startY
                    // With a slop of 8 px, a move of 10 px sideways and 12 px down is declined,
                    // since 10 exceeds both 3.6 and 7.8.
                    if (dx > touchSlop * 0.45f && dx > abs(dy) * 0.65f) {
                        declinedForHorizontal = true
                        return false
                    }
                    // Only take downward pulls that are long enough and clearly vertical.
                    if (dy < touchSlop * 2.8f || dy <= dx * 1.8f) return false
                    acceptedVerticalPull = true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                declinedForHorizontal = false
                acceptedVerticalPull = false
                blockInterceptFromWeb = false
            }
        }
        // Reached for accepted pulls and for up or cancel, so the base class can run or finish its
        // drag.
        return super.onInterceptTouchEvent(ev)
    }
}
