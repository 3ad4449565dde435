/*
 * Holds a screen configuration payload, whose audio settings default to AudioConfigDto() when the
 * field is absent.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ScreenConfigResponse(
    val audio: AudioConfigDto = AudioConfigDto(),
)
