/*
 * Looks up TMDB details with credits for the parsed title and collects genre names, up to 20 cast
 * members, and normalized titles from the recommendations and similar lists. When TMDB yields no
 * cast, the OMDb fallback fills the cast list instead. Everything is gathered into local lists
 * first and handed to the activity in one block posted to its main handler. That block applies
 * genres only if none are set yet, appends the recommendation titles, replaces the cast, and
 * finally refreshes MoreLike.
 */
package com.zenlavex.app

import android.view.View

/**
 * Fetches cast, genres and recommendations from TMDB, falling back to OMDb for the cast.
 * Applies results back to the details UI and triggers MoreLike filtering.
 */
internal class FetchCastAndRecommendationsTask(
    private val parsed: DetailsActivity.ParsedName,
    private val detailsActivity: DetailsActivity,
) : () -> Unit {

    override fun invoke() {
        val primaryType = if (parsed.isSeries) "tv" else "movie"
        // The fallback is the opposite type, so a series tries "tv" first and "movie" last.
        val fallbackType = if (parsed.isSeries) "movie" else "tv"
        // The three lookups run in order: title and year as the primary type, title without a year
        // as the primary type, then title and year as the other type. The first non-null result
        // wins; if all three are null, only OMDb can supply cast.
        val tmdb = detailsActivity.fetchTmdbDetailsWithCredits(parsed.title, parsed.year, primaryType)
            ?: detailsActivity.fetchTmdbDetailsWithCredits(parsed.title, "", primaryType)
            ?: detailsActivity.fetchTmdbDetailsWithCredits(parsed.title, parsed.year, fallbackType)

        // These lists are complete before the post below reads them, and only the posted block
        // copies them into activity state.
        val castItems = ArrayList<DetailsActivity.CastMember>()
        val recommendedTitleNorms = ArrayList<String>()
        val genres = ArrayList<String>()

        if (tmdb != null) {
            val genresArr = tmdb.optJSONArray("genres")
            if (genresArr != null) {
                for (g in 0 until genresArr.length()) {
                    val genreName = genresArr.optJSONObject(g)?.optString("name", "") ?: ""
                    if (genreName.isNotBlank()) genres.add(genreName)
                }
            }
            // Prefer the aggregate_credits cast; use the credits cast when it is missing or empty.
            val aggregateCast = tmdb.optJSONObject("aggregate_credits")?.optJSONArray("cast")
            val creditsCast = tmdb.optJSONObject("credits")?.optJSONArray("cast")
            val castArr = if (aggregateCast == null || aggregateCast.length() <= 0) creditsCast else aggregateCast
            if (castArr != null) {
                // Caps the cast at 20, so a 35-entry array gives at most 20 members, and fewer
                // when entries are skipped.
                val max = Math.min(castArr.length(), 20)
                for (c in 0 until max) {
                    val member = castArr.optJSONObject(c) ?: continue
                    val name = member.optString("name", "").trim()
                    if (name.isBlank()) continue
                    // Without a direct character name, use the first role's character
                    var charName = member.optString("character", "").trim()
                    if (charName.isBlank()) {
                        val rolesArr = member.optJSONArray("roles")
                        if (rolesArr != null && rolesArr.length() > 0) {
                            // Only the first role's character is used, and it may still be blank.
                            charName = rolesArr.optJSONObject(0)?.optString("character", "")?.trim() ?: ""
                        }
                    }
                    val profileRaw = member.optString("profile_path", "")
                    // The literal text "null" counts as absent, because optString can turn a JSON
                    // null into that string.
                    val profilePath = if (profileRaw.isBlank() || profileRaw == "null") null else profileRaw
                    // A blank path gives an empty photo URL; otherwise the path is appended to a
                    // fixed TMDB image base.
                    val photoUrl = if (!profilePath.isNullOrBlank()) "https://image.tmdb.org/t/p/w185$profilePath" else ""
                    castItems.add(
                        DetailsActivity.CastMember(name, charName, photoUrl),
                    )
                }
            }
            val recommendationsObj = tmdb.optJSONObject("recommendations")
            val results = recommendationsObj?.optJSONArray("results")
            if (results != null) {
                for (r in 0 until results.length()) {
                    val item = results.optJSONObject(r) ?: continue
                    // Movie entries carry "title" and TV entries carry "name", so "title" is tried
                    // first with "name" as its default.
                    val recTitle = item.optString("title", item.optString("name", ""))
                    if (recTitle.isNotBlank()) {
                        // Titles from recommendations and similar go into one list, and the same
                        // title found in both stays duplicated.
                        recommendedTitleNorms.add(detailsActivity.normalizeTitle(recTitle))
                    }
                }
            }
            // Also include TMDB "similar" results for MoreLike filtering.
            val similarObj = tmdb.optJSONObject("similar")
            val similarResults = similarObj?.optJSONArray("results")
            if (similarResults != null) {
                for (s in 0 until similarResults.length()) {
                    val item = similarResults.optJSONObject(s) ?: continue
                    val simTitle = item.optString("title", item.optString("name", ""))
                    if (simTitle.isNotBlank()) {
                        recommendedTitleNorms.add(detailsActivity.normalizeTitle(simTitle))
                    }
                }
            }
        }
        // Runs when tmdb is null, has no usable cast array, or every entry was skipped.
        if (castItems.isEmpty()) {
            castItems.addAll(detailsActivity.fetchOmdbCastFallback(parsed.title, parsed.year))
        }

        detailsActivity.mainHandler.post {
            // Skips all UI work once the activity is going away.
            if (detailsActivity.isFinishing || detailsActivity.isDestroyed) return@post
            // Genres that are already set take precedence; the zero vote and blank strings carry
            // no other metadata.
            if (genres.isNotEmpty() && detailsActivity.currentGenres.isEmpty()) {
                detailsActivity.applyTmdbMetadata(0.0, genres, "", "", "")
            }
            if (recommendedTitleNorms.isNotEmpty()) {
                // Appends to the activity's set without clearing earlier entries.
                detailsActivity.tmdbRecommendedNorms.addAll(recommendedTitleNorms)
            }
            if (castItems.isNotEmpty()) {
                // Clearing before adding replaces the list; an empty result leaves the old cast
                // and section visibility untouched.
                detailsActivity.castList.clear()
                detailsActivity.castList.addAll(castItems)
                detailsActivity.castAdapter?.notifyDataSetChanged()
                detailsActivity.binding.layoutCastSection.visibility = View.VISIBLE
            }
            // Runs even when nothing was found.
            detailsActivity.refreshGenreOptimizedMoreLike()
        }
    }
}
