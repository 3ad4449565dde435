package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * Info for a carousel component video.
 *
 * @param id Unique carousel ID
 * @param url URL for the carousel video
 * @param format Video format
 * @param durationSeconds Video length in seconds
 * @param sizeBytes File size in bytes
 * @param sha256 SHA-256 content hash
 * @param posterUrl Optional poster image URL
 */
@Serializable
data class CarouselComponentInfo(
    val id: String,
    val url: String,
    val format: String,
    val durationSeconds: Double,
    val sizeBytes: Long,
    val sha256: String,
    val posterUrl: String? = null
)
