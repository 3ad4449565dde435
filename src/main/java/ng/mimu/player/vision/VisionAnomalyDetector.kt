package ng.mimu.player.vision

import ng.mimu.core.cv.measurement.SceneObservation

/**
 * Detects anomalies from a SceneObservation: a blocked screen, or a pedestrian
 * count far above or below the stored average of the matching pattern bucket.
 */
class VisionAnomalyDetector {

    data class Anomaly(
        val type: String,
        val expectedValue: Float?,
        val observedValue: Float?,
        val multiplier: Float?,
    )

    /**
     * @param threshold how many times above (or below) the bucket average triggers an anomaly.
     */
    fun detect(
        obs: SceneObservation,
        bucket: VisionPatternStore.Bucket?,
        threshold: Float,
    ): Anomaly? {
        /**
         * A blocked screen is reported before any bucket check, so it fires even with no history.
         */
        if (obs.screenObstructed) {
            return Anomaly("screen_blocked", null, null, null)
        }

        /**
         * Buckets with under 20 observations never produce a count anomaly.
         */
        if (bucket == null || bucket.observationCount < 20) return null

        val expected = bucket.meanPedestrian
        val observed = obs.pedestrianCount

        /**
         * Example: mean 4, threshold 3 flags 12 or more. Means under 1 are skipped.
         */
        if (expected >= 1f && observed >= expected * threshold) {
            return Anomaly(
                type = "crowd_surge",
                expectedValue = expected,
                observedValue = observed.toFloat(),
                multiplier = observed / expected,
            )
        }

        /**
         * Mean 9, threshold 3 flags 3 or fewer. With zero observed, the multiplier is the mean
         * itself, avoiding a division by zero.
         */
        if (expected >= 3f && observed <= expected / threshold) {
            return Anomaly(
                type = "unusually_empty",
                expectedValue = expected,
                observedValue = observed.toFloat(),
                multiplier = if (observed > 0) expected / observed else expected,
            )
        }

        return null
    }

    companion object
}
