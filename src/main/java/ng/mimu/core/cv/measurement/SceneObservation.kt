package ng.mimu.core.cv.measurement

/**
 * The finalized outcome of one measurement window.
 *
 * **Privacy.** This carries ONLY aggregates: integer counts and statistical
 * quantities. There is NO identifier, bbox, embedding, image, latitude/longitude,
 * or per-person/per-track datum. Per-track state (dwell per track id, last
 * confidence per track) lives only inside [SceneObservationAggregator] during
 * the window and is reduced to these aggregates before this object is returned.
 *
 * Confidence is a NULLABLE aggregate so "no inference produced a score" stays
 * distinguishable from a real low score.
 */
data class SceneObservation(
    val capturedAtMs: Long,
    val pedestrianCount: Int,
    val attentiveCount: Int,
    val passByCount: Int,
    val dwellTimeMedianS: Float?,
    val dwellTimeP95S: Float?,
    val estimatedMaleCount: Int = 0,
    val estimatedFemaleCount: Int = 0,
    val estimatedChildCount: Int = 0,
    val estimatedAdultCount: Int = 0,
    val estimatedSeniorCount: Int = 0,
    val vehicleCount: Int = 0,
    val crowdDensityScore: Float,
    val venueActivityCategory: VenueActivity,
    val screenObstructed: Boolean,
    val visionModelVersion: String?,
    val inferenceMeanConfidence: Float?,
    val framesCaptured: Int,
    val framesProcessed: Int,
)
