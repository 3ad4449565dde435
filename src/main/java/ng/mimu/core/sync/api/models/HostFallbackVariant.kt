/*
 * Serializable entry for one fallback media file, with its download URL, SHA-256 checksum, byte
 * size and pixel dimensions.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class HostFallbackVariant(
    val id: String,
    val file: String,
    val url: String,
    val sha256: String,
    val sizeBytes: Long,
    val width: Int,
    val height: Int,
    val durationSeconds: Int = 0,
    val format: String = "video",
)
