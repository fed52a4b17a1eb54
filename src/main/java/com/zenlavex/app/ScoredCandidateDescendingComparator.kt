package com.zenlavex.app

import java.util.Comparator

/**
 * Swapping the arguments sorts the highest score first.
 */
class ScoredCandidateDescendingComparator :
    Comparator<ScoredCandidate> {
    override fun compare(
        left: ScoredCandidate,
        right: ScoredCandidate
    ): Int =
        compareValuesBy(
            right,
            left,
        ) { it.score }
}
