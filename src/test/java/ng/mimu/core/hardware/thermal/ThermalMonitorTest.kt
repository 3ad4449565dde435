/*
 * Writes fake sysfs thermal zones into a temporary folder and points ThermalMonitor at them
 * through a system property. It then checks how zone temperatures and the shadowed PowerManager
 * thermal status become readings. One test runs the monitor's coroutine and waits on the readings
 * flow for its first known level. The other calls takeReading directly after each zone change, so
 * every change is seen synchronously.
 */
package ng.mimu.core.hardware.thermal

import android.app.Application
import android.os.PowerManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThermalMonitorTest {

    @get:Rule val tmp = TemporaryFolder()
    private lateinit var root: File

    /**
     * Each zone is a directory holding a "type" file and a "temp" file in millidegrees, each
     * ending in a newline; for example 95_500 comes back as 95.5 °C in perZone.
     */
    private fun zone(name: String, type: String, milliCelsius: Long) {
        File(root, name).apply { mkdirs(); resolve("type").writeText("$type\n"); resolve("temp").writeText("$milliCelsius\n") }
    }

    private fun monitor(): ThermalMonitor {
        // The property is set before each monitor is built, and it names the root the zones were
        // written under.
        System.setProperty("mimu.thermal.root", root.path)
        return ThermalMonitor(SysfsThermalZoneReader(), PowerManagerThermalStatusProvider(RuntimeEnvironment.getApplication()))
    }

    @Before fun setUp() { root = tmp.newFolder("thermal") }

    @Test
    fun aZoneOverItsLimitIsReported() = runBlocking {
        zone("thermal_zone0", "battery", 41_000)
        zone("thermal_zone1", "cpu", 95_500)
        val pm = RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)
        shadowOf(pm).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        val monitor = monitor()

        val job = monitor.start(CoroutineScope(Dispatchers.Default))
        // Waits up to five seconds for the first reading whose level is not UNKNOWN, so readings
        // emitted before the zones are read are skipped; if none arrives, withTimeout throws and
        // the test fails.
        val reading = withTimeout(5_000) { monitor.readings.first { it.level != ThermalLevel.UNKNOWN } }
        job.cancel()

        assertEquals(ThermalLevel.CRITICAL, reading.level)
        assertEquals(95.5f, reading.maxZoneTempCelsius)
        assertEquals(mapOf("battery" to 41f, "cpu" to 95.5f), reading.perZone)
        assertEquals(AndroidThermalStatus.Reported(PowerManager.THERMAL_STATUS_SEVERE), reading.androidStatus)
    }

    @Test
    fun levelsFollowTheHottestPlausibleZone() {
        val monitor = monitor()
        // With no zone written yet, the level is UNKNOWN.
        assertEquals(ThermalLevel.UNKNOWN, monitor.takeReading().level)
        zone("thermal_zone0", "cpu", 79_900)
        zone("thermal_zone1", "bogus", 200_000) // outside the valid range: dropped
        assertEquals(ThermalLevel.NORMAL, monitor.takeReading().level)
        zone("thermal_zone2", "gpu", 80_000)
        assertEquals(ThermalLevel.WARM, monitor.takeReading().level)
        // Overwrites thermal_zone2's files in place. The hottest kept zone gives the level: 79.9
        // °C gave NORMAL, 80 °C gave WARM, and now 90 °C gives CRITICAL.
        zone("thermal_zone2", "gpu", 90_000)
        assertEquals(ThermalLevel.CRITICAL, monitor.takeReading().level)
    }
}
