package ng.mimu.player.audience

import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.playback.CVImpressionTracker
import ng.mimu.core.playback.models.MeasurementResult

/**
 * Android adapter: presents [BleFootfallScanner] through the [CVImpressionTracker] contract.
 *
 * The scanner keeps a single active window, so `start → stop` brackets one listen window.
 */
class BleImpressionTracker(
    private val scanner: BleFootfallScanner,
    private val logger: StructuredLogger,
) : CVImpressionTracker {

    override suspend fun startTracking(playId: String) {
        // playId is unused; the scanner has one window, so starting a second play replaces the
        // first play's window.
        scanner.openWindow()
    }

    override suspend fun stopTracking(playId: String): MeasurementResult {
        val agg = scanner.closeWindow()
        logger.info(
            "audience.ble.play_measured",
            mapOf(
                "play_id" to playId,
                "device_reach" to agg.reachCount,
                "max_concurrent" to agg.maxConcurrent,
                "dwell_seconds" to agg.dwellSeconds,
                "turnover_per_min" to agg.turnoverPerMin,
                "approach_ratio" to agg.approachRatio,
            )
        )
        // All fields are EMPTY values when no window was open or nothing was seen.
        return agg.toMeasurementResult(playId)
    }

    // Closes the window and returns the partial aggregate without logging it.
    override suspend fun cancelTracking(playId: String): MeasurementResult =
        scanner.closeWindow().toMeasurementResult(playId)

    /**
     * Reflects permission, adapter state and BLE support at call time; a later failed scan does
     * not change it.
     */
    override suspend fun isAvailable(): Boolean = scanner.isUsable()

    /** Map BLE aggregates onto the shared [MeasurementResult] vocabulary. */
    private fun BleReachAggregate.toMeasurementResult(playId: String): MeasurementResult =
        MeasurementResult.bleReach(
            playId,
            reachCount,
            maxConcurrent,
            avgConcurrent,
            dwellSeconds,
            turnoverPerMin,
            approachRatio,
        )
}
