package ng.mimu.core.playback

import ng.mimu.core.playback.models.PlayDecision

/**
 * Interface for what the server has decided (if anything).
 */
interface ServerDecisionProvider {
    /**
     * A decision is always returned, never null; NoAd means nothing is playable.
     */
    suspend fun getDecision(screenId: String): PlayDecision
}
