package ng.mimu.core.playback

import ng.mimu.core.playback.models.MeasurementResult

/**
 * Platform abstraction over impression tracking, keyed by play id. Stop and cancel return the
 * play's measurement, or null when no play with that id is being tracked.
 */
interface CVImpressionTracker {
    /**
     * Every call suspends, so it must be made from a coroutine.
     */
    suspend fun isAvailable(): Boolean
    suspend fun startTracking(playId: String)
    suspend fun stopTracking(playId: String): MeasurementResult?
    suspend fun cancelTracking(playId: String): MeasurementResult?
}
