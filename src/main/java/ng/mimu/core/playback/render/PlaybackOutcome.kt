/*
 * Records one playback's duration, optional transition gap and error; success means there is no
 * error.
 */
package ng.mimu.core.playback.render

data class PlaybackOutcome(
    val durationMs: Long,
    val transitionInGapMs: Long?,
    val error: String?,
) {
    val succeeded: Boolean get() = error == null
}
