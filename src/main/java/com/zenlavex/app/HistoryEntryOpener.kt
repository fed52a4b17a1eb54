package com.zenlavex.app

/**
 * Opens a playback history entry in the activity.
 */
class HistoryEntryOpener(
    private val activity: MainActivity
) : (PlaybackHistoryStore.Entry) -> Unit {

    /**
     * Delegates fully to the activity, so it can be passed as a callback.
     */
    override fun invoke(entry: PlaybackHistoryStore.Entry) {
        activity.openHistoryEntry(entry)
    }
}
