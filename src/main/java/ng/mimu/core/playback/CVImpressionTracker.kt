package ng.mimu.core.playback

/**
 * Platform abstraction over impression tracking, keyed by play id.
 */
internal interface CVImpressionTracker {
    /**
     * Every call suspends, so it must be made from a coroutine.
     */
    suspend fun isAvailable(): Boolean
    suspend fun startTracking(playId: String): Boolean
    suspend fun stopTracking(playId: String): Boolean
    suspend fun cancelTracking(playId: String): Boolean
}
