/*
 * Serializable health-check reply in which only status is required; missing fields decode to null
 * or an empty list.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class HealthCheckResponse(
    val status: String,
    val message: String? = null,
    val actions: List<String> = emptyList(),
    val serverTime: String? = null,
    val mandatoryUpdate: MandatoryUpdate? = null,
)
