package com.zenlavex.app

import java.util.Comparator

/**
 * Swapping the arguments sorts the highest score first. Any element that is not a ScoredCandidate
 * throws ClassCastException.
 */
class ScoredCandidateDescendingComparator :
    Comparator<Any?> {
    override fun compare(
        left: Any?,
        right: Any?
    ): Int =
        compareValuesBy(
            right as ScoredCandidate,
            left as ScoredCandidate,
        ) { it.score }
}
