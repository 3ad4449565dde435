package ng.mimu.core.storage.models

/**
 * Represents a single item queued for download.
 *
 * Items are sorted by [priority] value (descending). When values are equal,
 * falls back to [scheduledAt] for FIFO ordering within a priority level.
 */
data class DownloadItem(
    /** The creative this download is for. */
    val creativeId: String,

    /** URL to download from. */
    val url: String,

    /** Destination file path. */
    val destination: String,

    /** Expected SHA-256 hash for integrity verification. */
    val expectedSha256: String,

    /** Expected file size in bytes. */
    val sizeBytes: Long,

    /** Priority for queue ordering. */
    val priority: DownloadPriority,

    /** Epoch ms when this download should start. Null means immediate. */
    val scheduledAt: Long?,
) : Comparable<DownloadItem> {

  /**
   * Sort descending by priority value. On tie, sort ascending by epoch ms (FIFO within priority).
   */
  override fun compareTo(other: DownloadItem): Int {
    // Arguments are reversed so a higher priority value sorts first, e.g. value 2 before value 1.
    val weightCompare = other.priority.value.compareTo(this.priority.value)
    if (weightCompare != 0) return weightCompare

    val thisEpoch = this.scheduledAt
    val otherEpoch = other.scheduledAt
    // FIFO applies when both items have a scheduledAt. An immediate item (null) comes before any
    // scheduled one, and two immediate items fall to creativeId.
    if (thisEpoch != null && otherEpoch != null) {
      return thisEpoch.compareTo(otherEpoch)
    }
    if (thisEpoch != otherEpoch) return if (thisEpoch == null) -1 else 1

    // Deterministic fallback when both items have no scheduledAt: sort by creativeId
    return this.creativeId.compareTo(other.creativeId)
  }
}
