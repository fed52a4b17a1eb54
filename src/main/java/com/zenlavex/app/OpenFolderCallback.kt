/*
 * Handles the loaded children of a folder by opening that folder in DetailsActivity's file list. A
 * result for a superseded folder navigation generation, or one arriving while the activity is
 * finishing or destroyed, is ignored. A null list only shows a toast and leaves the current level
 * unchanged. Otherwise the parent's state, scroll offsets and anchor are pushed onto
 * folderNavigationStack so the parent can be restored. The folder then becomes the opened state,
 * the quality and series columns are hidden, and its children render from the top.
 */
package com.zenlavex.app

import android.view.View
import android.widget.Toast

internal class OpenFolderCallback(
    private val generation: Int,
    private val activity: DetailsActivity,
    private val parentScrollY: Int,
    private val parentDetailsScrollY: Int,
    private val folder: DetailsActivity.MediaFile,
    private val parentAnchor: Pair<String?, Int>,
    private val currentFiles: List<DetailsActivity.MediaFile>,
    private val inheritedSeriesMode: Boolean
) : (List<DetailsActivity.MediaFile>?) -> Unit {
    override fun invoke(children: List<DetailsActivity.MediaFile>?) {
        if (generation != activity.folderNavigationGeneration || activity.isFinishing || activity.isDestroyed) return
        if (children == null) {
            Toast.makeText(activity, "Could not load folder", Toast.LENGTH_SHORT).show()
            return
        }

        // Save our place in the parent level, then open the folder's contents.
        activity.folderNavigationStack.add(DetailsActivity.FolderNavigationEntry(
            parentState = activity.openedFolderState, scrollY = parentScrollY,
            detailsScrollY = parentDetailsScrollY,
            childFolderId = folder.id,
            anchorId = parentAnchor.first, anchorTop = parentAnchor.second
        ))
        activity.selectedFolderId = folder.id
        // Pending scroll restores are cleared so an offset saved for the parent level is not
        // applied to this folder.
        activity.pendingFolderRestoreScrollY = null
        activity.pendingDetailsRestoreScrollY = null
        activity.openedFolderState = DetailsActivity.FolderViewState(folder, children, currentFiles, inheritedSeriesMode)
        activity.binding.layoutQualityCol.visibility = View.GONE
        activity.binding.layoutSeriesCol.visibility = View.GONE
        activity.binding.txtFolderTitle.text = "📁 ${folder.name}"
        activity.binding.layoutFolderHeader.visibility = View.VISIBLE
        activity.binding.scrollFilesList.scrollTo(0, 0)
        activity.renderFileRows(children, inheritedSeriesMode)
    }
}
