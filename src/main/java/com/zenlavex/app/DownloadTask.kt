package com.zenlavex.app

import android.net.Uri

/**
 * One download, shared live between AppDownloadManager's threads and the UI. The flags the
 * segment workers poll are volatile so a pause or cancel from the main thread is seen at once.
 */
data class DownloadTask(
    val id: Int,
    val url: String,
    val fileName: String,
    val cookies: String = "",
    val userAgent: String = "",
    var finalUrl: String = url,
    var supportsRanges: Boolean = false,
    @Volatile var downloadedBytes: Long = 0L,
    @Volatile var totalBytes: Long = 0L,
    @Volatile var progress: Int = 0,
    @Volatile var status: DownloadStatus = DownloadStatus.DOWNLOADING,
    var localUriString: String? = null,
    var stagingPath: String? = null,
    val segments: MutableList<SegmentInfo> = mutableListOf(),
    var errorMessage: String? = null,
    @Volatile var isPaused: Boolean = false,
    @Volatile var isCancelled: Boolean = false,
    @Volatile var speedBytesPerSec: Long = 0L,
    @Volatile var activeParts: Int = 0
) {
    /** The saved file: a MediaStore entry on Q and later, a file uri before. */
    val localUri: Uri? get() = localUriString?.let { Uri.parse(it) }
}
