/*
 * Lifecycle states of a DownloadTask; only DOWNLOADING keeps the foreground service running.
 */
package com.zenlavex.app

/**
 * New tasks start as DOWNLOADING.
 */
enum class DownloadStatus { DOWNLOADING, PAUSED, COMPLETED, FAILED, CANCELLED }
