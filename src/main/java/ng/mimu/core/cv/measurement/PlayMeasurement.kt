package ng.mimu.core.cv.measurement

import ng.mimu.core.cv.calibration.CalibrationFactor
import ng.mimu.core.cv.preprocess.TamperCheckResult
import ng.mimu.core.cv.preprocess.TamperFlag
import ng.mimu.core.cv.tracking.Track
import ng.mimu.core.cv.tracking.TrackLifecycle

/**
 * Per-play measurement aggregator: ingests one [Track] snapshot per
 * tick, applies [TamperCheckResult] skips / flags into the running
 * totals, and produces a [MeasurementResult] on demand (naturally at
 * play end, or forced on cancel).
 *
 * Stateful. Construct one per play.
 *
 * ## Counter formulas
 *
 * - `rawUniquePersonCount` = `confirmedTrackIds.size` — distinct
 *   `Track.id` values ever observed in CONFIRMED or LOST lifecycle
 *   during the measurement window.
 * - `rawMaxConcurrent` = `max(per_tick_person_count)`.
 * - `rawTotalPersonSeconds` = `Σ(per_tick_person_count) × tickInterval`
 *   where `per_tick_person_count` counts CONFIRMED or LOST tracks this
 *   tick.
 * - `rawAvgConcurrent` = `Σ(per_tick_person_count) / tickCount` — the
 *   average number of CONFIRMED or LOST tracks per tick.
 *
 * Calibrated counterparts apply `calibrationFactor` to the count-based
 * raws (`calibrated = raw × factor`).
 *
 * @property playToken Set once at construction.
 * @property calibrationFactor Snapshot of the factor active when CV
 *   was initialized for this play.
 */
class PlayMeasurement(
    val playToken: String,
    private val calibrationFactor: CalibrationFactor,
    val startedAtMs: Long,
    private val tickIntervalMs: Long = 1000L,
) {
    private val confirmedTrackIds = mutableSetOf<Int>()
    private var maxConcurrent = 0
    /**
     * This is the sum of per-tick person counts, not seconds. buildResult scales it by the tick
     * interval.
     */
    private var totalPersonTicks: Long = 0
    private var tickCount = 0
    private val tamperFlags = mutableSetOf<TamperFlag>()
    private var finalized = false

    /**
     * Record a CV tick.
     *
     * @param tracks Output of the tracker for this tick. Only CONFIRMED
     *   and LOST tracks contribute.
     * @param tamperResult Tamper-gate result for this tick. Pass `null`
     *   to skip tamper-flag aggregation.
     */
    fun recordTick(tracks: List<Track>, tamperResult: TamperCheckResult?) {
        // Ticks are accepted only until finalize or cancel runs.
        check(!finalized) { "PlayMeasurement(playToken=$playToken) already finalized" }
        // LOST tracks still count, so a person the tracker briefly loses stays in the concurrency
        // and person-seconds totals for that tick.
        val confirmed = tracks.filter { it.lifecycle == TrackLifecycle.CONFIRMED || it.lifecycle == TrackLifecycle.LOST }
        // The set keeps each id once, so a track seen over many ticks adds one to the unique
        // count.
        confirmed.forEach { confirmedTrackIds.add(it.id) }
        if (confirmed.size > maxConcurrent) maxConcurrent = confirmed.size
        totalPersonTicks += confirmed.size
        tickCount++
        tamperResult?.flags?.let { tamperFlags.addAll(it) }
    }

    /**
     * Record a tick that was dropped due to a tamper gate trip. Counts
     * toward `tickCount` but contributes zero to all counter fields.
     */
    fun recordSkippedTick(tamperResult: TamperCheckResult) {
        check(!finalized) { "PlayMeasurement(playToken=$playToken) already finalized" }
        // Only tickCount moves here. The person counters and maxConcurrent stay unchanged.
        tickCount++
        tamperFlags.addAll(tamperResult.flags)
    }

    /**
     * Finalize the measurement at natural play end.
     *
     * @param endedAtMs Epoch-ms of play end.
     * @param cvAvailable `false` if the device fell on the fallback path.
     */
    fun finalize(endedAtMs: Long, cvAvailable: Boolean): MeasurementResult {
        check(!finalized) { "PlayMeasurement(playToken=$playToken) already finalized" }
        // The flag is set before building, so any later recordTick, finalize or cancel call fails
        // the check with IllegalStateException.
        finalized = true
        return buildResult(endedAtMs, cvAvailable, cancelledReason = null)
    }

    /**
     * Finalize early with a cancellation reason, carried as
     * `cancelledReason` in the result.
     */
    fun cancel(endedAtMs: Long, cvAvailable: Boolean, reason: String): MeasurementResult {
        check(!finalized) { "PlayMeasurement(playToken=$playToken) already finalized" }
        // This shares the one-shot flag with finalize. A play ends either naturally or cancelled,
        // never both.
        finalized = true
        return buildResult(endedAtMs, cvAvailable, cancelledReason = reason)
    }

    private fun buildResult(
        endedAtMs: Long,
        cvAvailable: Boolean,
        cancelledReason: String?,
    ): MeasurementResult {
        val rawUnique = confirmedTrackIds.size
        // Skipped ticks count in tickCount, so they pull the average down. Example: ticks with 2
        // and 4 people plus one skipped tick give 6 / 3 = 2.0. With no ticks the result is 0
        // rather than NaN.
        val rawAvgConcurrent = if (tickCount == 0) 0f else totalPersonTicks.toFloat() / tickCount
        // tickIntervalMs / 1000 converts person-ticks to person-seconds. At the
        // default 1000ms tick this is a multiplier of `1.0f`.
        val rawTotalPersonSeconds = totalPersonTicks * (tickIntervalMs / 1000f)
        return MeasurementResult(
            playToken = playToken,
            startedAtMs = startedAtMs,
            endedAtMs = endedAtMs,
            tickCount = tickCount,
            cvAvailable = cvAvailable,
            calibrationFactor = calibrationFactor,
            rawUniquePersonCount = rawUnique,
            rawMaxConcurrent = maxConcurrent,
            rawAvgConcurrent = rawAvgConcurrent,
            rawTotalPersonSeconds = rawTotalPersonSeconds,
            calibratedUniquePersonCount = calibrationFactor.apply(rawUnique),
            calibratedMaxConcurrent = calibrationFactor.apply(maxConcurrent),
            calibratedAvgConcurrent = calibrationFactor.apply(rawAvgConcurrent),
            calibratedTotalPersonSeconds = calibrationFactor.apply(rawTotalPersonSeconds),
            tamperFlags = tamperFlags.toSet(),
            cancelledReason = cancelledReason,
        )
    }
}
