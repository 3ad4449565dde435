/*
 * Serializable required-update notice giving the APK's URL, version, SHA-256 checksum and byte
 * size.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MandatoryUpdate(
    val versionCode: Int,
    val version: String,
    val apkUrl: String,
    val sha256: String,
    val sizeBytes: Long,
)
