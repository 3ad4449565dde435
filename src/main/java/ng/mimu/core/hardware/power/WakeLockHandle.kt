package ng.mimu.core.hardware.power

/**
 * Abstraction over [android.os.PowerManager.WakeLock]. `acquire` always receives a
 * timeout; there is no unbounded acquire path.
 */
interface WakeLockHandle {
    /** Must be called with a non-zero [timeoutMs]. `PowerManager.WakeLock.acquire` honours the ceiling. */
    fun acquire(timeoutMs: Long)
    fun release()
    /**
     * This can turn false without release() once the acquire timeout runs out.
     */
    val isHeld: Boolean
}
