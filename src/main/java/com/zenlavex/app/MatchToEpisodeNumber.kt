/*
 * Turns a regex match into an integer, or null when the matched text is not a valid Int.
 */
package com.zenlavex.app

import kotlin.text.MatchResult

private object MatchToEpisodeNumber : (MatchResult) -> Int? {
    override fun invoke(match: MatchResult): Int? = match.value.toIntOrNull()
}
