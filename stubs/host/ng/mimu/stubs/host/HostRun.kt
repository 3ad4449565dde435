// The README's start command: runs the app under Robolectric, its host, against the stand-in
// backend and its MQTT broker, in real time. Named so that surefire's default includes leave it
// out of `mvn test`; run it with -Dtest=HostRun.
package ng.mimu.stubs.host

import android.app.Activity
import android.content.res.AssetManager
import java.io.File
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import ng.mimu.core.playback.registerPassThroughDecoders
import ng.mimu.stubs.backend.BackendServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings

/**
 * Settings: `mimu.run.seconds` (60), and those of the stand-in backend; unset here,
 * `mimu.backend.autoConfirmSeconds` is 5, `mimu.backend.data` is a fresh `target/host-run`, and
 * the broker takes a free port.
 *
 * Once the stand-in has paired the screen, the run gives it a schedule: a play of one of two
 * creatives every few seconds over the run, served from the stand-in's `files/`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class HostRun {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        registerPassThroughDecoders()
        // The host's owner has let the app draw over other apps, so the consent screen is passed.
        ShadowSettings.setCanDrawOverlays(true)
        val host = AndroidHost(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup()
        val seconds = Integer.getInteger("mimu.run.seconds", 60)
        var screen = emptyList<String>()
        host.run(seconds * 1000L, activity.get()) {
            host.texts(activity.get()).takeIf { it != screen }?.let { screen = it; println("== Screen: " + it.joinToString(" | ")) }
            publishSchedules(app.assets, seconds / 3)
            false
        }

        val screens = File(backend.dataDir, "screens").listFiles { f -> f.isDirectory }.orEmpty()
        println("== Host run over after ${seconds}s: ${screens.size} screen(s) paired")
        screens.forEach { println("== screen ${it.name}: ${backend.sync.uploadedPlays(it.name).size} play(s) uploaded") }
        activity.pause().stop().destroy()
        host.shutdown()
    }

    /** Writes a schedule for each newly paired screen. */
    private fun publishSchedules(assets: AssetManager, count: Int) {
        File(backend.dataDir, "screens").listFiles { f -> f.name.endsWith(".json") }.orEmpty()
            .map { it.name.removeSuffix(".json") }
            .filterNot { File(backend.dataDir, "screens/$it/schedule.json").exists() }
            .forEach { backend.publishSchedule(it, assets, count) }
    }

    companion object {
        lateinit var backend: BackendServer

        /** Before the application is created, so that it is built against the stand-in. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            ShadowLog.stream = System.out
            fun default(name: String, value: () -> String) {
                if (System.getProperty(name) == null) System.setProperty(name, value())
            }
            default("mimu.backend.autoConfirmSeconds") { "5" }
            default("mimu.backend.data") { File("target/host-run").apply { deleteRecursively() }.path }
            default("mimu.mqtt.endpoint") { "127.0.0.1:" + ServerSocket(0).use { it.localPort } }
            backend = BackendServer().start()
            backend.control.startBroker()
            System.setProperty("mimu.backend.url", backend.url)
            println("== Stand-in backend on ${backend.url}, MQTT broker on ${System.getProperty("mimu.mqtt.endpoint")}")
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.stop()
    }
}

/**
 * Gives [screenId] a schedule of [count] plays, one every 3 s from 5 s on, alternating between the
 * two demo clips, which the stand-in serves from its `files/`.
 */
fun BackendServer.publishSchedule(screenId: String, assets: AssetManager, count: Int) {
    val creatives = listOf("mimu_m_clay.mp4", "mimu_m_dark.mp4").map { name ->
        val bytes = assets.open("fallback-content/$name").readBytes()
        File(dataDir, "files/$name").apply { parentFile.mkdirs() }.writeBytes(bytes)
        buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("url", "$url/files/$name")
            put("format", "video")
            put("durationSeconds", 2.0)
            put("sizeBytes", bytes.size)
            put("sha256", MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })
        }
    }
    val start = System.currentTimeMillis() + 5_000
    val plays = (0 until count).map { i ->
        buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("screenId", screenId)
            put("campaignId", UUID.randomUUID().toString())
            put("creativeId", creatives[i % 2]["id"]!!)
            put("advertiserId", UUID.randomUUID().toString())
            put("scheduledAt", start + i * 3_000L)
            put("creative", creatives[i % 2])
            put("expectedRevenueKobo", 5_000)
            put("category", "retail")
        }
    }
    File(dataDir, "screens/$screenId/schedule.json").apply { parentFile.mkdirs() }.writeText(JsonArray(plays).toString())
    println("== Stand-in schedule for screen $screenId: ${plays.size} plays")
}
