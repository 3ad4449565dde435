package ng.mimu.core.playback

import ng.mimu.core.playback.models.PlayDecision

/**
 * Provider for playback hints.
 * Returns a hinted play decision for the given key.
 */
interface HintsProvider {
    /**
     * NoAd when the key has no hinted play.
     */
    suspend fun getHintedPlay(key: String): PlayDecision
}
