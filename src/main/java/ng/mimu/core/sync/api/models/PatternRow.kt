/*
 * Serializable summary of typical pedestrian, attentive and crowd-density figures for one
 * day-of-week and hour-block slot; the figures stay null when absent.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PatternRow(
    val dayOfWeek: Int,
    val hourBlock: Int,
    val typicalPedestrianCount: Int? = null,
    val typicalAttentiveCount: Int? = null,
    val typicalCrowdDensityScore: Float? = null,
    val anomalyThresholdMultiplier: Float = 2.5f,
    val observationCount: Int = 0
)
