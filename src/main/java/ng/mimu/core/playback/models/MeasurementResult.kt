package ng.mimu.core.playback.models

// ---------------------------------------------------------------------------
// CV measurement result
// ---------------------------------------------------------------------------

/**
 * Typed container for normalized CV measurement metrics.
 *
 * Also used for BLE reach-mode measurements:
 *   - [measurementSource] values: "cv" | "ble"
 *   - [cvAvailable] is false when source is "ble" — indicates no camera data
 *   - BLE reach fields live in the reach* fields
 */
data class MeasurementResult(
    val playToken: String,
    val cvAvailable: Boolean,
    // Raw (pre-calibration) values
    val rawUniquePersonCount: Int,
    val rawMaxConcurrent: Int,
    val rawAvgConcurrent: Float,
    val rawTotalPersonSeconds: Float,
    // Calibrated values
    val calibratedUniquePersonCount: Float,
    val calibratedMaxConcurrent: Float,
    val calibratedAvgConcurrent: Float,
    val calibratedTotalPersonSeconds: Float,
    val calibrationFactorVersion: Int,
    // JSON output
    val tamperFlagsJson: String,
    // Source tag
    val measurementSource: String = "cv",   // "cv" | "ble"
    // BLE reach-mode fields (0 when not BLE)
    val deviceReachCount: Int = 0,
    val reachMaxConcurrent: Int = 0,
    val reachAvgConcurrent: Float = 0f,
    val reachDwellSeconds: Float = 0f,
    val reachTurnoverPerMin: Float = 0f,
    val reachApproachRatio: Float = 0f,
) {
    companion object {
        /**
         * Construct a BLE-mode [MeasurementResult].
         * Sets [measurementSource] = "ble", [cvAvailable] = false, and populates
         * the reach* fields. All CV fields are zeroed.
         */
        fun bleReach(
            playToken: String,
            reachCount: Int,
            maxConcurrent: Int,
            avgConcurrent: Float,
            dwellSeconds: Float,
            turnoverPerMin: Float,
            approachRatio: Float,
        ) = MeasurementResult(
            playToken = playToken,
            cvAvailable = false,
            rawUniquePersonCount = 0,
            rawMaxConcurrent = 0,
            rawAvgConcurrent = 0f,
            rawTotalPersonSeconds = 0f,
            calibratedUniquePersonCount = 0f,
            calibratedMaxConcurrent = 0f,
            calibratedAvgConcurrent = 0f,
            calibratedTotalPersonSeconds = 0f,
            calibrationFactorVersion = 0,
            tamperFlagsJson = "[]",
            measurementSource = "ble",
            deviceReachCount = reachCount.coerceAtLeast(0),
            reachMaxConcurrent = maxConcurrent.coerceAtLeast(0),
            reachAvgConcurrent = avgConcurrent.coerceAtLeast(0f),
            reachDwellSeconds = dwellSeconds.coerceAtLeast(0f),
            reachTurnoverPerMin = turnoverPerMin.coerceAtLeast(0f),
            reachApproachRatio = approachRatio.coerceIn(0f, 1f),
        )
    }
}
