package ng.mimu.core.cv.measurement

import ng.mimu.core.cv.tracking.Track
import ng.mimu.core.cv.tracking.TrackLifecycle

/**
 * Pure aggregator for one measurement window.
 *
 * The caller invokes [recordTick] once per frame with the pipeline's tracks,
 * then [finalize] once to reduce the window to a [SceneObservation]. Per-track
 * dwell and last confidence are remembered ACROSS ticks, so tracks that
 * disappear from later ticks are still counted. Only THIS window's state is
 * reduced.
 *
 * **Privacy.** All per-track state is held in transient maps inside this object
 * and reduced to aggregate counts/statistics at [finalize]; none of it — and no
 * identifier, bbox, embedding, image, or geo value — leaves the aggregator. The
 * resulting [SceneObservation] is aggregates-only.
 *
 * Single-lifecycle: call [finalize] exactly once; it guards against re-use.
 */
class SceneObservationAggregator(
    private val startedAtMs: Long,
    private val attentiveDwellMs: Long = 2_000L,
    // Crowd-density normalizer: a count of concurrent tracks at which the score
    // reads 1.0.
    private val densitySoftCap: Int = 20,
) {
    private var finalized = false

    /** Highest count of concurrent CONFIRMED or LOST (audience) tracks observed in any tick. */
    private var maxConcurrent = 0

    private var framesCaptured = 0
    private var framesProcessed = 0
    private var obstructedTicks = 0

    private val trackDwellMs = LinkedHashMap<Any, Long>()
    private val trackConfidence = LinkedHashMap<Any, Float>()
    private val confidenceSamples = ArrayList<Float>()

    /**
     * Record one frame's pipeline tracks. Counts a "frame captured" when
     * [frameCaptured] is set and a "frame processed" when [inferenceRan] is set.
     * [obstructed] flags that the screen was obstructed for that tick.
     */
    fun recordTick(
        tracks: List<Track>,
        frameCaptured: Boolean = true,
        inferenceRan: Boolean = true,
        obstructed: Boolean = false,
    ) {
        // Throws IllegalStateException once finalized.
        check(!finalized) { "SceneObservationAggregator already finalized" }
        if (frameCaptured) framesCaptured++
        if (inferenceRan) framesProcessed++
        if (obstructed) obstructedTicks++

        // Audience = CONFIRMED and LOST tracks; every other lifecycle state is ignored.
        val audience = tracks.filter {
            it.lifecycle == TrackLifecycle.CONFIRMED || it.lifecycle == TrackLifecycle.LOST
        }
        if (audience.size > maxConcurrent) maxConcurrent = audience.size
        for (t in audience) {
            // Dwell comes from the latest tick that saw the track, not a sum across ticks.
            trackDwellMs[t.id] = t.dwellMs // last write wins
            // A track with empty history keeps any confidence recorded for it in an earlier tick.
            t.history.lastOrNull()?.let { trackConfidence[t.id] = it.confidence }
        }
    }

    /**
     * Finalize the window into an AGGREGATES-ONLY [SceneObservation].
     *
     * The attentive/passby split, median/p95 dwell, and crowd density are
     * computed from the recorded tracks. Demographic breakdowns
     * (male/female/child/…) and vehicle counts are reported as 0.
     */
    fun finalize(endedAtMs: Long, visionModelVersion: String?): SceneObservation {
        check(!finalized) { "SceneObservationAggregator already finalized" }
        finalized = true

        // Distinct track ids seen anywhere in the window, not the peak concurrent count.
        val pedestrianCount = trackDwellMs.size
        val attentiveCount = trackDwellMs.values.count { it >= attentiveDwellMs }
        val passByCount = pedestrianCount - attentiveCount
        val dwellSec = trackDwellMs.values.map { it / 1000f }

        val confidences = trackConfidence.values
        // One last confidence per track is averaged, so long-lived tracks weigh no more than short
        // ones.
        val meanConf = if (confidences.isEmpty()) null else confidences.average().toFloat()

        // A non-positive cap yields 0 instead of dividing by it. With cap 20, 5 concurrent tracks
        // give 0.25, and 30 are clamped to 1.0.
        val densityScore = if (densitySoftCap <= 0) 0f
        else (maxConcurrent.toFloat() / densitySoftCap).coerceIn(0f, 1f)

        // The screen counts as obstructed only when obstructed ticks are more than half of the
        // captured frames. With no captured frames it is false.
        return SceneObservation(
            capturedAtMs = endedAtMs,
            pedestrianCount = pedestrianCount,
            attentiveCount = attentiveCount,
            passByCount = passByCount,
            dwellTimeMedianS = percentile(dwellSec, 0.5f),
            dwellTimeP95S = percentile(dwellSec, 0.95f),
            estimatedMaleCount = 0,
            estimatedFemaleCount = 0,
            estimatedChildCount = 0,
            estimatedAdultCount = 0,
            estimatedSeniorCount = 0,
            vehicleCount = 0,
            crowdDensityScore = densityScore,
            venueActivityCategory = VenueActivity.fromConcurrent(maxConcurrent),
            screenObstructed = framesCaptured > 0 && obstructedTicks * 2 > framesCaptured,
            visionModelVersion = visionModelVersion,
            inferenceMeanConfidence = meanConf, // null == no track produced a confidence
            framesCaptured = framesCaptured,
            framesProcessed = framesProcessed,
        )
    }

    private fun percentile(values: List<Float>, p: Float): Float? {
        if (values.isEmpty()) return null
        val sorted = values.sorted()
        // Nearest-rank without interpolation: the index is floored, so 5 values at p=0.95 give
        // index 3 (the second largest), and 4 values at p=0.5 give index 1 (the lower middle).
        val idx = ((sorted.size - 1) * p).toInt().coerceIn(0, sorted.size - 1)
        return sorted[idx]
    }
}
