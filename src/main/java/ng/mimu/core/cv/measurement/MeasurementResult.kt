package ng.mimu.core.cv.measurement

import ng.mimu.core.cv.calibration.CalibrationFactor
import ng.mimu.core.cv.preprocess.TamperFlag

/**
 * Finalized measurement output for one [PlayMeasurement] session.
 *
 * Surfaces **both** raw (CV-observed) and calibrated (factor-applied)
 * values.
 *
 * @property playToken Echoes the input token.
 * @property startedAtMs Epoch-ms when measurement started (the caller
 *   passes it in).
 * @property endedAtMs Epoch-ms when measurement finished.
 * @property tickCount Number of CV ticks captured, including skipped
 *   ticks.
 * @property cvAvailable `false` if the device lacks CV.
 * @property calibrationFactor Snapshot of the factor used.
 *
 * ## Raw (CV-observed) metrics
 * @property rawUniquePersonCount Total distinct CONFIRMED or LOST track
 *   ids observed over the session.
 * @property rawMaxConcurrent Max number of CONFIRMED or LOST tracks at
 *   any one tick.
 * @property rawAvgConcurrent Average number of CONFIRMED or LOST tracks
 *   per tick.
 * @property rawTotalPersonSeconds Sum of per-tick person counts scaled
 *   by the tick interval, in seconds.
 *
 * ## Calibrated metrics (raw × content factor)
 * Same shape as raw, but the counts/seconds fields are scaled by
 * [calibrationFactor] — i.e. `calibrated = raw × factor`.
 *
 * ## Tamper / cancellation
 * @property tamperFlags Union of every flag raised across ticks (empty
 *   set if none).
 * @property cancelledReason Non-null if the caller cancelled before
 *   natural end.
 */
data class MeasurementResult(
    val playToken: String,
    val startedAtMs: Long,
    val endedAtMs: Long,
    val tickCount: Int,
    val cvAvailable: Boolean,
    val calibrationFactor: CalibrationFactor,

    // Raw (CV-observed) metrics
    val rawUniquePersonCount: Int,
    val rawMaxConcurrent: Int,
    val rawAvgConcurrent: Float,
    val rawTotalPersonSeconds: Float,

    // Calibrated metrics (raw × factor)
    val calibratedUniquePersonCount: Float,
    val calibratedMaxConcurrent: Float,
    val calibratedAvgConcurrent: Float,
    val calibratedTotalPersonSeconds: Float,

    val tamperFlags: Set<TamperFlag>,
    val cancelledReason: String?,
)
