package ng.mimu.core.cv.tracking

/**
 * 1-D Kalman filter with a constant-velocity model: state [position, velocity],
 * predict advances position by velocity, update corrects both from a new
 * position-only measurement. 2-D boxes use four of these ([KalmanBoxFilter]),
 * one per component.
 */
class Kalman1D(
    initialValue: Float,
    initialVelocity: Float = 0f,
    private val processNoisePosition: Float = 1f,
    private val processNoiseVelocity: Float = 0.1f,
    private val measurementNoise: Float = 10f,
) {
    /**
     * Velocity is per predict() call, so frame spacing in time is ignored.
     */
    private var p = initialValue
    private var v = initialVelocity

    // covariance matrix, starting with high uncertainty about the initial position/velocity
    private var p00 = 50f
    private var p01 = 0f
    private var p10 = 0f
    private var p11 = 50f

    fun predict() {
        p += v
        // P' = F P Fᵀ + Q with F = [[1,1],[0,1]]. From the initial values with default noise:
        // p00=101, p01=p10=50, p11=50.1.
        val newP00 = p00 + p01 + p10 + p11 + processNoisePosition
        val newP01 = p01 + p11
        val newP10 = p10 + p11
        val newP11 = p11 + processNoiseVelocity
        p00 = newP00
        p01 = newP01
        p10 = newP10
        p11 = newP11
    }

    fun update(measurement: Float) {
        val y = measurement - p
        // With p00=101 and measurementNoise=10, s=111 and k0≈0.91, so the first update moves
        // position about 91% toward the measurement.
        val s = p00 + measurementNoise
        val k0 = p00 / s
        val k1 = p10 / s
        p += k0 * y
        v += k1 * y
        // Temporaries are needed because every new entry reads the old p00/p01.
        val newP00 = (1 - k0) * p00
        val newP01 = (1 - k0) * p01
        val newP10 = -k1 * p00 + p10
        val newP11 = -k1 * p01 + p11
        p00 = newP00
        p01 = newP01
        p10 = newP10
        p11 = newP11
    }

    val position get() = p

    companion object
}
