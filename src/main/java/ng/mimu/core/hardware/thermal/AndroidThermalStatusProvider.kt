package ng.mimu.core.hardware.thermal

/**
 * Thin seam over Android's [android.os.PowerManager.getCurrentThermalStatus] so
 * [ThermalMonitor]'s reconciliation logic can be driven without a device, while
 * [PowerManagerThermalStatusProvider] is the real, on-device implementation.
 */
interface AndroidThermalStatusProvider {
    /**
     * Current Android `PowerManager.THERMAL_STATUS_*` code, or null when the
     * platform call fails.
     */
    fun read(): Int?
}
