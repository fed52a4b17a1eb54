package com.zenlavex.app

import android.widget.Toast

/**
 * Shows a toast confirming that playback history was cleared.
 */
class HistoryClearedToast(
    private val activity: MainActivity
) : () -> Unit {

    /**
     * Uses the activity as the toast context.
     */
    override fun invoke() {
        Toast.makeText(activity, "Playback history cleared", Toast.LENGTH_SHORT).show()
    }
}
