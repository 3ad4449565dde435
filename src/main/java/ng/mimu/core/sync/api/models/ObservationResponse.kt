/*
 * Decodes a response whose only field, id, stays null when absent.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ObservationResponse(
    val id: String? = null,
)
