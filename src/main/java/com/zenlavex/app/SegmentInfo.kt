/*
 * Tracks progress through an inclusive start-to-end range; a negative end never counts as
 * complete.
 */
package com.zenlavex.app

data class SegmentInfo(
    val index: Int,
    val start: Long,
    val end: Long,
    @Volatile var downloaded: Long = 0L
) {
    fun isComplete(): Boolean = end >= 0 && start + downloaded > end
}
