/*
 * Pins where VisionAnomalyDetector.detect fires each anomaly type, using a threshold of 3 against
 * hand-made hour buckets.
 */
package ng.mimu.player.vision

import ng.mimu.core.cv.measurement.SceneObservation
import ng.mimu.core.cv.measurement.VenueActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VisionAnomalyDetectorTest {

    private fun obs(pedestrians: Int, obstructed: Boolean = false) = SceneObservation(
        capturedAtMs = 0L, pedestrianCount = pedestrians, attentiveCount = 0, passByCount = pedestrians,
        dwellTimeMedianS = null, dwellTimeP95S = null, crowdDensityScore = 0f,
        venueActivityCategory = VenueActivity.fromConcurrent(pedestrians), screenObstructed = obstructed,
        visionModelVersion = null, inferenceMeanConfidence = null, framesCaptured = 10, framesProcessed = 10,
    )

    private fun bucket(mean: Float, n: Int = 20) = VisionPatternStore.Bucket(1, 9, mean, 0f, 0f, n)

    @Test
    fun anomaliesFireAtThresholdTimesTheBucketMean() {
        val d = VisionAnomalyDetector()
        assertEquals("screen_blocked", d.detect(obs(0, obstructed = true), null, 3f)?.type)
        // A bucket with 19 samples yields nothing even for 100 people, while the default 20 is
        // compared.
        assertNull(d.detect(obs(100), bucket(4f, n = 19), 3f))

        // 12 against a mean of 4 is exactly 3 times the mean, so a surge fires at the threshold
        // with multiplier 3; 11 does not.
        val surge = d.detect(obs(12), bucket(4f), 3f)!!
        assertEquals("crowd_surge", surge.type)
        assertEquals(3f, surge.multiplier!!, 0.001f)
        assertNull(d.detect(obs(11), bucket(4f), 3f))

        // Mirror case: a mean of 9 over 3 is 3, so 3 people count as empty and 4 do not; with 0
        // people the multiplier reported is 9.
        assertEquals("unusually_empty", d.detect(obs(3), bucket(9f), 3f)?.type)
        assertEquals(9f, d.detect(obs(0), bucket(9f), 3f)?.multiplier)
        assertNull(d.detect(obs(4), bucket(9f), 3f))
    }
}
