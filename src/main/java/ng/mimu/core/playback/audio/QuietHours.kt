package ng.mimu.core.playback.audio

import java.time.LocalTime

/**
 * Daily window in which audio is muted, from [start] (inclusive) to [end] (exclusive). A window
 * whose end is not after its start crosses midnight, e.g. 22:00–06:00.
 */
data class QuietHours(
    val start: LocalTime,
    val end: LocalTime,
) {
    fun contains(time: LocalTime): Boolean =
        if (start <= end) time >= start && time < end
        else time >= start || time < end
}
