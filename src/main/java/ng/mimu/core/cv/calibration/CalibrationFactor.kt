package ng.mimu.core.cv.calibration

/**
 * CalibrationFactor — a versioned multiplier for a sensor reading.
 *
 * `factor > 0` always. `version` is never negative.
 * `effectiveFromMs` is the epoch timestamp at which this value became active.
 *
 * IDENTITY leaves readings unchanged.
 */
data class CalibrationFactor(
    /** Multiplicative correction applied to the raw sensor reading. Must be > 0. */
    val factor: Float,
    /** Version counter. Must be >= 0. */
    val version: Int,
    /** epochMs at which this factor became active. */
    val effectiveFromMs: Long,
) {
    /**
     * Construction throws on invalid values, so every instance keeps these rules; a NaN factor
     * also fails because NaN > 0 is false.
     */
    init {
        require(factor > 0f) { "calibration factor must be positive, was $factor" }
        require(version >= 0) { "version must be non-negative, was $version" }
    }

    /** Apply the correction to a raw sensor count. */
    fun apply(rawCount: Int): Float = rawCount * factor

    /** Apply the correction to a raw float reading. */
    fun apply(rawCount: Float): Float = factor * rawCount

    /**
     * A factor of 1 returns readings unchanged, e.g. apply(7) gives 7.0.
     */
    companion object {
        /** Identity—no adaptation. */
        val IDENTITY = CalibrationFactor(factor = 1f, version = 0, effectiveFromMs = 0L)
    }
}
