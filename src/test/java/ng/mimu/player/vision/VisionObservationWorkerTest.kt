/*
 * Runs VisionObservationWorker under Robolectric against a local BackendServer, building it
 * through a hand-wired HiltWorkerFactory and feeding its camera image files from the folder that
 * mimu.camera.frames names. startBackend publishes a model bundle before each test, and
 * stopBackend clears the properties that route the API and the camera. The first test checks what
 * one scheduled run uploads and installs; the second checks an unpaired screen and a bundle with
 * the wrong hash.
 */
package ng.mimu.player.vision

import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.os.Looper
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.time.Instant
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.cv.addCamera
import ng.mimu.core.cv.camera.Camera2Enumerator
import ng.mimu.core.cv.camera.CameraSourceSelector
import ng.mimu.core.cv.camera.UvcEnumerator
import ng.mimu.core.cv.detection.ModelLoadResult
import ng.mimu.core.cv.detection.ModelLoader
import ng.mimu.core.cv.detection.PersonDetectorFactory
import ng.mimu.core.cv.internal.bridge.ProductionCvFrameSource
import ng.mimu.core.cv.internal.bridge.SceneObserverImpl
import ng.mimu.core.cv.internal.di.CvInternalModule_Companion_ProvideYuvConverterProviderFactory
import ng.mimu.core.cv.writeFrames
import ng.mimu.core.monitoring.TimberStructuredLogger
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.di.SyncModule
import ng.mimu.player.di.AppAuthConfigModule
import ng.mimu.stubs.backend.BackendServer
import ng.mimu.stubs.backend.PairingDesk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
class VisionObservationWorkerTest {

    @get:Rule val tmp = TemporaryFolder()
    /**
     * A getter, so each use reads Robolectric's current application instead of one captured when
     * the instance was made.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: BackendServer
    private lateinit var api: ApiClient

    /** The app's worker factory, built as the committed Dagger component builds it. */
    private val workerFactory get() = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(
        mapOf(
            "ng.mimu.player.vision.VisionObservationWorker" to Provider<WorkerAssistedFactory<out ListenableWorker>> {
                // Each call builds a fresh worker and observer graph; api is read at that moment,
                // so the factory is usable only after startBackend has set it.
                WorkerAssistedFactory { context, params ->
                    val observer = SceneObserverImpl(
                        ProductionCvFrameSource(CameraSourceSelector(app, Camera2Enumerator(app), UvcEnumerator(app))),
                        PersonDetectorFactory(ModelLoader(app)),
                        TimberStructuredLogger(),
                        CvInternalModule_Companion_ProvideYuvConverterProviderFactory.provideYuvConverterProvider(),
                    )
                    VisionObservationWorker(
                        context, params, observer, api, PairingSecretStore(app), VisionPatternStore(app),
                        VisionAnomalyDetector(), VisionModelUpdater(app, api),
                    )
                }
            },
        ),
    )

