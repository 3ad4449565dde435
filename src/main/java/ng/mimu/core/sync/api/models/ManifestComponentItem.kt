package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/** Component entry in a manifest */
@Serializable
data class ManifestComponentItem(
    val id: String,
    val url: String,
    val format: String,
    val durationSeconds: Int,
    val sizeBytes: Long = 0L,
    val sha256: String = "",
    val posterUrl: String? = null,
)
