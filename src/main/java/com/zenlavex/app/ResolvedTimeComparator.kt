package com.zenlavex.app

import java.util.concurrent.atomic.AtomicReference
import kotlin.comparisons.compareValues

/** Order selected frames by resolved playback time; unresolved ones go last. */
class ResolvedTimeComparator(
    private val resolvedTimes: AtomicReference<List<Long?>?>
) : java.util.Comparator<Int> {
    /**
     * An index with no list, out of range, or a null time becomes Long.MAX_VALUE, so it sorts
     * last.
     */
    override fun compare(indexA: Int, indexB: Int): Int {
        val timeA = resolvedTimes.get()?.getOrNull(indexA) ?: Long.MAX_VALUE
        val timeB = resolvedTimes.get()?.getOrNull(indexB) ?: Long.MAX_VALUE
        return compareValues(timeA, timeB)
    }
}
