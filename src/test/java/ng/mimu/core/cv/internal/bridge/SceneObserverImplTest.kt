/*
 * Runs one SceneObserverImpl observation window over a shadow back camera fed 30 written frames
 * and checks the counts it reports. The observation runs on Dispatchers.Default while the test
 * thread pumps the main looper, where the camera binds. The looper runs for a second longer than
 * the 4-second window, so the window can finish while the looper is still running.
 */
package ng.mimu.core.cv.internal.bridge

import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import ng.mimu.core.cv.addCamera
import ng.mimu.core.cv.camera.Camera2Enumerator
import ng.mimu.core.cv.camera.CameraSourceSelector
import ng.mimu.core.cv.camera.UvcEnumerator
import ng.mimu.core.cv.detection.ModelLoader
import ng.mimu.core.cv.detection.PersonDetectorFactory
import ng.mimu.core.cv.measurement.VenueActivity
import ng.mimu.core.cv.preprocess.YuvToRgbConverter
import ng.mimu.core.cv.runMainLooperFor
import ng.mimu.core.cv.writeFrames
import ng.mimu.core.monitoring.TimberStructuredLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SceneObserverImplTest {

    @get:Rule val tmp = TemporaryFolder()

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    @Test
    fun anObservationWindowCountsTheTwoPassersBy() {
        val app = RuntimeEnvironment.getApplication()
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK)
        System.setProperty("mimu.camera.frames", writeFrames(tmp.newFolder("frames"), 30).path)
        val observer = SceneObserverImpl(
            ProductionCvFrameSource(CameraSourceSelector(app, Camera2Enumerator(app), UvcEnumerator(app))),
            PersonDetectorFactory(ModelLoader(app)),
            TimberStructuredLogger(),
        ) { YuvToRgbConverter() }

        // GlobalScope detaches the call from the test thread, which the opt-in on the test
        // permits. The model version passed in is echoed back in the result.
        val window = GlobalScope.async(Dispatchers.Default) { observer.observe(durationMs = 4_000L, modelVersion = "v1") }
        runMainLooperFor(5_000)
        val obs = runBlocking { window.await() }!!

        assertEquals(2, obs.pedestrianCount)
        // Two passers-by in the window fall in the QUIET category, and the plain written frames do
        // not mark the screen obstructed.
        assertEquals(VenueActivity.QUIET, obs.venueActivityCategory)
        assertFalse(obs.screenObstructed)
        assertTrue(obs.framesProcessed > 10)
        assertEquals("v1", obs.visionModelVersion)
    }
}
