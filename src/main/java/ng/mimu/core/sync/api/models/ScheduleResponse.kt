/*
 * Holds a schedule payload as a list of plays, decoded to an empty list when plays is absent.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleResponse(
    val plays: List<PlayScheduleItem> = emptyList(),
)
