/*
 * Predicate that matches the download task whose id equals the given id.
 */
package com.zenlavex.app

private class CancelDownloadFilter(private val id: Int) : (DownloadTask) -> Boolean {
    override fun invoke(task: DownloadTask): Boolean = task.id == id
}
