/*
 * Serializable anomaly report: only detectedAt and anomalyType are required, and every other field
 * defaults to null.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class AnomalyRequest(
    val detectedAt: String,
    val anomalyType: String,
    val expectedValue: Float? = null,
    val observedValue: Float? = null,
    val multiplier: Float? = null,
    val observationId: String? = null,
)
