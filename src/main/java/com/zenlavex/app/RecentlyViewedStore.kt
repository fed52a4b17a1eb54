/*
 * Keeps up to 30 recently opened items, newest first, each with an id, title, file JSON string,
 * poster and time, as a JSON array string in private SharedPreferences. Every method reads the
 * stored array afresh through entries. Methods that change it write a whole new array through
 * save. entries drops items that lack an id or file JSON, the same rule record enforces. Methods
 * are synchronized on the object, so read-modify-write steps cannot interleave within the process.
 */
package com.zenlavex.app

import android.content.Context
import org.json.JSONObject

object RecentlyViewedStore {
    private const val PREFS = "rajflix_recently_viewed"
    private const val KEY_ENTRIES = "entries_v1"
    private const val MAX_ENTRIES = 30

    data class Entry(
        val id: String,
        val title: String,
        val fileJson: String,
        val poster: String,
        val viewedAt: Long
    )

    @Synchronized
    fun entries(context: Context): List<Entry> {
        /**
         * A missing key reads as "[]". Unparseable stored text is treated as an empty list instead
         * of throwing.
         */
        val array = try {
            val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_ENTRIES, "[]")
            org.json.JSONArray(raw)
        } catch (_: Exception) {
            org.json.JSONArray()
        }
        val list = mutableListOf<Entry>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val id = item.optString("id").trim()
            val fileJson = item.optString("fileJson")
            // Items with a blank id or file JSON are skipped, since record never stores such
            // entries.
            if (id.isBlank() || fileJson.isBlank()) continue
            list.add(
                Entry(
                    id = id,
                    title = item.optString("title").ifBlank { "Video" },
                    fileJson = fileJson,
                    poster = item.optString("poster"),
                    viewedAt = item.optLong("viewedAt")
                )
            )
        }
        return list
    }

    @Synchronized
    fun record(context: Context, id: String, title: String, fileJson: String, poster: String) {
        val cleanId = id.trim()
        if (cleanId.isBlank() || fileJson.isBlank()) return
        val entry = Entry(
            id = cleanId,
            title = title.trim().ifBlank { "Video" },
            fileJson = fileJson,
            poster = poster.trim(),
            viewedAt = System.currentTimeMillis()
        )
        // Entries are deduplicated by id only. Reopening an existing id moves it to the top with a
        // new time, title, file JSON and poster.
        val next = listOf(entry) + entries(context).filter { it.id != cleanId }
        // Only 30 entries are kept. With 30 stored plus a new id, the oldest entry is dropped.
        save(context, next.take(MAX_ENTRIES))
    }

    @Synchronized
    fun remove(context: Context, id: String) {
        if (id.isBlank()) return
        save(context, entries(context).filter { it.id != id })
    }

    @Synchronized
    fun updatePoster(context: Context, id: String, poster: String) {
        val cleanPoster = poster.trim()
        // A blank poster is ignored, so an existing poster is never erased by this call.
        if (id.isBlank() || cleanPoster.isBlank()) return
        val current = entries(context)
        // If the id is unknown, nothing is written.
        if (current.none { it.id == id }) return
        // Replaces only the poster, keeping the list's order and each viewedAt, so the entry does
        // not move to the top.
        save(context, current.map { entry ->
            if (entry.id == id) entry.copy(poster = cleanPoster) else entry
        })
    }

    @Synchronized
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_ENTRIES)
            .apply()
    }

    /**
     * Writes the whole list as one string. apply makes it visible in memory at once and saves to
     * disk in the background.
     */
    private fun save(context: Context, list: List<Entry>) {
        val array = org.json.JSONArray()
        list.forEach { entry ->
            array.put(
                JSONObject().apply {
                    put("id", entry.id)
                    put("title", entry.title)
                    put("fileJson", entry.fileJson)
                    put("poster", entry.poster)
                    put("viewedAt", entry.viewedAt)
                }
            )
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ENTRIES, array.toString())
            .apply()
    }
}
