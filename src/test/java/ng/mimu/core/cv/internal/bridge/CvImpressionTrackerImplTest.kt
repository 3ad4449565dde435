/*
 * Wires CvImpressionTrackerImpl from the same production parts the app uses, over a shadow back
 * camera fed 30 written frames, and checks one tracked play end to end. startTracking and
 * stopTracking are called with the same play id. The main looper is pumped between them so the
 * camera can bind and deliver frames. The audit writer uses the in-memory DAO, so the entry it
 * appends can be read from rows.
 */
package ng.mimu.core.cv.internal.bridge

import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.os.Looper
import kotlinx.coroutines.runBlocking
import ng.mimu.core.cv.addCamera
import ng.mimu.core.cv.runMainLooperFor
import ng.mimu.core.cv.writeFrames
import ng.mimu.core.cv.camera.Camera2Enumerator
import ng.mimu.core.cv.camera.CameraSourceSelector
import ng.mimu.core.cv.camera.UvcEnumerator
import ng.mimu.core.cv.detection.ModelLoader
import ng.mimu.core.cv.detection.PersonDetectorFactory
import ng.mimu.core.cv.internal.audit.CameraAuditWriter
import ng.mimu.core.cv.internal.audit.memoryAuditDao
import ng.mimu.core.cv.internal.calibration.PreferencesCalibrationStore
import ng.mimu.core.cv.preprocess.YuvToRgbConverter
import ng.mimu.core.database.entities.CameraAuditEntry
import ng.mimu.core.monitoring.TimberStructuredLogger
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
class CvImpressionTrackerImplTest {

    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun aTrackedPlayCountsTwoPeopleAndAppendsOneAuditEntry() {
        val app = RuntimeEnvironment.getApplication()
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK)
        System.setProperty("mimu.camera.frames", writeFrames(tmp.newFolder("frames"), 30).path)
        val rows = mutableListOf<CameraAuditEntry>()
        val logger = TimberStructuredLogger()
        // The trailing lambda supplies the YUV-to-RGB converter, building a new one each time it
        // is called.
        val tracker = CvImpressionTrackerImpl(
            ProductionCvFrameSource(CameraSourceSelector(app, Camera2Enumerator(app), UvcEnumerator(app))),
            PersonDetectorFactory(ModelLoader(app)),
            PreferencesCalibrationStore(app),
            CameraAuditWriter(memoryAuditDao(rows), logger),
            logger,
        ) { YuvToRgbConverter() }

        runBlocking { tracker.startTracking("play-1") }
        // The camera binds on the main looper; 30 frames arrive about 66 ms apart.
        runMainLooperFor(5_000)
        // stopTracking returns a nullable result, and !! requires it to be present for this play.
        // The idle afterwards runs any work still queued on the main looper.
        val m = runBlocking { tracker.stopTracking("play-1") }!!
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(m.cvAvailable)
        // The assertions expect the written frames to show two people, both visible at once at
        // some point.
        assertEquals(2, m.rawUniquePersonCount)
        assertEquals(2, m.rawMaxConcurrent)
        assertEquals("[]", m.tamperFlagsJson)
        val entry = rows.single()
        assertEquals("builtin:0:back", entry.cameraSourceId)
        assertEquals("playback_session", entry.purpose)
        assertTrue(entry.frameCount > 10)
        // rows started empty, so this single entry links to the genesis hash.
        assertEquals(CameraAuditWriter.GENESIS_PREV_HASH, entry.prevHash)
    }
}
