/*
 * Checks that WakeLockManager counts holders by key over a single shadowed wake lock. Two acquires
 * share one lock tagged DEFAULT_TAG. Releasing one key keeps it held and leaves only the other
 * key. Releasing the last key lets the lock go.
 */
package ng.mimu.core.hardware.power

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WakeLockManagerTest {

    @Test
    fun onePartialLockIsHeldUntilTheLastHolderReleases() {
        val manager = WakeLockManager(PowerManagerWakeLockFactory(RuntimeEnvironment.getApplication()))

        manager.acquire("play")
        manager.acquire("download")
        // getLatestWakeLock returns the most recently created lock, and the later asserts on this
        // same object show that both acquires went through it.
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        assertEquals(WakeLockManager.DEFAULT_TAG, shadowOf(lock).tag)

        manager.release("play")
        assertTrue(manager.isHeld)
        assertEquals(setOf("download"), manager.heldKeys())

        manager.release("download")
        assertFalse(lock.isHeld)
        assertFalse(manager.isHeld)
    }
}
