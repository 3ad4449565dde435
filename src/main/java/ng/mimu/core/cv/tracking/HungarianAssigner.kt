package ng.mimu.core.cv.tracking

/**
 * Assignment step for SORT: associates tracked boxes (rows) with new detections
 * (columns) using a pairwise cost matrix, rejecting assignments whose cost is
 * not below the given threshold.
 *
 * Greedy matching on cost-sorted candidate pairs rather than the classic
 * Munkres algorithm.
 */
object HungarianAssigner {
    /** Result of an assignment pass. `matches` pairs a track index with a detection index. */
    data class Assignment(
        val matches: List<Pair<Int, Int>>,
        val unmatchedTracks: List<Int>,
        val unmatchedDetections: List<Int>,
    )

    /**
     * Collects candidate pairs whose cost is below [costThreshold], sorts them
     * by cost (ascending) and greedily takes any pair where neither the track
     * nor the detection has been matched yet.
     */
    fun assign(
        costMatrix: Array<FloatArray>,
        costThreshold: Float,
    ): Assignment {
        val numTracks = costMatrix.size
        /**
         * Every row must hold numDetections entries; the column count comes from the first row
         * only.
         */
        val numDetections = costMatrix.firstOrNull()?.size ?: 0
        /**
         * With no rows the column count is 0, so unmatchedDetections comes back empty; callers
         * must treat all detections as unmatched themselves.
         */
        if (numTracks == 0) {
            return Assignment(emptyList(), emptyList(), (0 until numDetections).toList())
        }
        if (numDetections == 0) {
            return Assignment(emptyList(), (0 until numTracks).toList(), emptyList())
        }

        // Triple(trackIdx, detectionIdx, cost), only costs < costThreshold
        val candidates = ArrayList<Triple<Int, Int, Float>>()
        for (t in 0 until numTracks) {
            for (d in 0 until numDetections) {
                val cost = costMatrix[t][d]
                // Strict comparison: a cost exactly equal to the threshold is rejected.
                if (cost < costThreshold) {
                    candidates.add(Triple(t, d, cost))
                }
            }
        }
        // ascending by cost
        candidates.sortBy { it.third }

        val trackMatched = BooleanArray(numTracks)
        val detectionMatched = BooleanArray(numDetections)
        val matches = ArrayList<Pair<Int, Int>>()
        /**
         * Each track and detection is used at most once; this need not minimise the total cost.
         */
        for ((t, d, _) in candidates) {
            if (!trackMatched[t] && !detectionMatched[d]) {
                matches.add(t to d)
                trackMatched[t] = true
                detectionMatched[d] = true
            }
        }

        return Assignment(
            matches = matches,
            unmatchedTracks = (0 until numTracks).filterNot { trackMatched[it] },
            unmatchedDetections = (0 until numDetections).filterNot { detectionMatched[it] },
        )
    }
}
