/*
 * Probes the CV stack once per call. run first provisions a detector through the factory, reads
 * its delegate and benchmark timings, and closes it. It then counts cameras through the selector
 * and turns any enumeration failure into an error string. Both halves are merged into a
 * CvHealthCheckResult, logged as one structured event and returned.
 */
package ng.mimu.core.cv.internal.healthcheck

import ng.mimu.core.cv.camera.CameraSourceSelector
import ng.mimu.core.cv.detection.DetectorProvisioning
import ng.mimu.core.cv.detection.PersonDetectorFactory
import ng.mimu.core.cv.detection.TfliteDelegate
import ng.mimu.core.monitoring.StructuredLogger

/** Top-level CV health-probe; reports detector state, inventory state and warm-up benchmark in one bundle. */
class CvHealthCheck(
    private val detectorFactory: PersonDetectorFactory,
    private val cameraSelector: CameraSourceSelector,
    private val logger: StructuredLogger,
) {

    suspend fun run(): CvHealthCheckResult {
        val detector = checkDetector()
        val (cameraCount, cameraError) = checkCameras()

        val result = CvHealthCheckResult(
            detectorReady = detector.ready,
            detectorReason = detector.reason,
            delegateUsed = detector.delegate,
            warmUpMs = detector.warmUpMs,
            meanInferenceMs = detector.meanInferenceMs,
            cameraInventoryCount = cameraCount,
            cameraEnumerationError = cameraError,
        )

        // Null fields are logged as fixed values: a missing delegate or camera error becomes ""
        // and missing timings become -1f, so each key is present in every event.
        logger.info(
            "cv.healthcheck",
            mapOf(
                "detector_ready" to result.detectorReady,
                "detector_reason" to result.detectorReason,
                "delegate" to (result.delegateUsed?.name ?: ""),
                "warmup_ms" to (result.warmUpMs ?: -1f),
                "mean_inference_ms" to (result.meanInferenceMs ?: -1f),
                "camera_count" to result.cameraInventoryCount,
                "camera_error" to (result.cameraEnumerationError ?: ""),
                "is_healthy" to result.isHealthy,
            ),
        )

        return result
    }

    fun checkDetector(): DetectorProbe =
        when (val provisioning = detectorFactory.create()) {
            is DetectorProvisioning.Ready -> {
                val detector = provisioning.detector
                // The finally block closes the probe-only detector even if reading the benchmark
                // throws. runCatching stops a failing close from replacing the probe or the
                // original exception.
                try {
                    DetectorProbe(
                        ready = true,
                        reason = "ok",
                        delegate = detector.delegateUsed,
                        warmUpMs = detector.benchmark.warmUpMs,
                        meanInferenceMs = detector.benchmark.meanInferenceMs,
                    )
                } finally {
                    runCatching { detector.close() }
                }
            }
            is DetectorProvisioning.NoCvAvailable -> DetectorProbe(
                ready = false,
                reason = provisioning.reason,
                delegate = null,
                warmUpMs = null,
                meanInferenceMs = null,
            )
        }

    suspend fun checkCameras(): Pair<Int, String?> {
        val result = runCatching { cameraSelector.enumerateAll().total }
        return result.fold(
            onSuccess = { it to null },
            onFailure = { 0 to (it.message ?: it::class.simpleName ?: "") },
        )
    }

    /** Detector half of the health-check bundle. */
    data class DetectorProbe(
        val ready: Boolean,
        val reason: String,
        val delegate: TfliteDelegate?,
        val warmUpMs: Float?,
        val meanInferenceMs: Float?,
    )
}
