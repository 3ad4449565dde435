package ng.mimu.core.playback.render

/**
 * A measured gap between a media-item auto-transition and the next rendered
 * frame. Emitted by [PlaybackPlayerManager].
 */
data class TransitionEvent(
    val gapMs: Long,
    val fromCreativeId: String?,
    val toCreativeId: String,
    val atMs: Long,
)
