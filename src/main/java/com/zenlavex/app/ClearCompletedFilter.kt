/*
 * Predicate that matches finished tasks, either completed or cancelled; failed tasks do not match.
 */
package com.zenlavex.app

private object ClearCompletedFilter : (DownloadTask) -> Boolean {
    override fun invoke(task: DownloadTask): Boolean =
        task.status == DownloadStatus.COMPLETED || task.status == DownloadStatus.CANCELLED
}
