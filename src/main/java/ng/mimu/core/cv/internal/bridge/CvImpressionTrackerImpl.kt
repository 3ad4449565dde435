/*
 * Connects a camera frame source to playback impression measurement for one play at a time.
 * isAvailable and startTracking try to provision a person detector on first use, guarded by a
 * shared mutex. With a detector, startTracking launches a coroutine that converts, tamper-checks,
 * detects and tracks each frame and records the result into a PlayMeasurement. Without one, it
 * registers an idle play. stopTracking and cancelTracking cancel that coroutine, close the
 * measurement, append an audit entry, free the slot and map the result to the playback model.
 */
package ng.mimu.core.cv.internal.bridge

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ng.mimu.core.cv.calibration.CalibrationStore
import ng.mimu.core.cv.camera.CaptureConfig
import ng.mimu.core.cv.camera.Frame
import ng.mimu.core.cv.camera.Size
import ng.mimu.core.cv.detection.DetectorProvisioning
import ng.mimu.core.cv.detection.PersonDetector
import ng.mimu.core.cv.detection.PersonDetectorFactory
import ng.mimu.core.cv.internal.audit.CameraAuditWriter
import ng.mimu.core.cv.measurement.MeasurementResult
import ng.mimu.core.cv.measurement.PlayMeasurement
import ng.mimu.core.cv.preprocess.TamperDetector
import ng.mimu.core.cv.preprocess.TamperFlag
import ng.mimu.core.cv.preprocess.YuvToRgbConverter
import ng.mimu.core.cv.tracking.SortTracker
import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.playback.CVImpressionTracker

/**
 * Camera-based implementation of the playback module's [CVImpressionTracker].
 * When no detector is available on the device, plays are still registered
 * but no frames are processed.
 *
 * Threading: [startTracking] launches a coroutine on [pipelineScope] that
 * pulls frames from [frameSource] and processes them. Start, stop and cancel
 * go through [mutex]; so does the frame collection loop when it updates the
 * frame count on [activePlay].
 *
 * Privacy: no frames are stored here. Only aggregate counts and tamper flags
 * are recorded via [PlayMeasurement].
 */
