/*
 * Groups a play's id, creative, source and start time into one immutable value with data-class
 * equality.
 */
package ng.mimu.core.playback

import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.PlaySource

data class CurrentPlay(
    val playId: String,
    val creative: Creative,
    val source: PlaySource,
    val startedAt: Long,
)
