package ng.mimu.core.storage.models

/**
 * Download urgency from the time until a creative's next scheduled play. A higher [value] is
 * dequeued first (see [DownloadItem.compareTo]).
 */
enum class DownloadPriority(val value: Int) {
    /** Plays within the schedule provider's 2 h look-ahead, or is already due. */
    URGENT(3),
    /** Plays within 24 h. */
    HIGH(2),
    /** Plays within 24–72 h. */
    MEDIUM(1),
    /** No play within 72 h. */
    LOW(0);

    companion object {
        fun fromHoursUntilPlay(hours: Double): DownloadPriority = when {
            hours < 2.0 -> URGENT
            hours < 24.0 -> HIGH
            hours < 72.0 -> MEDIUM
            else -> LOW
        }
    }
}
