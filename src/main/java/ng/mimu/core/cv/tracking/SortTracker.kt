package ng.mimu.core.cv.tracking

import ng.mimu.core.cv.detection.Detection

/**
 * SORT-style tracker (Simple Online and Realtime Tracking): each
 * [SortTracker.update] call processes one frame's detections; tracks persist
 * (Kalman-predicted forward, becoming lost after [missesToLose] misses) across
 * calls until [lostTimeoutMs] have passed since the track's last actual detection.
 */
class SortTracker(
    private val hitsToConfirm: Int = 3,
    private val missesToLose: Int = 3,
    private val lostTimeoutMs: Long = 3000,
    private val iouThreshold: Float = 0.3f,
) {
    /**
     * Ids count up from 0 and are never reused within one tracker.
     */
    private var nextId = 0
    private val tracks = mutableListOf<Track>()

    /**
     * Processes one frame's worth of detections: predict live tracks forward,
     * match them against the new detections (IoU-only association), update
     * matched tracks' Kalman filters, spawn new tracks for unmatched detections,
     * and register misses for tracks that went unmatched. Returns all
     * non-deleted tracks — callers filter by lifecycle as needed.
     */
    fun update(detections: List<Detection>, nowMs: Long): List<Track> {
        // Cost-matrix indices refer to this snapshot, not to tracks. Tracks created later in this
        // call are neither predicted nor missed until the next call.
        val liveTracks = tracks.filter { it.lifecycle != TrackLifecycle.DELETED }
        for (track in liveTracks) {
            track.predict()
        }

        // cost = 1 - IoU between each live track and each detection
        val costMatrix = Array(liveTracks.size) { t ->
            FloatArray(detections.size) { d -> 1f - liveTracks[t].bbox.intersectionOverUnion(detections[d].bbox) }
        }
        // A pair is accepted only when IoU > iouThreshold; with 0.3 that means cost < 0.7.
        val assignment = HungarianAssigner.assign(costMatrix, 1f - iouThreshold)

        for ((trackIndex, detectionIndex) in assignment.matches) {
            liveTracks[trackIndex].applyUpdate(detections[detectionIndex], nowMs, hitsToConfirm)
        }
        // With no live tracks the cost matrix has no columns, so every detection is unmatched
        val unmatchedDetections =
            if (liveTracks.isEmpty()) detections.indices.toList() else assignment.unmatchedDetections
        for (detectionIndex in unmatchedDetections) {
            // New tracks start UNCONFIRMED with one hit.
            tracks.add(Track(id = nextId++, initialDetection = detections[detectionIndex], firstSeenAtMs = nowMs))
        }
        for (trackIndex in assignment.unmatchedTracks) {
            liveTracks[trackIndex].applyMiss(nowMs, missesToLose)
        }

        // Delete lost tracks that have been silent too long
        for (track in tracks) {
            // Only LOST tracks time out, measured from their last match. A gap of exactly
            // lostTimeoutMs still survives.
            if (track.lifecycle == TrackLifecycle.LOST && (nowMs - track.lastSeenAtMs) > lostTimeoutMs) {
                track.markDeleted()
            }
        }

        // Deleted tracks are dropped, so they are left out of every result and of later frames.
        tracks.removeAll { it.lifecycle == TrackLifecycle.DELETED }
        return tracks.toList()
    }

    companion object
}
