/*
 * Holds one serializable observation snapshot keyed by a capture-time string: people, audience and
 * vehicle counts, dwell-time statistics, scene conditions and frame and inference metadata. Counts
 * default to zero and optional measurements to null.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * Unless the Json instance enables encodeDefaults, properties still at their default zero, false
 * or null are left out of the encoded output.
 */
@Serializable
data class ObservationRequest(
    val capturedAt: String,
    val pedestrianCount: Int = 0,
    val attentiveCount: Int = 0,
    val passByCount: Int = 0,
    val dwellTimeMedianS: Float? = null,
    val dwellTimeP95S: Float? = null,
    val estimatedMaleCount: Int = 0,
    val estimatedFemaleCount: Int = 0,
    val estimatedChildCount: Int = 0,
    val estimatedAdultCount: Int = 0,
    val estimatedSeniorCount: Int = 0,
    val vehicleCount: Int = 0,
    val vehicleTypes: VehicleTypeCounts? = null,
    val crowdDensityScore: Float? = null,
    val venueActivityCategory: String? = null,
    val screenObstructed: Boolean = false,
    val ambientLuxEstimate: Float? = null,
    val visionModelVersion: String? = null,
    val inferenceMeanConfidence: Float? = null,
    val framesCaptured: Int = 0,
    val framesProcessed: Int = 0
)
