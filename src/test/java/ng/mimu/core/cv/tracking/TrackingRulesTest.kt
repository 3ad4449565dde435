/*
 * Pins three tracking rules: greedy cost assignment with a strict threshold, the one-dimensional
 * Kalman step, and the SortTracker track lifecycle driven by the timestamps passed to update.
 */
package ng.mimu.core.cv.tracking

import ng.mimu.core.cv.detection.BoundingBox
import ng.mimu.core.cv.detection.Detection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackingRulesTest {

    @Test
    fun assignmentTakesCheapestPairsFirstAndRejectsCostsAtTheThreshold() {
        // Greedy: track 0 takes detection 0 (0.1), so track 1 finds nothing under the threshold.
        val a = HungarianAssigner.assign(arrayOf(floatArrayOf(0.1f, 0.2f), floatArrayOf(0.15f, 0.9f)), 0.7f)
        assertEquals(listOf(0 to 0), a.matches)
        assertEquals(listOf(1), a.unmatchedTracks)
        assertEquals(listOf(1), a.unmatchedDetections)

        // A cost equal to the threshold is rejected, so a match needs a cost strictly below it.
        val atThreshold = HungarianAssigner.assign(arrayOf(floatArrayOf(0.7f)), 0.7f)
        assertTrue(atThreshold.matches.isEmpty())
        assertEquals(listOf(0), atThreshold.unmatchedTracks)
    }

    @Test
    fun kalmanMovesMostOfTheWayToAMeasurementAndLearnsVelocity() {
        val k = Kalman1D(0f)
        k.predict()
        k.update(10f)
        // Gain 101/111 on position, 50/111 on velocity.
        assertEquals(9.099f, k.position, 0.001f)
        k.predict()
        // The second predict adds the learned velocity, 10 × 50/111 ≈ 4.505, to the position.
        assertEquals(9.099f + 4.505f, k.position, 0.001f)
    }

    /**
     * Only the box's first value varies, so successive detections move sideways by small steps and
     * stay matched to one track.
     */
    private fun det(cx: Float) = Detection(BoundingBox(cx, 100f, 40f, 80f), 0, 0.9f)

    @Test
    fun tracksConfirmAfterThreeHitsThenGetLostAndDeleted() {
        val tracker = SortTracker()
        assertEquals(TrackLifecycle.UNCONFIRMED, tracker.update(listOf(det(100f)), 0).single().lifecycle)
        tracker.update(listOf(det(102f)), 100)
        val confirmed = tracker.update(listOf(det(104f)), 200).single()
        assertEquals(TrackLifecycle.CONFIRMED, confirmed.lifecycle)

        tracker.update(emptyList(), 300)
        assertEquals(TrackLifecycle.CONFIRMED, tracker.update(emptyList(), 400).single().lifecycle)
        // The third miss in a row turns the confirmed track LOST.
        assertEquals(TrackLifecycle.LOST, tracker.update(emptyList(), 500).single().lifecycle)
        // Silent for exactly the timeout still survives; longer deletes it.
        assertEquals(1, tracker.update(emptyList(), 3_200).size)
        assertTrue(tracker.update(emptyList(), 3_201).isEmpty())
    }

    @Test
    fun anUnconfirmedTrackDiesOnItsFirstMissAndALostTrackRevivesOnAMatch() {
        val tracker = SortTracker()
        tracker.update(listOf(det(100f)), 0)
        assertTrue(tracker.update(emptyList(), 100).isEmpty())

        repeat(3) { tracker.update(listOf(det(300f)), 200L + it * 100) }
        repeat(3) { tracker.update(emptyList(), 500L + it * 100) }
        // Selecting by id checks that the match revived the lost track, rather than leaving it
        // lost beside a new one.
        val revived = tracker.update(listOf(det(300f)), 800).single { it.id == 1 }
        assertEquals(TrackLifecycle.CONFIRMED, revived.lifecycle)
    }
}
