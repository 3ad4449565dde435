/*
 * Runs AdaptiveImpressionTracker with a CV tracker that reports itself unavailable, so measurement
 * has to fall back to the BLE tracker and its footfall scanner. Robolectric shadows grant the scan
 * permission, report BLE support and enable the adapter. The test then feeds scan results straight
 * into the scanner's registered callback and advances the main looper clock between them.
 */
package ng.mimu.player.audience

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import ng.mimu.core.monitoring.TimberStructuredLogger
import ng.mimu.core.playback.CVImpressionTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdaptiveImpressionTrackerTest {

    /**
     * Every call other than isAvailable throws, so a fallback that still touches CV fails the
     * test.
     */
    private val noCv = object : CVImpressionTracker {
        override suspend fun isAvailable() = false
        override suspend fun startTracking(playId: String) = error("CV is unavailable")
        override suspend fun stopTracking(playId: String) = error("CV is unavailable")
        override suspend fun cancelTracking(playId: String) = error("CV is unavailable")
    }

    @Test
    fun withoutCvAPlayIsMeasuredFromBleSightings() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val logger = TimberStructuredLogger()
        val tracker = AdaptiveImpressionTracker(noCv, BleImpressionTracker(BleFootfallScanner(app, logger), logger), logger)

        tracker.startTracking("play-1")
        // startTracking must have registered exactly one scan callback.
        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        fun seen(address: String, rssi: Int) = callback.onScanResult(
            ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(adapter.getRemoteDevice(address), null, rssi, 0L))
        // t = 0 s.
        seen("00:11:22:33:44:01", -60)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // t = 2 s: a second device appears, and the first is seen again with a stronger signal.
        seen("00:11:22:33:44:02", -70)
        seen("00:11:22:33:44:01", -52)
        seen("00:11:22:33:44:03", -95) // far band: ignored
        // Tracking stops at t = 12 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val m = tracker.stopTracking("play-1")!!

        assertEquals("ble", m.measurementSource)
        // Devices 01 and 02 are counted, and both are present at once at t = 2 s.
        assertEquals(2, m.deviceReachCount)
        assertEquals(2, m.reachMaxConcurrent)
        // Each device lingers 6 s after its last sighting: 8 s + 6 s.
        assertEquals(14f, m.reachDwellSeconds, 0.01f)
        assertEquals(1f, m.reachApproachRatio, 0.01f)
    }
}
