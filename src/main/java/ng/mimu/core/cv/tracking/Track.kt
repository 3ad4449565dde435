/*
 * Holds one tracked object across frames: a KalmanBoxFilter-smoothed box, hit and miss counters,
 * and a lifecycle. Each frame the tracker calls predict, then applyUpdate for a matched detection
 * or applyMiss otherwise, and markDeleted once a lost track times out.
 */
package ng.mimu.core.cv.tracking

import ng.mimu.core.cv.detection.BoundingBox
import ng.mimu.core.cv.detection.Detection

// Each track owns a [KalmanBoxFilter] that's predicted forward every frame and
// corrected when a new detection is matched (or left uncorrected and "missed"
// when not). See [HungarianAssigner] for the assignment step.
class Track(
    val id: Int,
    initialDetection: Detection,
    private val firstSeenAtMs: Long,
) {
    private val filter = KalmanBoxFilter(initialDetection.bbox)

    var lifecycle: TrackLifecycle = TrackLifecycle.UNCONFIRMED
        private set
    var bbox: BoundingBox = initialDetection.bbox
        private set
    /**
     * Starts at 1 for the initial detection; with hitsToConfirm 3 the second matched update
     * confirms.
     */
    private var hits = 1
    private var misses = 0
    var lastSeenAtMs: Long = firstSeenAtMs
        private set
    private var lastUpdatedAtMs: Long = firstSeenAtMs

    /**
     * Seeded with the raw detection box; later samples store the filtered box.
     */
    private val _history = mutableListOf(
        BboxSample(initialDetection.bbox, initialDetection.confidence, firstSeenAtMs),
    )
    val history: List<BboxSample> get() = _history.toList()

    /**
     * Misses don't extend dwell; only matched detections move lastSeenAtMs.
     */
    val dwellMs: Long get() = lastSeenAtMs - firstSeenAtMs

    internal fun predict() {
        filter.predict()
        bbox = filter.state()
    }

    internal fun applyUpdate(detection: Detection, nowMs: Long, hitsToConfirm: Int) {
        filter.update(detection.bbox)
        bbox = filter.state()
        hits += 1
        misses = 0
        lastSeenAtMs = nowMs
        lastUpdatedAtMs = nowMs
        _history.add(BboxSample(bbox, detection.confidence, nowMs))
        if (lifecycle == TrackLifecycle.UNCONFIRMED && hits >= hitsToConfirm) {
            lifecycle = TrackLifecycle.CONFIRMED
        }
        // A lost track returns to CONFIRMED on any match without re-counting hits.
        if (lifecycle == TrackLifecycle.LOST) {
            lifecycle = TrackLifecycle.CONFIRMED
        }
    }

    internal fun applyMiss(nowMs: Long, missesToLose: Int) {
        misses += 1
        hits = 0
        lastUpdatedAtMs = nowMs
        lifecycle = when (lifecycle) {
            // An unconfirmed track is deleted on its first miss.
            TrackLifecycle.UNCONFIRMED -> TrackLifecycle.DELETED
            // Misses are consecutive since applyUpdate resets them; with missesToLose 3 the third
            // straight miss marks LOST.
            TrackLifecycle.CONFIRMED -> if (misses >= missesToLose) TrackLifecycle.LOST else lifecycle
            TrackLifecycle.LOST -> lifecycle
            TrackLifecycle.DELETED -> lifecycle
        }
    }

    internal fun markDeleted() {
        lifecycle = TrackLifecycle.DELETED
    }
}
