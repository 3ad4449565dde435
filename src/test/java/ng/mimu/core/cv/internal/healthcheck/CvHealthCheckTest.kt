/*
 * Checks that the health check reports a working detector and the camera inventory on a
 * Robolectric host. The front camera is registered before the back one, so picking builtin:0:back
 * shows that the selector prefers the back camera over registration order. The bundled model
 * loads, and the delegates refused before CPU are read back from the detector the factory
 * provides.
 */
package ng.mimu.core.cv.internal.healthcheck

import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import kotlinx.coroutines.runBlocking
import ng.mimu.core.cv.addCamera
import ng.mimu.core.cv.camera.Camera2Enumerator
import ng.mimu.core.cv.camera.CameraSourceSelector
import ng.mimu.core.cv.camera.UvcEnumerator
import ng.mimu.core.cv.detection.DetectorProvisioning
import ng.mimu.core.cv.detection.ModelLoader
import ng.mimu.core.cv.detection.PersonDetectorFactory
import ng.mimu.core.cv.detection.TfliteDelegate
import ng.mimu.core.monitoring.TimberStructuredLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CvHealthCheckTest {

    @Test
    fun bundledModelLoadsOnCpuAndTheBackCameraIsChosen() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        addCamera(app, "1", CameraCharacteristics.LENS_FACING_FRONT)
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK)
        val selector = CameraSourceSelector(app, Camera2Enumerator(app), UvcEnumerator(app))
        val factory = PersonDetectorFactory(ModelLoader(app))

        // run is a suspending call, which is why the test body is wrapped in runBlocking.
        val result = CvHealthCheck(factory, selector, TimberStructuredLogger()).run()

        assertTrue(result.toString(), result.isHealthy)
        assertEquals(TfliteDelegate.CPU, result.delegateUsed)
        // Both registered cameras count, not only the chosen one.
        assertEquals(2, result.cameraInventoryCount)
        assertEquals("builtin:0:back", selector.select().capability.label)
        // NNAPI, then GPU, are tried first and refused on this machine, where the GPU delegate
        // cannot even be built.
        val detector = (factory.create() as DetectorProvisioning.Ready).detector
        // The order of the list records the order in which the delegates were tried.
        assertEquals(listOf(TfliteDelegate.NNAPI, TfliteDelegate.GPU), detector.delegateRejections.map { it.delegate })
        assertTrue(detector.delegateRejections[1].failureReason.orEmpty().startsWith("construction"))
    }
}
