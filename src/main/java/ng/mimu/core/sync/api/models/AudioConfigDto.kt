/*
 * Serializable audio settings; fields absent from input decode as disabled, volume 50 and null
 * quiet-hours bounds.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class AudioConfigDto(
    val enabled: Boolean = false,
    val volume0to100: Int = 50,
    val quietHoursStartMinutes: Int? = null,
    val quietHoursEndMinutes: Int? = null,
)
