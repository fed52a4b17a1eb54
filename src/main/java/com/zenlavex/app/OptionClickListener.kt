package com.zenlavex.app

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import java.util.concurrent.atomic.AtomicReference

/**
 * Click listener that forwards the clicked view together with the two option rows to the option handler.
 */
class OptionClickListener(
    private val ref: AtomicReference<(() -> Unit)?>,
    private val firstButton: RadioButton,
    private val firstLayout: LinearLayout,
    private val secondButton: RadioButton,
    private val secondLayout: LinearLayout
) : View.OnClickListener {

    /**
     * The clicked view is passed so the handler can tell which row was tapped. It also receives
     * the ref holder, not its current value.
     */
    override fun onClick(v: View) {
        handleOptionClick(
            ref = ref,
            firstButton = firstButton,
            firstLayout = firstLayout,
            secondButton = secondButton,
            secondLayout = secondLayout,
            clickedView = v
        )
    }
}
