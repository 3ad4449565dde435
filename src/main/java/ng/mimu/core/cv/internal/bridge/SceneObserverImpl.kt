package ng.mimu.core.cv.internal.bridge

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

import ng.mimu.core.cv.SceneObserver
import ng.mimu.core.cv.camera.CaptureConfig
import ng.mimu.core.cv.camera.Frame
import ng.mimu.core.cv.camera.Size
import ng.mimu.core.cv.detection.DetectorProvisioning
import ng.mimu.core.cv.detection.PersonDetector
import ng.mimu.core.cv.detection.PersonDetectorFactory
import ng.mimu.core.cv.measurement.SceneObservation
import ng.mimu.core.cv.measurement.SceneObservationAggregator
import ng.mimu.core.cv.preprocess.TamperDetector
import ng.mimu.core.cv.preprocess.YuvToRgbConverter
import ng.mimu.core.cv.tracking.SortTracker
import ng.mimu.core.monitoring.StructuredLogger

/**
 * Bridge implementation of [SceneObserver]: runs the CV pipeline over a bounded window.
 *
 * Composition:
 *  - source ([CvFrameSource]) + [CaptureConfig] at the working input size →
 *    [YuvToRgbConverter] (one per window, from [converterProvider]) →
 *    [TamperDetector] gate → [PersonDetector] → [SortTracker] →
 *  - aggregation via [SceneObservationAggregator] → [SceneObservation].
 * The detector is provisioned once and reused across every window; whether it is ready is
 * observable via [isAvailable].
 *
 * Calls share the one provisioned detector, so they are serialized through one [Mutex].
 */
class SceneObserverImpl(
    private val frameSource: CvFrameSource,
    private val detectorFactory: PersonDetectorFactory,
    private val logger: StructuredLogger,
    private val converterProvider: () -> YuvToRgbConverter,
) : SceneObserver {

    /**
     * Guards the detector fields and serializes windows, since every window shares one provisioned
     * detector.
     */
    private val mutex = Mutex()
    private var detector: PersonDetector? = null
    private var detectorChecked = false
    private var detectorReady = false

    override suspend fun isAvailable(): Boolean = mutex.withLock {
        ensureDetector()
        detectorReady
    }

    override suspend fun observe(durationMs: Long, modelVersion: String?): SceneObservation? = mutex.withLock {
        ensureDetector()
        val det = detector
        // Both checks are needed: detectorReady reports the provisioning outcome, and the null
        // check lets det be used as non-null.
        if (!detectorReady || det == null) {
            logger.warn("cv.observe.skipped", mapOf("reason" to "detector_unavailable"))
            return@withLock null
        }

        val startedAtMs = System.currentTimeMillis()
        val aggregator = SceneObservationAggregator(startedAtMs)
        // A fresh tracker and gate per window, so track identities and tamper state never carry
        // over between windows.
        val sortTracker = SortTracker()
        val tamperDetector = TamperDetector()
        val converter = converterProvider()
        // The same size goes to capture and conversion, so the detector gets the frames at the
        // input size it was given.
        val inputSize = Size(416, 416)

        try {
            // Ending the window raises TimeoutCancellationException, which is caught below. A
            // durationMs of zero or less times out at once, giving an observation with no frames.
            withTimeout(durationMs) {
                frameSource.frames(CaptureConfig(inputSize)).collect { frame ->
                    frame as Frame
                    val rgb = converter.convert(frame, inputSize)
                    val tamper = tamperDetector.check(rgb)
                    if (tamper.isAnomalous) {
                        // Tampered frame: the scene is not analyzed, but the tick is still recorded
                        // with no detections so the tracker and frame count keep advancing.
                        aggregator.recordTick(
                            sortTracker.update(emptyList(), frame.capturedAtNanos / 1_000_000),
                            frameCaptured = true,
                            inferenceRan = false,
                            obstructed = true,
                        )
                    } else {
                        val detections = det.detect(rgb)
                        // Nanoseconds become milliseconds for the tracker, e.g. 2_500_000_000 ns
                        // becomes 2500 ms.
                        val tracks = sortTracker.update(detections, frame.capturedAtNanos / 1_000_000)
                        aggregator.recordTick(tracks, frameCaptured = true, inferenceRan = true)
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // The window ending is the normal way out of the collection.
        } catch (e: CancellationException) {
            // The caller was cancelled: no observation.
            throw e
        } catch (t: Throwable) {
            // A failing pipeline is logged; whatever was aggregated so far is still finalized below.
            logger.error("cv.observe.error", emptyMap(), t)
        }

        // Reached after a timeout, a logged failure or the source completing, so a window always
        // yields an observation once the detector is ready.
        val observation = aggregator.finalize(System.currentTimeMillis(), modelVersion)
        logger.info(
            "cv.observe.done",
            mapOf(
                "pedestrians" to observation.pedestrianCount,
                "attentive" to observation.attentiveCount,
                "frames" to observation.framesProcessed,
            ),
        )
        observation
    }

    /** Provisions the detector at most once per instance. */
    private fun ensureDetector() {
        if (detectorChecked) return
        // The flag is set before the factory call, so provisioning runs once per instance and a
        // NoCvAvailable result is reused by every later call rather than retried.
        detectorChecked = true
        when (val provisioning = detectorFactory.create()) {
            is DetectorProvisioning.Ready -> {
                detector = provisioning.detector
                detectorReady = true
            }
            is DetectorProvisioning.NoCvAvailable -> {
                detectorReady = false
                logger.warn(
                    "cv.observe.detector_unavailable",
                    mapOf("reason" to provisioning.reason),
                )
            }
        }
    }

    companion object
}
