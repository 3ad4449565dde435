/*
 * Immutable snapshot of the current playback, published through DiagnosticsEventBus.currentPlay.
 */
package ng.mimu.core.sync

data class CurrentPlayInfo(
    val source: String,
    val creativeId: String,
    val format: String,
)
