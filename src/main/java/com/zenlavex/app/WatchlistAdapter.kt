/*
 * Shows watchlist entries in a RecyclerView whose rows are built entirely in code, with no layout
 * inflation. submit swaps in a new list copy and redraws every row. onCreateViewHolder builds a
 * row's view tree and hands its parts to VH, and onBindViewHolder fills them from one entry.
 * Posters download on the shared pool. Each ImageView's tag holds the URL it currently wants, so a
 * download that finishes after its row was rebound to another entry is dropped.
 */
package com.zenlavex.app

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Vertical list adapter for Watchlist.
 *
 * Each row: poster with the Remove button below it on the left, metadata on the right.
 * Tapping the row calls onOpen; tapping Remove calls onRemove.
 */
class WatchlistAdapter(
    private val onOpen: (UserMediaStore.Entry) -> Unit,
    private val onRemove: (UserMediaStore.Entry) -> Unit
) : RecyclerView.Adapter<WatchlistAdapter.VH>() {

    private var entries: List<UserMediaStore.Entry> = emptyList()
    private companion object {
        /**
         * At most three poster downloads run at once, and the rest queue. All rows of every
         * adapter share this pool, so an adapter made with each new screen adds no threads.
         */
        val imageExecutor: ExecutorService = Executors.newFixedThreadPool(3)
    }

    fun submit(items: List<UserMediaStore.Entry>) {
        // The copy means later changes to the caller's list cannot shift positions under the
        // adapter until submit runs again.
        entries = items.toList()
        // Rebinds every visible row, with no per-item change animations.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val ctx = parent.context
        // Pixels per dp. Each size below is multiplied by it and truncated by toInt, so 12 dp at
        // density 2.75 gives 33 px.
        val dp = ctx.resources.displayMetrics.density

        // Root row (horizontal: poster + info column)
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.TOP
            setPadding((12 * dp).toInt(), (12 * dp).toInt(), (12 * dp).toInt(), (12 * dp).toInt())
            background = GradientDrawable().apply {
                setColor(Color.rgb(22, 27, 35))
                cornerRadius = (12 * dp).toInt().toFloat()
            }
            isFocusable = true
            isClickable = true
            // The row fills the list's width.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Poster + Remove button stacked vertically, just to the left of the info column.
        val leftCol = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val poster = ImageView(ctx).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            contentDescription = "Movie poster"
            background = GradientDrawable().apply {
                setColor(Color.rgb(39, 45, 56))
                cornerRadius = (8 * dp).toInt().toFloat()
            }
        }
        // A fixed 112 by 164 dp slot; CENTER_CROP fills it and trims whatever overflows.
        leftCol.addView(poster, LinearLayout.LayoutParams((112 * dp).toInt(), (164 * dp).toInt()))

        val remove = Button(ctx).apply {
            text = "Remove from\nWatchlist"
            isAllCaps = false
            minWidth = 0
            minHeight = (44 * dp).toInt()
            setTextColor(Color.WHITE)
            setPadding((4 * dp).toInt(), 0, (4 * dp).toInt(), 0)
            textSize = 10f
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.bg_btn_secondary)
            contentDescription = "Remove from Watchlist"
        }
        leftCol.addView(remove,
            LinearLayout.LayoutParams((112 * dp).toInt(), (46 * dp).toInt()).apply {
                topMargin = (8 * dp).toInt()
            })
        root.addView(leftCol)

        // Right: info column (title, year/rating/genres, overview)
        val infoCol = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding((12 * dp).toInt(), 0, 0, 0)
        }
        val title = TextView(ctx).apply {
            setTextColor(Color.WHITE)
            textSize = 16f
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
        val info = TextView(ctx).apply {
            setTextColor(Color.rgb(0xFF, 0xD5, 0x4F))
            textSize = 12f
            setPadding(0, (5 * dp).toInt(), 0, 0)
        }
        val overview = TextView(ctx).apply {
            setTextColor(Color.rgb(0xB8, 0xBE, 0xCB))
            textSize = 12f
            maxLines = 4
            ellipsize = TextUtils.TruncateAt.END
            setPadding(0, (7 * dp).toInt(), 0, 0)
        }
        infoCol.addView(title)
        infoCol.addView(info)
        infoCol.addView(overview)
        // Zero width with weight 1 gives the info column all width left after the left column and
        // the padding.
        val infoLp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        root.addView(infoCol, infoLp)

        return VH(root, poster, title, info, overview, remove)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val entry = entries[position]
        // Falls back to name when displayTitle is empty or only whitespace.
        holder.title.text = entry.displayTitle.ifBlank { entry.name }
        // Example: year "2019", rating 7.84 and genres Drama, Crime, War give "2019  •  ★ 7.8  •
        // Drama  •  Crime". A rating of zero or less is left out.
        val metaParts = buildList {
            entry.year?.takeIf { it.isNotBlank() }?.let { add(it) }
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            if (entry.rating > 0.0) add("★ ${String.format(Locale.US, "%.1f", entry.rating)}")
            addAll(entry.genres.take(2))
        }
        holder.info.text = metaParts.joinToString("  •  ")
        // Hiding the empty line removes its top padding too, so no blank gap appears.
        holder.info.visibility = if (metaParts.isEmpty()) View.GONE else View.VISIBLE
        holder.overview.text = entry.overview
        holder.overview.visibility = if (entry.overview.isBlank()) View.GONE else View.VISIBLE

        // Set before the download starts, so the callback can tell whether this view still belongs
        // to the same poster.
        holder.poster.tag = entry.poster
        // Clearing first keeps a recycled row from showing the previous entry's poster while the
        // new one loads.
        holder.poster.setImageDrawable(null)
        if (entry.poster.isNotBlank()) {
            imageExecutor.execute {
                val bitmap = try {
                    // Any exception here, such as a malformed URL, a timeout after 7 s or a
                    // connection that is not HTTP, yields null and leaves the poster empty.
                    val c = (URL(entry.poster).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 7000; readTimeout = 7000; instanceFollowRedirects = true
                    }
                    try {
                        // decodeStream returns null for data it cannot decode, which also leaves
                        // the poster empty.
                        c.getInputStream().use { BitmapFactory.decodeStream(it) }
                    } finally {
                        // Runs whether decoding succeeds or throws.
                        c.disconnect()
                    }
                } catch (_: Exception) { null }
                // post moves the update onto the UI thread, the only thread allowed to touch
                // views.
                if (bitmap != null) holder.poster.post {
                    // A changed tag means the row was rebound to another entry, so the bitmap is
                    // not shown.
                    if (holder.poster.tag == entry.poster) holder.poster.setImageBitmap(bitmap)
                    else bitmap.recycle()
                }
            }
        }

        // Listeners are replaced on every bind, so a recycled row reports the entry it shows now.
        holder.root.setOnClickListener { onOpen(entry) }
        holder.remove.setOnClickListener { onRemove(entry) }
        holder.root.contentDescription =
            "${holder.title.text}. Remove from watchlist button."
    }

    override fun getItemCount(): Int = entries.size

    /**
     * Holds direct references to the row's parts, so binding never searches the view tree.
     */
    class VH(
        val root: LinearLayout,
        val poster: ImageView,
        val title: TextView,
        val info: TextView,
        val overview: TextView,
        val remove: Button
    ) : RecyclerView.ViewHolder(root)
}
