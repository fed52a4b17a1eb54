/*
 * Keeps a newest-first list of played http or https video URLs, with the cookies and user agent
 * for each, as one JSON array string in private SharedPreferences. record, remove and clear change
 * or drop that string. entries parses it back and skips malformed items, so every method reads
 * storage afresh instead of caching. Every public method is synchronized on the object, so the
 * read-modify-write in record and remove cannot interleave with another call in this process.
 */
package com.zenlavex.app

import android.content.Context
import org.json.JSONObject

object PlaybackHistoryStore {
    private const val PREFS_NAME = "rajflix_playback_history"
    private const val KEY_ENTRIES = "entries_v1"
    private const val MAX_ENTRIES = 40

    data class Entry(
        val id: String,
        val title: String,
        val url: String,
        val cookies: String,
        val userAgent: String,
        val playedAt: Long
    )

    @Synchronized
    fun entries(context: Context): List<Entry> {
        /**
         * A missing key reads as "[]". Stored text that fails to parse is treated as an empty
         * history instead of throwing.
         */
        val array = try {
            val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_ENTRIES, "[]")
            org.json.JSONArray(raw)
        } catch (_: Exception) {
            org.json.JSONArray()
        }
        val list = mutableListOf<Entry>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val url = item.optString("url").trim()
            // Items whose URL lacks an http or https scheme are dropped on read, which is the same
            // rule record checks before writing.
            if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) continue
            list.add(
                Entry(
                    id = item.optString("id"),
                    title = item.optString("title").ifBlank { "Video" },
                    url = url,
                    cookies = item.optString("cookies"),
                    userAgent = item.optString("userAgent"),
                    playedAt = item.optLong("playedAt")
                )
            )
        }
        return list
    }

    @Synchronized
    fun record(
        context: Context,
        id: String,
        title: String,
        url: String,
        cookies: String = "",
        userAgent: String = ""
    ) {
        val cleanUrl = url.trim()
        if (!cleanUrl.startsWith("http://", ignoreCase = true) && !cleanUrl.startsWith("https://", ignoreCase = true)) return
        // Without an id, a key is built from the URL's hash, so the same URL gets the same id on
        // every call.
        val cleanId = id.ifBlank { "url:${cleanUrl.hashCode()}" }
        val entry = Entry(
            id = cleanId,
            title = title.trim().ifBlank { "Video" },
            url = cleanUrl,
            cookies = cookies,
            userAgent = userAgent,
            playedAt = System.currentTimeMillis()
        )
        // The new entry goes first. Older entries that share either its id or its URL are removed,
        // so replaying the same URL under a different id still leaves a single entry.
        val next = listOf(entry) + entries(context).filter { it.id != cleanId && it.url != cleanUrl }
        // Only the 40 newest are written. For example, 40 stored entries plus a new one make 41,
        // and the oldest is dropped.
        save(context, next.take(MAX_ENTRIES))
    }

    @Synchronized
    fun remove(context: Context, id: String) {
        // A blank id returns without reading or writing storage.
        if (id.isBlank()) return
        save(context, entries(context).filter { it.id != id })
    }

    @Synchronized
    fun clear(context: Context) {
        // After the key is removed, later entries calls fall back to "[]" and return an empty
        // list.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_ENTRIES)
            .apply()
    }

    private fun save(context: Context, list: List<Entry>) {
        val array = org.json.JSONArray()
        list.forEach { entry ->
            array.put(
                JSONObject().apply {
                    put("id", entry.id)
                    put("title", entry.title)
                    put("url", entry.url)
                    put("cookies", entry.cookies)
                    put("userAgent", entry.userAgent)
                    put("playedAt", entry.playedAt)
                }
            )
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an entries call right after this sees the new list.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ENTRIES, array.toString())
            .apply()
    }
}
