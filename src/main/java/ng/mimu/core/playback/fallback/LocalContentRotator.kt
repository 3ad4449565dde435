/*
 * Hands out creatives in least-recently-picked order, skipping those that a subclass's isEligible
 * rejects; it returns null when nothing is eligible.
 */
package ng.mimu.core.playback.fallback

import java.util.concurrent.atomic.AtomicInteger
import ng.mimu.core.playback.models.Creative

abstract class LocalContentRotator(
    initialEntries: List<Creative>,
) {
    private val entries: MutableList<Creative> = initialEntries.toMutableList()

    /** Sequence number of each creative's last play, keyed by id. */
    private val lastPlayedIndex = mutableMapOf<Any, Int>()
    private val sequence = AtomicInteger(0)

    fun pickNext(): Creative? {
        if (entries.isEmpty()) return null

        val eligible = entries.filter(::isEligible)

        if (eligible.isEmpty()) return null

        // Never-picked ids rank as -1 and come first. With ids last picked at sequence 3 and 5,
        // the one at 3 wins. Ties go to the earlier list entry.
        val next = eligible.minByOrNull { lastPlayedIndex[it.id] ?: -1 } ?: return null
        lastPlayedIndex[next.id] = sequence.incrementAndGet()
        return next
    }

    fun replaceEntries(newEntries: List<Creative>) {
        entries.clear()
        entries.addAll(newEntries)
        // Clearing the history makes every new entry count as never picked.
        lastPlayedIndex.clear()
    }

    open fun isEligible(creative: Creative): Boolean {
        return true
    }

    val size: Int get() = entries.size
}
