package ng.mimu.core.hardware.thermal

/** Android's own coarse thermal status: a `PowerManager.THERMAL_STATUS_*` code, or none. */
sealed class AndroidThermalStatus {
    data class Reported(val status: Int) : AndroidThermalStatus()
    object Unavailable : AndroidThermalStatus()
}
