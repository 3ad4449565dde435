/*
 * Wraps a list of play records as one serializable upload request body.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UploadPlaysRequest(
    val plays: List<PlayUploadRequest>
)
