/*
 * Builds WakeLockHandle instances backed by platform partial wake locks, each created
 * non-reference-counted and wrapped in a handle whose acquire and release check isHeld first.
 */
package ng.mimu.core.hardware.power

import android.content.Context
import android.os.PowerManager

/**
 * Production factory — wraps [PowerManager.newWakeLock] with `PARTIAL_WAKE_LOCK`.
 * `setReferenceCounted(false)` is set because holders are tracked above the platform lock.
 */
class PowerManagerWakeLockFactory(context: Context) : WakeLockFactory {

    private val pm: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    override fun create(tag: String): WakeLockHandle {
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)
        wl.setReferenceCounted(false)
        return PowerManagerWakeLockHandle(wl)
    }

    private class PowerManagerWakeLockHandle(private val wl: PowerManager.WakeLock) : WakeLockHandle {
        override fun acquire(timeoutMs: Long) {
            // Skips acquire while already held, so a repeat call leaves the first timeout in
            // place.
            if (!wl.isHeld) wl.acquire(timeoutMs)
        }

        override fun release() {
            // The guard makes release a no-op when the lock was never acquired or has already
            // timed out.
            if (wl.isHeld) wl.release()
        }

        override val isHeld: Boolean get() = wl.isHeld
    }
}
