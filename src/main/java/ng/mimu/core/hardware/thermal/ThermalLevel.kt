package ng.mimu.core.hardware.thermal

/** Classification of the hottest zone (see [ThermalMonitor]'s thresholds). */
enum class ThermalLevel { UNKNOWN, NORMAL, WARM, CRITICAL }
