package ng.mimu.player.vision

import android.content.Context
import androidx.core.content.edit
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.time.Instant
import java.util.Calendar
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.cv.SceneObserver
import ng.mimu.core.cv.measurement.SceneObservation
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.api.models.AnomalyRequest
import ng.mimu.core.sync.api.models.ObservationRequest
import ng.mimu.core.sync.api.models.PatternSyncRequest
import timber.log.Timber

/**
 * Vision observation worker. Captures a 30-second observation, reports it to the API, and learns
 * the per-bucket pattern model. Anomaly-triggering observations are forwarded to the API.
 *
 * Daily: syncs learned patterns to the API; checks for vision model updates.
 */
@HiltWorker
class VisionObservationWorker @AssistedInject constructor(
    @Assisted  context: Context,
    @Assisted  params: WorkerParameters,
    private val sceneObserver: SceneObserver,
    private val apiClient: ApiClient,
    private val secretStore: PairingSecretStore,
    private val patternStore: VisionPatternStore,
    private val anomalyDetector: VisionAnomalyDetector,
    private val modelUpdater: VisionModelUpdater,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        if (!secretStore.isPaired()) {
            Timber.d("VisionObservationWorker: not paired — skipping")
            return Result.success()
        }

        // This version is read before the daily update check, so an update installed during this
        // run is not reflected in this observation.
        val modelVersion = modelUpdater.installedVersion()

        // Daily: model update check.
        runCatching { maybeDaily("last_model_check") { modelUpdater.checkAndUpdate() } }

        // Core 30-second observation. Skipped when the scene observer is unavailable
        // (e.g. a camera-less device).
        if (sceneObserver.isAvailable()) {
            val obs = runCatching { sceneObserver.observe(durationMs = 30_000L, modelVersion = modelVersion) }
                .onFailure { Timber.w(it, "VisionObservationWorker: observe failed") }
                .getOrNull()
            if (obs != null) {
                // Reporting failures are only logged, so learning still happens when the API is
                // unreachable.
                reportObservation(obs)
                learnAndDetect(obs)
            }
        } else {
            Timber.d("VisionObservationWorker: scene observer unavailable (camera-less?) — skipping observe")
        }

        // Daily: sync of learned patterns.
        runCatching { maybeDaily("last_pattern_sync") { syncPatterns() } }

        // Success is returned even when steps failed. Failures are logged instead of making
        // WorkManager retry.
        return Result.success()
    }

    suspend fun reportObservation(obs: SceneObservation) {
        runCatching {
            apiClient.postObservation(
                ObservationRequest(
                    capturedAt = Instant.ofEpochMilli(obs.capturedAtMs).toString(),
                    pedestrianCount = obs.pedestrianCount,
                    attentiveCount = obs.attentiveCount,
                    passByCount = obs.passByCount,
                    dwellTimeMedianS = obs.dwellTimeMedianS,
                    dwellTimeP95S = obs.dwellTimeP95S,
                    estimatedMaleCount = obs.estimatedMaleCount,
                    estimatedFemaleCount = obs.estimatedFemaleCount,
                    estimatedChildCount = obs.estimatedChildCount,
                    estimatedAdultCount = obs.estimatedAdultCount,
                    estimatedSeniorCount = obs.estimatedSeniorCount,
                    vehicleCount = obs.vehicleCount,
                    crowdDensityScore = obs.crowdDensityScore,
                    venueActivityCategory = obs.venueActivityCategory.wire,
                    screenObstructed = obs.screenObstructed,
                    visionModelVersion = obs.visionModelVersion,
                    inferenceMeanConfidence = obs.inferenceMeanConfidence,
                    framesCaptured = obs.framesCaptured,
                    framesProcessed = obs.framesProcessed,
                )
            )
        }.onFailure { Timber.w(it, "VisionObservationWorker: postObservation failed") }
    }

    suspend fun learnAndDetect(obs: SceneObservation) {
        val (dow, hour) = dayHourOf(obs.capturedAtMs)
        val bucket = patternStore.bucket(dow, hour)
        // Check for anomaly before recording (uses prior model state).
        val anomaly = anomalyDetector.detect(obs, bucket, threshold = 2.5f)
        patternStore.record(
            dow, hour,
            pedestrian = obs.pedestrianCount,
            attentive = obs.attentiveCount,
            density = obs.crowdDensityScore,
        )
        // The observation has already been recorded by this point, so a failed anomaly post does
        // not undo the learning.
        if (anomaly != null) {
            runCatching {
                apiClient.postAnomaly(
                    AnomalyRequest(
                        detectedAt = Instant.ofEpochMilli(obs.capturedAtMs).toString(),
                        anomalyType = anomaly.type,
                        expectedValue = anomaly.expectedValue,
                        observedValue = anomaly.observedValue,
                        multiplier = anomaly.multiplier,
                    )
                )
            }.onFailure { Timber.w(it, "VisionObservationWorker: postAnomaly failed") }
        }
    }

    suspend fun syncPatterns() {
        val patterns = patternStore.allPatternRows(anomalyMultiplier = 2.5f)
        // When there are no patterns, no request is sent, but maybeDaily still stamps the day as
        // done because the block returned normally. A failed request is rethrown after logging,
        // so the day is not stamped and the next run tries again.
        if (patterns.isEmpty()) return
        runCatching { apiClient.syncPatterns(PatternSyncRequest(patterns)) }
            .onFailure { Timber.w(it, "VisionObservationWorker: syncPatterns failed") }
            .getOrThrow()
    }

    suspend fun maybeDaily(key: String, block: suspend () -> Unit) {
        val prefs = applicationContext.getSharedPreferences("vision_cadence", Context.MODE_PRIVATE)
        val last = prefs.getLong(key, 0L)
        val now = System.currentTimeMillis()
        // The timestamp is written only after block returns, so a throwing block (swallowed by the
        // caller's runCatching) runs again on the next execution. A missing key reads as 0, so the
        // first run always executes. 86_400_000 ms = 24 × 60 × 60 × 1000.
        if (now - last < 86_400_000L) return // 24h
        block()
        prefs.edit { putLong(key, now) }
    }

    fun dayHourOf(epochMs: Long): Pair<Int, Int> {
        val cal = Calendar.getInstance().apply { timeInMillis = epochMs }
        // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so dow is 0..6 with Sunday as 0.
        // The hour is 0..23 in the device's default time zone.
        return (cal.get(Calendar.DAY_OF_WEEK) - 1) to cal.get(Calendar.HOUR_OF_DAY)
    }

    companion object
}
