package ng.mimu.core.hardware.thermal

/**
 * The reconciled thermal picture at one instant: every raw zone reading
 * ([perZone]), the hottest zone ([maxZoneTempCelsius]), Android's own coarse
 * thermal status ([androidStatus]), and the [level] classification derived from
 * the hottest zone — see [ThermalMonitor].
 */
data class ThermalReading(
    val maxZoneTempCelsius: Float,
    val perZone: Map<String, Float>,
    val androidStatus: AndroidThermalStatus,
    val level: ThermalLevel,
    val capturedAt: Long,
) {
    /**
     * unknown uses NaN as the hottest-zone value, the same one takeReading uses when no zone
     * reads. NaN never equals itself, so test it with isNaN().
     */
    companion object {
        /** The reading before the first poll completes — no zones, no status yet. */
        fun unknown(capturedAt: Long): ThermalReading = ThermalReading(
            maxZoneTempCelsius = Float.NaN,
            perZone = emptyMap(),
            androidStatus = AndroidThermalStatus.Unavailable,
            level = ThermalLevel.UNKNOWN,
            capturedAt = capturedAt,
        )
    }
}
