package ng.mimu.core.storage.models

/**
 * Represents a cached creative eligible for eviction.
 *
 * Instances are sorted by [lruScore] ascending.
 */
data class EvictionCandidate(
    /** The creative identifier. */
    val creativeId: String,

    /** Path to the cached file on disk. */
    val filePath: String,

    /** File size in bytes. */
    val sizeBytes: Long,

    /** LRU score used for eviction ordering. */
    val lruScore: Double,
) : Comparable<EvictionCandidate> {

  override fun compareTo(other: EvictionCandidate): Int {
    // Ascending, so the lowest lruScore sorts first. Double.compareTo puts NaN after every other
    // value.
    return this.lruScore.compareTo(other.lruScore)
  }
}
