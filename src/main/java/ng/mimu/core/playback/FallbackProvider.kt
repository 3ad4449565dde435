package ng.mimu.core.playback

import ng.mimu.core.playback.models.Creative

/**
 * Provider for house ad fallbacks.
 * Returns a default creative when no other play is available.
 */
interface FallbackProvider {
    /**
     * Null when no house ad creative is available.
     */
    suspend fun getFallbackAd(): Creative?
}
