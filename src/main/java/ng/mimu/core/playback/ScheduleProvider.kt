package ng.mimu.core.playback

import ng.mimu.core.playback.models.PlayDecision

/**
 * Interface for fetching scheduled plays from the server.
 */
interface ScheduleProvider {
    /**
     * A decision is always returned; NoAd when no scheduled play is ready.
     */
    suspend fun getNextScheduledPlay(screenId: String): PlayDecision
}
