package ng.mimu.core.cv.calibration

/**
 * Supplies the currently active calibration factor.
 */
interface CalibrationStore {
    /**
     * Non-null by type; any returned factor has already passed the init checks.
     */
    fun current(): CalibrationFactor
}
