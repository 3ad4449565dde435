/*
 * Holds the result of an update check, and every field has a default, so kotlinx.serialization
 * fills in any key missing from the decoded JSON.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCheckResponse(
    val available: Boolean = false,
    val latestVersionCode: Int = 0,
    val latestVersion: String = "",
    val apkUrl: String = "",
    val sha256: String = "",
    val sizeBytes: Long = 0,
    val releaseNotes: String? = null,
    val mandatory: Boolean = false
)
