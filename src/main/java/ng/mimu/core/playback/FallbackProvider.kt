package ng.mimu.core.playback

import ng.mimu.core.playback.models.PlayDecision

/**
 * Provider for house ad fallbacks.
 * Returns a default creative when no other play is available.
 */
interface FallbackProvider {
    /**
     * NoAd when no fallback creative is available.
     */
    suspend fun getFallbackAd(): PlayDecision
}
