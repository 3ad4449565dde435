/*
 * Decodes an upload response with kotlinx.serialization; an absent results field becomes an empty
 * list.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UploadPlaysResponse(
    val results: List<UploadResult> = emptyList(),
)
