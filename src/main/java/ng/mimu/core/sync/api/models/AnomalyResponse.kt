/*
 * Serializable reply to an anomaly report; id becomes null when the body omits it.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class AnomalyResponse(
    val id: String? = null,
)
