package com.zenlavex.app

/**
 * Opens a recently viewed entry in the activity.
 */
class RecentlyViewedEntryOpener(
    private val activity: MainActivity
) : (RecentlyViewedStore.Entry) -> Unit {

    /**
     * Delegates fully to the activity, so it can be passed as a callback.
     */
    override fun invoke(entry: RecentlyViewedStore.Entry) {
        activity.openRecentlyViewedEntry(entry)
    }
}
