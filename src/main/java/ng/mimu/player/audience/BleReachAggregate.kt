package ng.mimu.player.audience

/**
 * Device-presence summary for one listening window:
 * - [reachCount]: distinct devices seen above the RSSI threshold.
 * - [maxConcurrent]: peak number of devices present at once.
 * - [avgConcurrent]: average simultaneously-present devices ≈ total dwell ÷ window.
 * - [dwellSeconds]: total device-presence dwell across the window.
 * - [turnoverPerMin]: arrivals + departures per minute.
 * - [approachRatio]: share of repeatedly-seen devices whose RSSI rose first→last.
 */
data class BleReachAggregate(
    val reachCount: Int,
    val maxConcurrent: Int,
    val avgConcurrent: Float,
    val dwellSeconds: Float,
    val turnoverPerMin: Float,
    val approachRatio: Float,
) {
    companion object {
        /**
         * Returned when no window was open or no device passed the RSSI threshold.
         */
        val EMPTY = BleReachAggregate(0, 0, 0f, 0f, 0f, 0f)
    }
}
