/*
 * Keeps a newest-first watchlist as one JSON array string in a private preferences file. The whole
 * list is parsed on every read and rewritten on every change. watchlist turns the stored text into
 * entries. addToWatchlist and removeFromWatchlist each take that list, prepend to it or filter it
 * by name, and pass the result to save, which writes every field back under the keys watchlist
 * reads. Those three methods are synchronized on the object, so changes made within one process do
 * not overwrite each other; isInWatchlist reads through watchlist.
 */
package com.zenlavex.app

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's watchlist, kept in preferences like PlaybackHistoryStore and RecentlyViewedStore.
 * An entry is keyed by the file name and keeps the worker's file object so it can be reopened.
 */
object UserMediaStore {
    private const val PREFS = "rajflix_user_media"
    private const val KEY_WATCHLIST = "watchlist_v1"

    /**
     * Name is the identity used for lookup and de-duplication, and year is null rather than blank.
     */
    data class Entry(
        val name: String,
        val displayTitle: String,
        val year: String?,
        val rating: Double,
        val genres: List<String>,
        val overview: String,
        val poster: String,
        val fileJson: String,
        val addedAt: Long
    )

    @Synchronized
    fun watchlist(context: Context): List<Entry> {
        // Unreadable stored text gives an empty list instead of throwing.
        val array = try {
            // A missing key reads as an empty array, so the first read gives an empty list.
            JSONArray(prefs(context).getString(KEY_WATCHLIST, "[]"))
        } catch (_: Exception) {
            JSONArray()
        }
        val list = mutableListOf<Entry>()
        for (index in 0 until array.length()) {
            // Items that are not objects are skipped rather than failing the whole read, and so
            // are entries with a blank name.
            val item = array.optJSONObject(index) ?: continue
            val name = item.optString("name").trim()
            if (name.isBlank()) continue
            val genres = item.optJSONArray("genres") ?: JSONArray()
            // optString gives an empty string for an absent key, so a missing year becomes null;
            // rating and addedAt default to 0.
            list.add(
                Entry(
                    name = name,
                    displayTitle = item.optString("displayTitle"),
                    year = item.optString("year").ifBlank { null },
                    rating = item.optDouble("rating", 0.0),
                    genres = (0 until genres.length()).map { genres.optString(it) }.filter { it.isNotBlank() },
                    overview = item.optString("overview"),
                    poster = item.optString("poster"),
                    fileJson = item.optString("fileJson"),
                    addedAt = item.optLong("addedAt")
                )
            )
        }
        return list
    }

    fun isInWatchlist(context: Context, name: String): Boolean =
        watchlist(context).any { it.name == name.trim() }

    @Synchronized
    fun addToWatchlist(context: Context, entry: Entry) {
        // Trimming keeps the stored name comparable with the trimmed names that isInWatchlist and
        // removeFromWatchlist look for.
        val clean = entry.copy(name = entry.name.trim())
        if (clean.name.isBlank()) return
        // Newest first; adding a name again moves it to the top instead of duplicating it.
        save(context, listOf(clean) + watchlist(context).filter { it.name != clean.name })
    }

    @Synchronized
    fun removeFromWatchlist(context: Context, name: String) {
        save(context, watchlist(context).filter { it.name != name.trim() })
    }

    private fun save(context: Context, list: List<Entry>) {
        val array = JSONArray()
        list.forEach { entry ->
            array.put(
                JSONObject().apply {
                    put("name", entry.name)
                    put("displayTitle", entry.displayTitle)
                    put("year", entry.year ?: "")
                    put("rating", entry.rating)
                    put("genres", JSONArray(entry.genres))
                    put("overview", entry.overview)
                    put("poster", entry.poster)
                    put("fileJson", entry.fileJson)
                    put("addedAt", entry.addedAt)
                }
            )
        }
        // apply writes to disk later, but the preferences object already holds the new string, so
        // the next watchlist call sees the change.
        prefs(context).edit().putString(KEY_WATCHLIST, array.toString()).apply()
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
