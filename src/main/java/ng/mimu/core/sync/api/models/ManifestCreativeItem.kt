/*
 * Describes one downloadable creative with its size and SHA-256 digest, as a kotlinx.serialization
 * data class.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * Decoding requires every field without a default; durationSeconds, components and affinityScore
 * (0.6) may be omitted.
 */
@Serializable
data class ManifestCreativeItem(
    val creativeId: String,
    val campaignId: String,
    val advertiserId: String,
    val url: String,
    val format: String,
    val durationSeconds: Double? = null,
    val sizeBytes: Long,
    val sha256: String,
    val affinityScore: Float = 0.6f,
    val components: List<ManifestComponentItem>? = null,
)
