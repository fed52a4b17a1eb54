/*
 * Shows download tasks in a RecyclerView, one row per task, with a primary and a secondary button
 * whose label and meaning depend on the task's status. Clicks go back through the two constructor
 * callbacks, so the caller decides what Pause, Resume, Play, Retry or Remove do. Each row's
 * listeners capture the task object it was bound with.
 */
package com.zenlavex.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * onPrimaryClick receives pause, resume, play, retry and download-again taps; onCancelClick
 * receives cancel and remove taps.
 */
class DownloadAdapter(
    private val onPrimaryClick: (DownloadTask) -> Unit,
    private val onCancelClick: (DownloadTask) -> Unit
) : RecyclerView.Adapter<DownloadAdapter.VH>() {

    private var items: List<DownloadTask> = emptyList()

    /**
     * Replaces the whole list and redraws every row, since no diffing is done.
     */
    fun submitList(newItems: List<DownloadTask>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_download, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.title.text = item.fileName
        // Progress is shown exactly as given, in both the text and the bar; for example, 42 gives
        // "42%".
        holder.percent.text = "${item.progress}%"
        holder.progress.progress = item.progress

        val downloaded = AppDownloadManager.formatBytes(item.downloadedBytes)
        // An unknown total size (zero or negative) is shown as "?", so the row reads "<downloaded>
        // / ?".
        val total = if (item.totalBytes > 0) AppDownloadManager.formatBytes(item.totalBytes) else "?"

        when (item.status) {
            DownloadStatus.DOWNLOADING -> {
                // Speed and part count are added only when they carry information: speed above
                // zero, and more than one segment. For example, 4 segments add " • 4 parts".
                val speedTxt = if (item.speedBytesPerSec > 0) {
                    " • ${AppDownloadManager.formatBytes(item.speedBytesPerSec)}/s"
                } else ""
                val segTxt = if (item.segments.size > 1) {
                    " • ${item.segments.size} parts"
                } else ""
                holder.status.text = "$downloaded / $total$speedTxt$segTxt"

                // Each branch sets the visibility, text and listener of both buttons, because a
                // recycled holder keeps whatever the last bind left.
                holder.btnAction.visibility = View.VISIBLE
                holder.btnAction.text = "Pause"
                holder.btnAction.setOnClickListener { onPrimaryClick(item) }
                holder.btnCancel.visibility = View.VISIBLE
                holder.btnCancel.text = "Cancel"
                holder.btnCancel.setOnClickListener { onCancelClick(item) }
                // The row tap is cleared because views are recycled; a row that last showed a
                // completed task would otherwise keep its play listener.
                holder.itemView.setOnClickListener(null)
            }
            DownloadStatus.PAUSED -> {
                holder.status.text = "$downloaded / $total • Paused"

                holder.btnAction.visibility = View.VISIBLE
                holder.btnAction.text = "Resume"
                holder.btnAction.setOnClickListener { onPrimaryClick(item) }
                holder.btnCancel.visibility = View.VISIBLE
                holder.btnCancel.text = "Cancel"
                holder.btnCancel.setOnClickListener { onCancelClick(item) }
                holder.itemView.setOnClickListener(null)
            }
            DownloadStatus.COMPLETED -> {
                // For a completed task the total size is preferred; if it was never known, the
                // downloaded byte count is shown instead.
                val completedBytes = if (item.totalBytes > 0) item.totalBytes else item.downloadedBytes
                val sizeTxt = AppDownloadManager.formatBytes(completedBytes)
                holder.status.text = "$sizeTxt • Completed • Tap to Play"

                holder.btnAction.visibility = View.VISIBLE
                holder.btnAction.text = "▶ Play"
                holder.btnAction.setOnClickListener { onPrimaryClick(item) }
                holder.btnCancel.visibility = View.VISIBLE
                holder.btnCancel.text = "Remove"
                holder.btnCancel.setOnClickListener { onCancelClick(item) }
                holder.itemView.setOnClickListener { onPrimaryClick(item) }
            }
            DownloadStatus.FAILED -> {
                // A missing error message is shown as "Network error".
                holder.status.text = "Failed: ${item.errorMessage ?: "Network error"}"

                holder.btnAction.visibility = View.VISIBLE
                holder.btnAction.text = "Retry"
                holder.btnAction.setOnClickListener { onPrimaryClick(item) }
                holder.btnCancel.visibility = View.VISIBLE
                holder.btnCancel.text = "Cancel"
                holder.btnCancel.setOnClickListener { onCancelClick(item) }
                holder.itemView.setOnClickListener(null)
            }
            DownloadStatus.CANCELLED -> {
                holder.status.text = "Cancelled"
                holder.btnAction.visibility = View.VISIBLE
                holder.btnAction.text = "Download Again"
                holder.btnAction.setOnClickListener { onPrimaryClick(item) }
                holder.btnCancel.visibility = View.VISIBLE
                holder.btnCancel.text = "Remove"
                holder.btnCancel.setOnClickListener { onCancelClick(item) }
                holder.itemView.setOnClickListener(null)
            }
            else -> {}
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Looks up the row's child views once per holder, so binding does not repeat findViewById.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.dlTitle)
        val percent: TextView = v.findViewById(R.id.dlPercent)
        val progress: ProgressBar = v.findViewById(R.id.dlProgress)
        val status: TextView = v.findViewById(R.id.dlStatus)
        val btnAction: Button = v.findViewById(R.id.btnDlAction)
        val btnCancel: Button = v.findViewById(R.id.btnDlCancel)
    }
}
