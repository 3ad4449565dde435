package ng.mimu.core.cv.measurement

/** Coarse venue activity of a window, from its peak count of concurrent people; [wire] is the API value. */
enum class VenueActivity(val wire: String) {
    EMPTY("empty"),
    QUIET("quiet"),
    MODERATE("moderate"),
    BUSY("busy");

    companion object {
        fun fromConcurrent(maxConcurrent: Int): VenueActivity = when {
            maxConcurrent <= 0 -> EMPTY
            maxConcurrent <= 2 -> QUIET
            maxConcurrent <= 9 -> MODERATE
            else -> BUSY
        }
    }
}
