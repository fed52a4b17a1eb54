/*
 * Orders remote media items by modifiedTime, newest first, by passing b before a to compareValues.
 */
package com.zenlavex.app

private class ModifiedTimeDescendingComparator : Comparator<ContentNotificationManager.RemoteMediaItem> {
    override fun compare(
        a: ContentNotificationManager.RemoteMediaItem,
        b: ContentNotificationManager.RemoteMediaItem
    ): Int {
        return compareValues(b.modifiedTime, a.modifiedTime)
    }
}
