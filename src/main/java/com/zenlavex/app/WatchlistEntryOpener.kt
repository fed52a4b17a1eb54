package com.zenlavex.app

/**
 * Opens a watchlist entry in the activity.
 */
class WatchlistEntryOpener(
    private val activity: MainActivity
) : (UserMediaStore.Entry) -> Unit {

    /**
     * Delegates fully to the activity, so it can be passed as a callback.
     */
    override fun invoke(entry: UserMediaStore.Entry) {
        activity.openWatchlistEntry(entry)
    }
}