    @Before
    fun startBackend() {
        backend = BackendServer(tmp.newFolder("backend")).start()
        // Set before the client below is built, and cleared in stopBackend so each test points at
        // its own server.
        System.setProperty("mimu.backend.url", backend.url)
        api = SyncModule.provideApiClient(PairingSecretStore(app), AppAuthConfigModule.provideAuthBaseUrl())
        // The bundle the stand-in publishes: the app's own model, under a manifest of its own id.
        File(backend.dataDir, "models").mkdirs()
        ZipOutputStream(File(backend.dataDir, "models/v2.zip").outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("model_manifest.json"))
            // Only the quoted id is replaced, giving detector-v2, which is how installedModelId
            // later tells the downloaded model from the bundled person-detector.
            zip.write(asset("model_manifest.json").decodeToString().replace("\"person-detector\"", "\"detector-v2\"").encodeToByteArray())
            zip.putNextEntry(ZipEntry("person_detector.tflite"))
            zip.write(asset("person_detector.tflite"))
        }
    }

    @After
    fun stopBackend() {
        backend.stop()
        System.clearProperty("mimu.backend.url")
        System.clearProperty("mimu.camera.frames")
    }

    private fun asset(name: String) = app.assets.open(name).use { it.readBytes() }

    /** Pairs the app with the stand-in, as a confirmed pairing leaves it. */
    private fun pair(): String {
        val now = Instant.now()
        backend.pairing.pairings["p"] = PairingDesk.Pairing("p", "123456", ByteArray(32), JsonObject(emptyMap()), now, now.plusSeconds(60))
        // The !! calls fail the test at once if the confirmation or its screen id comes back null.
        val screenId = backend.pairing.confirm("123456")!!.screenId!!
        PairingSecretStore(app).savePairing(screenId, backend.pairing.secretOf(screenId)!!, Long.MAX_VALUE)
        return screenId
    }

    private fun installedModelId() = (ModelLoader(app).load() as ModelLoadResult.Success).manifest.modelId

    @Test
    fun scheduledWorkObservesReportsLearnsAndInstallsTheCurrentModel() {
        val screenId = pair()
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK)
        System.setProperty("mimu.camera.frames", writeFrames(tmp.newFolder("frames"), 30).path)
        // Twenty earlier windows saw 9 people at this hour (and the next, should the window cross it).
        val patterns = VisionPatternStore(app)
        for (t in listOf(0L, 120_000L)) {
            val at = Calendar.getInstance().apply { timeInMillis += t }
            // DAY_OF_WEEK runs 1 to 7 from Sunday, so subtracting 1 gives 0 to 6; 20 records per
            // hour match the bucket size the detector test shows to be enough.
            repeat(20) { patterns.record(at.get(Calendar.DAY_OF_WEEK) - 1, at.get(Calendar.HOUR_OF_DAY), 9, 3, 0.5f) }
        }
        // A synchronous executor runs the work on the calling thread, and the custom factory makes
        // WorkManager build the worker above instead of by reflection.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setWorkerFactory(workerFactory).setExecutor(SynchronousExecutor()).build(),
        )

        VisionScheduler(app).schedule()
        VisionScheduler(app).schedule()
        // Scheduling twice must still leave exactly one unique periodic work carrying both tags,
        // which single() enforces.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("vision_observe_periodic").get().single()
        assertTrue(work.tags.containsAll(listOf("vision", "vision_observe")))
        // In the test driver the work does not run until its constraints are marked met.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        val deadline = System.currentTimeMillis() + 60_000
        // Patterns reaching the server end the wait; the paused main looper is idled each pass so
        // tasks posted to it can run, and the 60 s deadline stops a stuck run from hanging the
        // test.
        while (backend.vision.patterns(screenId).isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val observation = backend.vision.observations(screenId).single()
        // 2 pedestrians against the seeded mean of 9 is what makes the single anomaly
        // unusually_empty.
        assertEquals(2, observation.getValue("pedestrianCount").jsonPrimitive.int)
        assertEquals("unusually_empty", backend.vision.anomalies(screenId).single().getValue("anomalyType").jsonPrimitive.content)
        // 41 is the 40 seeded records plus this run's observation, summed over the uploaded
        // pattern rows.
        assertEquals(41, backend.vision.patterns(screenId).sumOf { it.getValue("observationCount").jsonPrimitive.int })
        // The same run checked for a model, so the bundle from startBackend is now installed under
        // version v2.
        assertEquals("v2", VisionModelUpdater(app, api).installedVersion())
        assertEquals("detector-v2", installedModelId())
    }

    @Test
    fun unpairedScreenDoesNoWorkAndABundleWithTheWrongHashIsRefused() {
        // No pairing is saved yet, so this run sees an unpaired screen.
        val worker = TestListenableWorkerBuilder<VisionObservationWorker>(app).setWorkerFactory(workerFactory).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertTrue(VisionPatternStore(app).allPatternRows(anomalyMultiplier = 2.5f).isEmpty())
        // It still succeeds, but records no patterns and leaves the vision_cadence preferences
        // empty.
        assertTrue(app.getSharedPreferences("vision_cadence", 0).all.isEmpty())

        pair()
        // Delegates every call to the real client but swaps in a hash that the downloaded bundle
        // cannot match.
        val lying = object : ApiClient by api {
            override suspend fun getCurrentVisionModel() = api.getCurrentVisionModel().copy(sha256Hash = "0".repeat(64))
        }
        val updater = VisionModelUpdater(app, lying)
        assertFalse(runBlocking { updater.checkAndUpdate() })
        assertNull(updater.installedVersion())
        assertEquals("person-detector", installedModelId())
    }
}
