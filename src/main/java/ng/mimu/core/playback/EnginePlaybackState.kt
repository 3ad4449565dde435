/*
 * Sealed set of engine playback states: idle, deciding, playing a creative from a source, or
 * failed with a reason.
 */
package ng.mimu.core.playback

import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.PlaySource

/**
 * Internal playback state tracked by the engine.
 */
sealed class EnginePlaybackState {
    object Idle : EnginePlaybackState()
    object Deciding : EnginePlaybackState()
    /**
     * Holds the creative being shown and the source that supplied it.
     */
    data class Playing(val creative: Creative, val source: PlaySource) : EnginePlaybackState()
    data class Error(val reason: String) : EnginePlaybackState()
}
