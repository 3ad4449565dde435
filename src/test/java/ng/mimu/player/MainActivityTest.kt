/*
 * Launches MainActivity from the package's launch intent, inside the manifest's PlayerApplication,
 * on a fixed 960x540 dp landscape screen, and drives it through AndroidHost. Each test starts its
 * own BackendServer, either unpaired or already paired through pairWithStandIn. The activity is
 * observed only through its visible texts, the activities it starts, the PlaybackService the host
 * reports and the database. Teardown uses null-safe calls, since not every test creates a
 * controller or a server.
 */
package ng.mimu.player

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.playback.registerPassThroughDecoders
import ng.mimu.core.playback.service.PlaybackService
import ng.mimu.core.sync.pairWithStandIn
import ng.mimu.stubs.backend.BackendServer
import ng.mimu.stubs.host.AndroidHost
import ng.mimu.stubs.host.publishSchedule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

/** MainActivity launched as the launcher does, in the app from the manifest, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication() as PlayerApplication
    private val host = AndroidHost(app)
    /**
     * Nullable because each test creates its own server, some unpaired and some paired.
     */
    private var backend: BackendServer? = null
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        host.shutdown()
        backend?.stop()
        System.clearProperty("mimu.backend.url")
        val field = MimuDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as MimuDatabase?)?.close()
        field.set(null, null)
    }

    private fun launch(overlayGranted: Boolean = true): MainActivity {
        // Sets what the overlay-permission check returns before the activity is created.
        ShadowSettings.setCanDrawOverlays(overlayGranted)
        // The same intent a launcher sends for this package.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get()
    }

    private val MainActivity.texts get() = host.texts(this)
    /**
     * Null until the host has a PlaybackService registered under its class name.
     */
    private val playbackService get() = host.services[PlaybackService::class.java.name]?.get() as PlaybackService?

    @Test
    fun unpairedShowsTheStandInsCodeThenStartsPlaybackOnceConfirmed() {
        // Started without pairing, so the activity has to request a pairing code.
        backend = BackendServer(Files.createTempDirectory("backend").toFile(), 0).start()
        System.setProperty("mimu.backend.url", backend!!.url)
        val activity = launch()

        var code = ""
        assertTrue(host.run(20_000, activity) {
            // Exactly one pending pairing must exist, and its code has to appear on screen before
            // the test confirms it.
            code = backend!!.pairing.pairings.values.singleOrNull()?.code.orEmpty()
            code.isNotEmpty() && code in activity.texts
        })
        // No playback before confirmation.
        assertEquals(null, playbackService)
        // Confirms on the server side, which returns the new screen ID.
        val screenId = backend!!.pairing.confirm(code)!!.screenId

        assertTrue(host.run(20_000, activity) { playbackService != null })
        // The activity stored the same screen ID the server assigned.
        assertEquals(screenId, activity.secretStore.screenId())
    }

    @Test
    fun pairedPlaysThroughTheServiceWithTheOverlaysOnTop() {
        registerPassThroughDecoders()
        backend = pairWithStandIn(app)
        val activity = launch()

        // Waits until the service reports a current play.
        assertTrue(host.run(20_000, activity) { playbackService?.diagnosticsEventBus?.currentPlay?.value != null })
        assertTrue("Mimuads" in activity.texts)
        assertTrue(activity.texts.any { it.startsWith("Scan") })
    }

    @Test
    fun overlayPermissionScreenOpensTheSettingOrGoesOn() {
        backend = pairWithStandIn(app)
        val activity = launch(overlayGranted = false)
        // Runs the host loop briefly so the first screen is laid out.
        host.run(1_000, activity)
        assertTrue("One more step (optional)" in activity.texts)

        host.click(activity, "Continue and allow")
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        // The settings intent is scoped to this app's package.
        assertEquals(Uri.parse("package:${app.packageName}"), settings.data)

        host.click(activity, "Not now")
        // Declining still leads on to playback.
        assertTrue(host.run(5_000, activity) { playbackService != null })
    }

    @Test
    fun demoButtonOpensTheDemo() {
        backend = BackendServer(Files.createTempDirectory("backend").toFile(), 0).start()
        System.setProperty("mimu.backend.url", backend!!.url)
        val activity = launch()
        host.run(1_000, activity)
        host.click(activity, "Run demo mode")
        // The button starts DemoPlaybackActivity, checked by component class name.
        assertEquals(DemoPlaybackActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun fiveOkPressesOpenTheHudWhoseForceSyncReachesTheStandIn() {
        backend = pairWithStandIn(app)
        // Re-initialized with the app's own worker factory, so the HUD's forced sync runs the
        // app's workers.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build(),
        )
        val activity = launch()
        // Publishes three plays for the paired screen, built from the app's assets.
        backend!!.publishSchedule(activity.secretStore.screenId()!!, app.assets, 3)
        host.run(500, activity)

        // Five OK presses in a row open the diagnostics HUD.
        repeat(5) { activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)) }
        host.run(500, activity)
        assertTrue(activity.texts.any { "DIAGNOSTICS" in it })

        val workManager = WorkManager.getInstance(app)
        // IDs of existing sync_down work, so the one forced by the key press below can be told
        // apart.
        val earlier = workManager.getWorkInfosByTag("sync_down").get().map { it.id }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        val forced = workManager.getWorkInfosByTag("sync_down").get().single { it.id !in earlier }
        // Constraints are marked met by hand, because the test driver otherwise holds the work.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(forced.id)
        // The stand-in's schedule arrives.
        val plays = MimuDatabase.getInstance(app).scheduledPlayDao()
        // Polls the database until the published schedule has been stored.
        assertTrue(host.run(10_000, activity) { runBlocking { plays.countScheduledPlays() } > 0 })
    }
}
