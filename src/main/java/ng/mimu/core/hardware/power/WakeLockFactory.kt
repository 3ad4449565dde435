package ng.mimu.core.hardware.power

/**
 * Minimal abstraction over [android.os.PowerManager.newWakeLock] so [WakeLockManager]
 * can be exercised without a framework context.
 */
fun interface WakeLockFactory {
    /** Returns a fresh [WakeLockHandle] tagged for platform diagnostics. */
    fun create(tag: String): WakeLockHandle
}
