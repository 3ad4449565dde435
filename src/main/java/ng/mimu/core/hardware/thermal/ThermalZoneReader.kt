package ng.mimu.core.hardware.thermal

/**
 * Seam over raw per-zone thermal reads so [ThermalMonitor]'s reconciliation logic
 * can be driven without a device, while [SysfsThermalZoneReader] is the real,
 * on-device implementation.
 */
interface ThermalZoneReader {
    /**
     * Map of zone label -> temperature in degrees Celsius; empty when no zone can
     * be read.
     */
    fun readAll(): Map<String, Float>
}
