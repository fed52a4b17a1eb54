/*
 * Builds the list of playable variants for one title by merging the opened file, the given
 * candidates and worker search results, then walking matching folders breadth-first for more.
 * Search bodies are gathered first and parsed afterwards; the seen and folderSeen sets dedupe
 * across both phases. A first snapshot is posted to mainHandler before the folder walk and the
 * full result after it. The activity's folderSeasonMap and folderSeriesIds are written directly
 * from the invoking thread, while the lists reach the activity only through those posts.
 */
package com.zenlavex.app

import android.view.View
import java.net.URLEncoder
import org.json.JSONObject

/** Searches the worker for the parsed title, walks matching folders and posts the merged variants to the UI. */
internal class FetchWorkerDataForFileTask(
    private val seriesMode: Boolean,
    private val parsed: DetailsActivity.ParsedName,
    private val activity: DetailsActivity,
    private val file: DetailsActivity.MediaFile,
    private val initialVariants: List<DetailsActivity.MediaFile>
) : () -> Unit {
    private fun fetchAndRender() {
        val merged = ArrayList<DetailsActivity.MediaFile>()
        val seen = HashSet<String>()
        val matchedFolders = ArrayList<DetailsActivity.MediaFile>()
        val folders = ArrayList<DetailsActivity.MediaFile>()
        val folderSeen = HashSet<String>()
        val bodies = ArrayList<String>()
        // Search runs only in series mode or when a year is known; otherwise bodies stays empty,
        // no folders are found and the result is just the file plus matching initial variants.
        if (seriesMode || parsed.year.isNotBlank()) {
            var nextToken: String? = null
            // At most 8 pages; paging stops on a failed fetch, unparsable JSON or a missing token.
            for (page in 0 until 8) {
                // Outside series mode the year is appended, e.g. title "Heat" and year "1995" give
                // q "Heat 1995", sent encoded as "Heat+1995".
                val q = if (seriesMode) parsed.title else "${parsed.title} ${parsed.year}"
                val body = buildString {
                    append("q=").append(URLEncoder.encode(q, "UTF-8"))
                    append("&page_index=").append(page)
                    nextToken?.takeIf { it.isNotBlank() }?.let { append("&page_token=").append(URLEncoder.encode(it, "UTF-8")) }
                }
                val got = WorkerRouter.fetchTextWithFailover(activity, "/0:search", "POST", body) ?: break
                // The body is kept before parsing, so an unparsable page is still stored and later
                // skipped by the catch below.
                bodies += got.second
                val json = try { JSONObject(got.second) } catch (e: Exception) { break }
                val token = json.optString("nextPageToken", "")
                // A blank token or the literal text "null" both end paging.
                nextToken = token.takeUnless { it.isBlank() || it == "null" } ?: break
            }
        }
        val queryNorm = activity.normalizeTitle(parsed.title)
        // The opened file always comes first, and its id is marked seen so search hits cannot add
        // it again.
        merged += file
        seen += file.id
        // seen.add runs before the title check, so a non-matching initial variant still blocks the
        // same id from being added from search results.
        initialVariants.forEach { v -> if (v.id.isNotBlank() && seen.add(v.id) && activity.matchesDetectedTitle(v, parsed.title, parsed.year, seriesMode)) merged += v }
        bodies.forEach { body ->
            try {
                val files = JSONObject(body).optJSONObject("data")?.optJSONArray("files") ?: return@forEach
                for (index in 0 until files.length()) {
                    val item = files.optJSONObject(index) ?: continue
                    val candidate = activity.jsonToMediaFile(item)
                    if (candidate.id.isBlank() || candidate.name.startsWith("[DELETED]", true) || candidate.name.startsWith("DemoStream_Deleted_File", true)) continue
                    if (activity.isFolder(candidate)) {
                        val folderMatches = activity.matchesFolderTitle(candidate, parsed.title, parsed.year, seriesMode)
                        // The id enters folderSeen even when the folder does not match, so such a
                        // folder is never added to folders later by the walk.
                        if (folderSeen.add(candidate.id) && folderMatches) { folders += candidate; matchedFolders += candidate }
                    } else if (!seen.contains(candidate.id) && activity.matchesDetectedTitle(candidate, parsed.title, parsed.year, seriesMode)) { seen += candidate.id; merged += candidate }
                }
            } catch (e: Exception) {
                // malformed search responses are skipped
            }
        }
        // Search results are shown before the slower folder walk. The copies keep these lists
        // apart from later additions to merged and folders.
        val snapshotBeforeFolders = merged.toMutableList()
        val foldersBeforeWalk = folders.toMutableList()
        // The isFinishing/isDestroyed guard avoids rendering into a closed activity.
        activity.mainHandler.post { if (!activity.isFinishing && !activity.isDestroyed) { activity.allVariants = snapshotBeforeFolders; activity.folderVariants = foldersBeforeWalk; activity.renderQualityAndSeriesPills() } }
        // Breadth-first walk of matching folders, carrying the inherited season number
        val queue = ArrayDeque<Pair<DetailsActivity.MediaFile, Int>>()
        // Only the first 32 matched folders seed the queue; a season of 0 means none was parsed
        // and is not recorded.
        matchedFolders.take(32).forEach { folder ->
            val seasonFromName = activity.parseMediaFilename(folder.name).season
            if (seasonFromName > 0) activity.folderSeasonMap[folder.id] = seasonFromName
            queue += folder to seasonFromName
        }
        val visited = HashSet<String>()
        // The walk stops after 128 distinct folders even if the queue still holds entries.
        while (queue.isNotEmpty() && visited.size < 128) {
            val (currentFolder, queuedSeason) = queue.removeFirst()
            // A folder queued twice is listed only once.
            if (!visited.add(currentFolder.id)) continue
            val rawItems = ArrayList<JSONObject>()
            var nextToken: String? = null
            for (pageIndex in 0 until 8) {
                // With page_size 1000 and 8 pages, a folder yields at most 8000 raw items.
                if (rawItems.size >= 8000) break
                val body = buildString {
                    append("id=").append(URLEncoder.encode(currentFolder.id, "UTF-8"))
                    append("&type=folder&page_index=").append(pageIndex).append("&page_size=1000")
                    nextToken?.takeIf { it.isNotBlank() }?.let { append("&page_token=").append(URLEncoder.encode(it, "UTF-8")) }
                }
                val got = WorkerRouter.fetchTextWithFailover(activity, "/0:fallback", "POST", body) ?: break
                val json = try { JSONObject(got.second) } catch (e: Exception) { break }
                // A page without data ends paging, but items already collected are kept.
                val files = json.optJSONObject("data")?.optJSONArray("files") ?: break
                for (index in 0 until files.length()) files.optJSONObject(index)?.let(rawItems::add)
                val token = json.optString("nextPageToken", "")
                nextToken = token.takeIf { it.isNotBlank() && it != "null" } ?: break
            }
            // An empty folder still counts toward the 128-folder cap.
            if (rawItems.isEmpty()) continue
            // The folder's own parsed season wins; if it parses as 0, the season queued from its
            // parent is inherited.
            val (parentSeasonInfo, parentParsed) = try { val inheritedSeason = activity.parseMediaFilename(currentFolder.name).season.takeIf { it > 0 } ?: queuedSeason; inheritedSeason to activity.parseMediaFilename(currentFolder.name) } catch (e: Exception) { continue }
            // In series mode this is always true, so folderLooksLikeTitle is true and every
            // subfolder is drilled and every listable file accepted through trustFolder.
            val parentLooksLikeSeries = seriesMode || parentSeasonInfo > 0 || parentParsed.isSeries || currentFolder.name.contains("season", true)
            val folderLooksLikeTitle = try { parentLooksLikeSeries || activity.normalizeTitle(parentParsed.title) == queryNorm } catch (e: Exception) { continue }
            try {
            rawItems.forEach { json ->
                val item = activity.jsonToMediaFile(json)
                if (item.id.isBlank() || item.name.startsWith("[DELETED]", true) || item.name.startsWith("DemoStream_Deleted_File", true)) return@forEach
                // Folders are recognised here by exact MIME type, not by isFolder as in the search
                // phase.
                if (item.mimeType == "application/vnd.google-apps.folder") {
                    val nested = activity.parseMediaFilename(item.name)
                    val childSeason = nested.season.takeIf { it > 0 } ?: parentSeasonInfo
                    // Any one condition is enough to queue the subfolder, carrying childSeason so
                    // files deeper down keep the season.
                    val shouldDrill = nested.season > 0 || nested.isSeries || item.name.contains("season", true) || activity.normalizeTitle(nested.title) == queryNorm || folderLooksLikeTitle
                    if (shouldDrill) {
                        if (folderSeen.add(item.id)) folders += item
                        if (childSeason > 0) activity.folderSeasonMap[item.id] = childSeason
                        queue += item to childSeason
                    }
                } else if (activity.isListableFile(item)) {
                    val itemParsed = activity.parseMediaFilename(item.name)
                    val trustFolder = seriesMode && folderLooksLikeTitle
                    val matchesSeries = activity.matchesDetectedTitle(item, parsed.title, parsed.year, seriesMode) || trustFolder
                    if (matchesSeries) {
                        // A file whose own name gives no season takes the folder's season.
                        if (itemParsed.season == 0 && parentSeasonInfo > 0) activity.folderSeasonMap[item.id] = parentSeasonInfo
                        if (folderLooksLikeTitle || itemParsed.isSeries || itemParsed.season > 0 || itemParsed.episode > 0) activity.folderSeriesIds.add(item.id)
                        // seen keeps a file found in several folders from being listed twice.
                        if (seen.add(item.id)) merged += item
                    }
                }
            }
            } catch (e: Exception) {
                // a failing entry stops the scan of this folder
            }
        }
        // The final post hides the loading indicator; merged is handed over without a copy, while
        // folders is copied.
        activity.mainHandler.post { if (!activity.isFinishing && !activity.isDestroyed) { activity.binding.progressDetailsLoading.visibility = View.GONE; activity.allVariants = merged; activity.folderVariants = folders.toMutableList(); activity.renderQualityAndSeriesPills() } }
    }

    /**
     * Runs synchronously, so every network call blocks the thread that invokes the task.
     */
    override fun invoke() = fetchAndRender()
}
