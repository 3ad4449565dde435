/*
 * Sends one unrelated broadcast and one boot-completed broadcast through Robolectric, and checks
 * that only the second starts MainActivity, as a new task.
 */
package ng.mimu.player.receivers

import android.content.Intent
import ng.mimu.player.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {

    @Test
    fun bootCompletedStartsMainActivityAndOtherBroadcastsDoNot() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        // Delivery is queued on the paused main looper, so the looper must be idled before
        // checking for a started activity.
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedActivity)

        // Delivered to the receiver the manifest registers.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // Masking tests just the NEW_TASK bit, which starting an activity from a non-activity
        // context requires, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
