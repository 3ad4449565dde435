package ng.mimu.core.playback

/**
 * Thrown when a play ends before it finished; [playedMs] is how long it ran.
 */
internal class AbortedMidPlayException(val playedMs: Long) : Exception("aborted_mid_play")