internal class CvImpressionTrackerImpl(
    private val frameSource: CvFrameSource,
    private val detectorFactory: PersonDetectorFactory,
    private val calibrationStore: CalibrationStore,
    private val auditWriter: CameraAuditWriter,
    private val logger: StructuredLogger,
    private val converterProvider: () -> YuvToRgbConverter,
) : CVImpressionTracker {

    /**
     * Mutex is not reentrant, so the private helpers called from inside withLock blocks must never
     * lock it themselves; the collection loop locks it separately per frame.
     */
    private val mutex = Mutex()
    /**
     * SupervisorJob keeps a failing play's job from cancelling the scope, so later plays can still
     * launch on it.
     */
    private val pipelineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var detector: PersonDetector? = null
    private var detectorReady: Boolean = false
    /**
     * The sentinel "not_initialized" marks that provisioning has not been attempted;
     * ensureDetector reads it to decide whether to call the factory.
     */
    private var detectorReason: String = "not_initialized"
    /**
     * Single slot: non-null while a play, active or inactive, is registered, and reset only by a
     * matching stop or cancel.
     */
    private var activePlay: ActivePlay? = null

    override suspend fun isAvailable(): Boolean {
        return mutex.withLock {
            // May run the factory on the first call, so availability is only known after this
            // call.
            ensureDetector()
            detectorReady
        }
    }

    override suspend fun startTracking(playId: String) {
        mutex.withLock {
            // Throws IllegalStateException while any play holds the slot, including an inactive
            // one that was never stopped.
            check(activePlay == null) {
                "CvImpressionTracker is busy with playId=${activePlay?.playId}; " +
                    "cannot start $playId"
            }
            ensureDetector()
            if (!detectorReady) {
                logger.warn(
                    "cv.play.start_skipped",
                    mapOf("playId" to playId, "reason" to detectorReason),
                )
                // The play is still registered, so stop or cancel later return a result with
                // cvAvailable false instead of null.
                registerInactivePlay(playId)
                return
            }
            registerActivePlay(playId)
        }
    }

    override suspend fun stopTracking(playId: String): ng.mimu.core.playback.models.MeasurementResult? {
        return mutex.withLock {
            // Returns null when no play is registered.
            val current = activePlay ?: return@withLock null
            if (current.playId != playId) {
                logger.warn(
                    "cv.play.stop_mismatch",
                    mapOf("expected" to current.playId, "got" to playId),
                )
                return@withLock null
            }
            // cancel only requests cancellation and does not wait; once the slot is cleared below,
            // the loop's guarded frame-count write no longer matches and does nothing.
            current.collectionJob.cancel()
            val endedAtMs = System.currentTimeMillis()
            val m = current.measurement.finalize(endedAtMs = endedAtMs, cvAvailable = detectorReady)
            // Audit failures are logged inside appendAudit, so the measurement is still returned.
            appendAudit(current, endedAtMs, m)
            // Freeing the slot lets the next startTracking pass its check.
            activePlay = null
            m.toPlaybackMeasurement()
        }
    }

    override suspend fun cancelTracking(playId: String): ng.mimu.core.playback.models.MeasurementResult? {
        return mutex.withLock {
            val current = activePlay ?: return@withLock null
            // Unlike stopTracking, a playId mismatch returns null without logging.
            if (current.playId != playId) return@withLock null
            current.collectionJob.cancel()
            val endedAtMs = System.currentTimeMillis()
            val m = current.measurement.cancel(
                endedAtMs = endedAtMs,
                cvAvailable = detectorReady,
                reason = "playback_cancelled",
            )
            appendAudit(current, endedAtMs, m)
            activePlay = null
            m.toPlaybackMeasurement()
        }
    }

    private fun ensureDetector() {
        // Skips when a detector exists or a previous attempt failed (not ready, reason no longer
        // the sentinel), so after NoCvAvailable the factory is not called again for this instance.
        if (detector != null || (!detectorReady && detectorReason != "not_initialized")) {
            return
        }
        when (val p = detectorFactory.create()) {
            is DetectorProvisioning.Ready -> {
                detector = p.detector
                detectorReady = true
                detectorReason = "ready"
                logger.info(
                    "cv.detector.ready",
                    mapOf(
                        "delegate" to p.detector.delegateUsed.name,
                        "warmup_ms" to p.detector.benchmark.warmUpMs,
                        "mean_ms" to p.detector.benchmark.meanInferenceMs,
                    ),
                )
            }
            is DetectorProvisioning.NoCvAvailable -> {
                detector = null
                detectorReady = false
                // Replacing the sentinel with the factory's reason is what stops later retries.
                detectorReason = p.reason
                logger.warn(
                    "cv.detector.unavailable",
                    mapOf("reason" to detectorReason),
                )
            }
        }
    }

    /**
     * Keeps the same slot shape as an active play, so stop and cancel need no special case.
     */
    private fun registerInactivePlay(playId: String) {
        val measurement = PlayMeasurement(
            playToken = playId,
            calibrationFactor = calibrationStore.current(),
            startedAtMs = System.currentTimeMillis(),
        )
        activePlay = ActivePlay(
            playId = playId,
            measurement = measurement,
            tracker = SortTracker(),
            tamperDetector = TamperDetector(),
            converter = converterProvider(),
            collectionJob = pipelineScope.launch { /* idle */ },
            startedAtMs = measurement.startedAtMs,
        )
    }

    private fun registerActivePlay(playId: String) {
        val measurement = PlayMeasurement(
            playToken = playId,
            calibrationFactor = calibrationStore.current(),
            startedAtMs = System.currentTimeMillis(),
        )
        val tracker = SortTracker()
        val tamper = TamperDetector()
        val converter = converterProvider()
        // Capture a non-null local reference for the lifetime of this play.
        // Smart-cast does not propagate across coroutine boundaries when the
        // backing property is mutable, so we shadow it with a val here.
        val det = checkNotNull(detector)
        // The same size is requested from the frame source and passed to the converter.
        val targetSize = Size(416, 416)
        // Counts every collected frame, tampered or not; the loop updates it and copies it into
        // the slot.
        var frameCount = 0L
        val job = pipelineScope.launch {
            // Frames are processed one at a time in collection order; a slow detect delays the
            // next frame.
            try {
                frameSource.frames(CaptureConfig(targetResolution = targetSize))
                    .collect { frame ->
                        frame as Frame
                        val rgb = converter.convert(frame, targetSize)
                        val tamperResult = tamper.check(rgb)
                        // Anomalous frames skip detection and leave the tracker untouched, but are
                        // still recorded and counted.
                        if (tamperResult.isAnomalous) {
                            measurement.recordSkippedTick(tamperResult)
                        } else {
                            val detections = det.detect(rgb)
                            val tracked = tracker.update(
                                detections = detections,
                                nowMs = frame.capturedAtNanos / 1_000_000L,
                            )
                            measurement.recordTick(tracked, tamperResult)
                        }
                        frameCount++
                        // Only while this play holds the slot, so a stop that cleared it, or the
                        // next play, is never overwritten.
                        mutex.withLock {
                            if (activePlay?.playId == playId) activePlay = activePlay?.copy(frameCount = frameCount)
                        }
                    }
            } catch (e: CancellationException) {
                // Stop or cancel ended the collection.
                throw e
            } catch (t: Throwable) {
                // Any other throwable from the pipeline ends collection here; the play stays
                // registered until stop or cancel.
                logger.error("cv.pipeline.error", mapOf("playId" to playId), t)
            }
        }
        // Runs while startTracking still holds the mutex, so the collection loop's first withLock
        // waits until this assignment is visible.
        activePlay = ActivePlay(
            playId = playId,
            measurement = measurement,
            tracker = tracker,
            tamperDetector = tamper,
            converter = converter,
            collectionJob = job,
            startedAtMs = measurement.startedAtMs,
        )
    }

    private suspend fun appendAudit(
        play: ActivePlay,
        endedAtMs: Long,
        result: MeasurementResult,
    ) {
        runCatching {
            auditWriter.append(
                timestampMs = play.startedAtMs,
                purpose = "playback_session",
                durationMs = endedAtMs - play.startedAtMs,
                cameraSourceId = frameSource.sourceLabel,
                frameCount = play.frameCount,
                tamperFlags = result.tamperFlags,
            )
        }.onFailure { t ->
            logger.error("cv.audit.append_failed", mapOf("playId" to play.playId), t)
        }
    }

    /**
     * Maps the measurement result to the playback model, keeping only the calibration factor's
     * version and serialising tamper flags to a JSON string.
     */
    private fun MeasurementResult.toPlaybackMeasurement(): ng.mimu.core.playback.models.MeasurementResult =
        ng.mimu.core.playback.models.MeasurementResult(
            playToken = playToken,
            cvAvailable = cvAvailable,
            rawUniquePersonCount = rawUniquePersonCount,
            rawMaxConcurrent = rawMaxConcurrent,
            rawAvgConcurrent = rawAvgConcurrent,
            rawTotalPersonSeconds = rawTotalPersonSeconds,
            calibratedUniquePersonCount = calibratedUniquePersonCount,
            calibratedMaxConcurrent = calibratedMaxConcurrent,
            calibratedAvgConcurrent = calibratedAvgConcurrent,
            calibratedTotalPersonSeconds = calibratedTotalPersonSeconds,
            calibrationFactorVersion = calibrationFactor.version,
            tamperFlagsJson = tamperFlagsToJson(tamperFlags),
        )

    private fun tamperFlagsToJson(flags: Set<TamperFlag>): String {
        if (flags.isEmpty()) return "[]"
        // Names are sorted so the string does not depend on set iteration order; flags named Z and
        // A give ["A","Z"].
        return flags.map { it.name }.sorted()
            .joinToString(prefix = "[", postfix = "]", separator = ",") { "\"$it\"" }
    }

    /**
     * Per-play state held in the slot; the loop replaces it with copy to update frameCount, so a
     * new instance is stored at each frame.
     */
    private data class ActivePlay(
        val playId: String,
        val measurement: PlayMeasurement,
        val tracker: SortTracker,
        val tamperDetector: TamperDetector,
        val converter: YuvToRgbConverter,
        val collectionJob: Job,
        val startedAtMs: Long,
        var frameCount: Long = 0L,
    )

    companion object
}
