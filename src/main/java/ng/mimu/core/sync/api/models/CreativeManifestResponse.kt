package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * Server's list of creatives for the device, with the time it was computed
 * and the number of creatives still pending scoring.
 */
@Serializable
data class CreativeManifestResponse(
    val creatives: List<ManifestCreativeItem> = emptyList(),
    val computedAt: String = "",
    val pendingScoringCount: Int = 0,
)
