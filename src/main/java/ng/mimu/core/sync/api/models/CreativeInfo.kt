/*
 * Serializable record of one creative: its URL, format, size in bytes and optional carousel
 * components.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * Only durationSeconds and components have defaults, so decoding fails when JSON omits any other
 * field.
 */
@Serializable
data class CreativeInfo(
    val id: String,
    val url: String,
    val format: String,
    val durationSeconds: Double? = null,
    val sizeBytes: Long,
    val sha256: String,
    val components: List<CarouselComponentInfo>? = null,
)
