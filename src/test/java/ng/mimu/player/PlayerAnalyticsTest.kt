/*
 * Checks that PlayerAnalytics, once initialized, sets the screen ID as the screen_id user
 * property. It also checks that logged parameters are converted by type: strings stay strings,
 * integers and booleans arrive as longs, and null values are dropped.
 */
package ng.mimu.player

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerAnalyticsTest {

    @Test
    fun afterInitEventsAndTheScreenReachAnalytics() {
        val app = RuntimeEnvironment.getApplication()
        PlayerAnalytics.init(app)
        PlayerAnalytics.setScreen("screen-42")
        PlayerAnalytics.log("audience_mode_selected", mapOf("mode" to "ble", "count" to 3, "cv" to false, "none" to null))

        val analytics = FirebaseAnalytics.getInstance(app)
        assertEquals("screen-42", analytics.userProperties["screen_id"])
        val (name, params) = analytics.events.last()
        assertEquals("audience_mode_selected", name)
        assertEquals("ble", params.getString("mode"))
        assertEquals(3L, params.getLong("count"))
        // The default of -1 proves the key exists; false arrives as 0.
        assertEquals(0L, params.getLong("cv", -1L))
        assertFalse(params.containsKey("none"))
    }
}
