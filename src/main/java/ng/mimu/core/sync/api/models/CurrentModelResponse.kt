/*
 * Serializable record of the current model: an availability flag plus optional version, type,
 * download URL, size, SHA-256 hash and deployment time.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding still succeeds when the payload leaves any of them out.
 */
@Serializable
data class CurrentModelResponse(
    val available: Boolean = false,
    val versionString: String? = null,
    val modelType: String? = null,
    val downloadUrl: String? = null,
    val fileSizeBytes: Long? = null,
    val sha256Hash: String? = null,
    val deployedAt: String? = null,
)
