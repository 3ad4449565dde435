/*
 * Runs the production frame source against Robolectric's shadow camera service, with frames read
 * from a folder that writeFrames fills and the mimu.camera.frames system property names. Each test
 * registers cameras with addCamera, starts collections on a background scope and then pumps the
 * main looper with runMainLooperFor, because binding and teardown are posted there. The assertions
 * then read counters that the collections updated from other threads.
 */
package ng.mimu.core.cv.camera

import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ng.mimu.core.cv.addCamera
import ng.mimu.core.cv.internal.bridge.ProductionCvFrameSource
import ng.mimu.core.cv.runMainLooperFor
import ng.mimu.core.cv.writeFrames
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class Camera2SourceTest {

    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * SupervisorJob keeps one failing collection from cancelling its siblings. Dispatchers.Default
     * runs the collections off the test thread, which is busy pumping the main looper.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The frame source as the app builds it for the tracker and the scene observer. */
    private fun frameSource() = ProductionCvFrameSource(CameraSourceSelector(app, Camera2Enumerator(app), UvcEnumerator(app)))

    /**
     * Returns the collection's Job so a test can end this one collection on its own. It counts
     * into an AtomicInteger because the increments happen on Default threads while the test thread
     * reads the value.
     */
    private fun count(source: ProductionCvFrameSource, frames: AtomicInteger) =
        scope.launch { source.frames(CaptureConfig()).collect { frames.incrementAndGet() } }

    /** Ends the collections and lets their teardown unbind the camera before the frames are gone. */
    @After
    fun tearDown() {
        scope.cancel()
        runMainLooperFor(300)
    }

    @Test
    fun anExternalCameraThatIsTheOnlyOneDeliversItsFrames() {
        addCamera(app, "5", CameraCharacteristics.LENS_FACING_EXTERNAL)
        System.setProperty("mimu.camera.frames", writeFrames(tmp.newFolder("frames"), 10).path)
        val source = frameSource()
        val frames = AtomicInteger()

        count(source, frames)
        runMainLooperFor(2_000)

        // The label carries the id "5" and the external facing registered above. More than 5 of
        // the 10 written frames must then arrive within the two pumped seconds.
        assertEquals("builtin:5:external", source.sourceLabel)
        assertTrue("${frames.get()} frames", frames.get() > 5)
    }

    @Test
    fun endingOneCollectionLeavesTheStreamOfAnotherThatHasJustBound() {
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK)
        System.setProperty("mimu.camera.frames", writeFrames(tmp.newFolder("frames"), 30).path)
        val source = frameSource()
        val first = count(source, AtomicInteger())
        runMainLooperFor(500)

        // The second collection's bind is posted to the main looper before the first one's teardown.
        val frames = AtomicInteger()
        count(source, frames)
        // The sleeps give the Default-thread coroutines time to post their work before the looper
        // runs, so the second bind and the first teardown are queued in that order.
        Thread.sleep(300)
        first.cancel()
        Thread.sleep(300)
        runMainLooperFor(2_000)

        assertTrue("${frames.get()} frames", frames.get() > 5)
    }

    @Test
    fun aCameraUnpluggedBeforeItBindsEndsTheStreamWithAnErrorAndNoCrash() {
        addCamera(app, "5", CameraCharacteristics.LENS_FACING_EXTERNAL)
        val source = frameSource()
        // runCatching turns the stream's failure into a returned value, so the error reaches the
        // assertion instead of ending the coroutine. The sleep lets the collection start before
        // the camera is removed.
        val failure = scope.async { runCatching { source.frames(CaptureConfig()).collect {} }.exceptionOrNull() }
        Thread.sleep(300)
        shadowOf(app.getSystemService(CameraManager::class.java)).removeCamera("5")

        runMainLooperFor(500)

        assertTrue(runBlocking { failure.await() } is CameraError.InitializationFailed)
    }
}
