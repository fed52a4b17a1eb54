package com.zenlavex.app

/**
 * Updates the inline subtitle label to reflect whether subtitles are enabled.
 */
class SubtitleLabelUpdater(
    private val activity: MainActivity
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        // When disabled the label reads just "Sub", not "Sub: Off".
        activity.binding.txtInlineSubtitleLabel.text = if (enabled) "Sub: On" else "Sub"
    }
}
