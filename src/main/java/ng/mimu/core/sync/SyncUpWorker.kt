package ng.mimu.core.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.IOException
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.statemachine.PlayerEvent
import ng.mimu.core.statemachine.PlayerState
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.api.HttpException
import ng.mimu.core.sync.api.models.MeasurementUpload
import ng.mimu.core.sync.api.models.PlayUploadRequest
import ng.mimu.core.sync.api.models.UploadPlaysRequest
import timber.log.Timber

/**
 * Anchored, either letter case, and only the hyphenated 8-4-4-4-12 form. Braces, spaces or missing
 * hyphens fail.
 */
val UUID_REGEX = Regex(
  "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$",
)

/**
 * A play is billable only if it is not a `house_ad` / `host_promo` slot, has positive
 * expected revenue and duration, and carries well-formed UUIDs for campaign, creative
 * and advertiser.
 */
fun playIsBillable(play: PlayQueue): Boolean {
  // Any one failed check makes the play unbillable, and zero revenue or zero duration counts as
  // failing.
  if (play.playSource == "house_ad" || play.playSource == "host_promo") return false
  if (play.expectedRevenueKobo <= 0) return false
  if (play.playDurationMs <= 0) return false
  if (!UUID_REGEX.matches(play.campaignId)) return false
  if (!UUID_REGEX.matches(play.creativeId)) return false
  if (!UUID_REGEX.matches(play.advertiserId)) return false
  return true
}

/**
 * Sync Up Worker
 *
 * Responsibility: Upload local play records to the agent.
 *
 * Behavior:
 * 1. Check current state (only sync in SYNCED/DEGRADED/RECOVERING)
 * 2. Query play queue for pending and eligible failed plays
 * 3. Mark non-billable plays as synced locally instead of uploading them
 * 4. Upload the remaining plays to agent in batch
 * 5. Mark successful plays as synced
 * 6. Mark failed plays with error message
 * 7. Log sync result
 * 8. If queue size > 10,000, log a queue overflow error
 */
class SyncUpWorker(
    context: Context,
    params: WorkerParameters,
    private val database: MimuDatabase,
    private val apiClient: ApiClient,
    private val stateMachine: StateMachine,
    private val syncLogger: SyncLogger,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val startTime = System.currentTimeMillis()

        Timber.i("SyncUpWorker starting")

        try {
            // 1. Check state — only sync when SYNCED, DEGRADED, or RECOVERING
            val currentState = stateMachine.currentState()
            if (!shouldSync(currentState)) {
                Timber.w("Sync up skipped: state=$currentState")
                // Skipping returns success, not retry, so WorkManager does not apply backoff for a
                // state that is simply not ready.
                return Result.success()
            }

            // 2. Query local queue for plays to upload
            val nowMs = System.currentTimeMillis()

            // Get pending plays
            val pendingPlays = database.playQueueDao().getPendingPlays(200)

            // Get retry-eligible failed plays, but only as many as the remaining
            // batch capacity.
            val remainingCapacity = 200 - pendingPlays.size
            // Pending plays take priority and retries fill the rest of the 200 slots. For example,
            // 150 pending plays leave 50 slots, so up to 200 failed plays are fetched and the
            // first 50 that pass the backoff check are kept.
            val retryablePlays = if (remainingCapacity <= 0) {
                emptyList()
            } else {
                // Oversample so backoff filtering still has enough candidates.
                val fetchLimit = (remainingCapacity * 4).coerceAtMost(800)
                // The second argument is a cutoff 30 seconds before nowMs. RetryBackoff then
                // filters the candidates further, using each play's retry count and last attempt
                // time.
                database.playQueueDao().getRetryablePlays(fetchLimit, nowMs - 30_000L)
                    .asSequence()
                    .filter { play -> RetryBackoff.isEligible(play.syncRetries, play.syncAttemptedAt, nowMs) }
                    .take(remainingCapacity)
                    .toList()
            }

            // Non-billable plays are never uploaded; they are marked synced locally.
            val (plays, locallyResolved) = (pendingPlays + retryablePlays).partition { isBillable(it) }
            // This runs before the upload, so non-billable plays are resolved even if the upload
            // below fails.
            if (locallyResolved.isNotEmpty()) {
                // All plays resolved in this pass share one timestamp.
                val resolvedAt = System.currentTimeMillis()
                for (p in locallyResolved) {
                    // The agentPlayId keeps the playSource, so a locally resolved row can be told
                    // apart from one the agent accepted.
                    database.playQueueDao().markSynced(
                        id = p.id,
                        syncedAt = resolvedAt,
                        agentPlayId = "local:non_billable(playSource=${p.playSource})"
                    )
                }
                Timber.d("SyncUpWorker: marked ${locallyResolved.size} non-billable plays as locally-synced (house_ad / host_promo)")
            }

            // This path writes no sync log entry; only the debug line records it.
            if (plays.isEmpty()) {
                Timber.d("No plays to upload")
                return Result.success()
            }

            Timber.d("Uploading ${plays.size} plays (pending=${pendingPlays.size}, retry=${retryablePlays.size})")

            // 3. Build request
            val playRequests = plays.map { play ->
                PlayUploadRequest(
                    idempotencyKey = play.idempotencyKey,
                    screenId = play.screenId,
                    campaignId = play.campaignId,
                    creativeId = play.creativeId,
                    advertiserId = play.advertiserId,
                    playedAt = play.playedAt,
                    playDurationMs = play.playDurationMs,
                    expectedRevenueKobo = play.expectedRevenueKobo,
                    category = play.category,
                    playSource = play.playSource,
                    decisionToken = play.decisionToken,
                    measurement = play.toMeasurementUpload(),
                    playerState = mapPlayerStateForWire(play.playerState, play.playSource),
                    networkQuality = play.networkQuality,
                    // Partial play tracking
                    partialPlay = play.partialPlay,
                    cancelledReason = play.cancelledReason,
                )
            }

            val request = UploadPlaysRequest(plays = playRequests)

            // 4. Send to agent
            val response = try {
                apiClient.uploadPlays(request)
            } catch (e: IOException) {
                Timber.w(e, "Network error during sync up")
                syncLogger.logSyncUp(
                    startTime = startTime,
                    endTime = System.currentTimeMillis(),
                    status = "failed",
                    pushed = plays.size,
                    synced = 0,
                    failed = plays.size,
                    error = "Network error: ${e.message}",
                    errorCode = "NETWORK_ERROR"
                )
                // Trigger retry via WorkManager backoff
                return Result.retry()
            } catch (e: HttpException) {
                Timber.w(e, "HTTP error during sync up: ${e.code}")
                syncLogger.logSyncUp(
                    startTime = startTime,
                    endTime = System.currentTimeMillis(),
                    status = "failed",
                    pushed = plays.size,
                    synced = 0,
                    failed = plays.size,
                    error = "HTTP ${e.code}: ${e.message}",
                    errorCode = "HTTP_${e.code}"
                )

                // Some HTTP errors should trigger retry, others should fail
                return when (e.code) {
                    // On any HTTP or network error no row is updated, so retry counts do not grow
                    // and every play is reselected on the next run. Codes not listed here, such as
                    // 404 or 504, end the work as a failure.
                    401, 403 -> Result.failure() // Auth error, no point retrying
                    429, 500, 502, 503 -> Result.retry() // Rate limit or temporary error
                    else -> Result.failure() // Permanent error
                }
            }

            // 5. Update local DB based on response
            var syncedCount = 0
            var failedCount = 0

            // Results are paired with plays by position, so the agent must return them in request
            // order. If fewer results come back, the unmatched plays are left unchanged and are
            // picked up again on a later run.
            for ((originalPlay, result) in plays.zip(response.results)) {
                // Any status other than these four leaves the play untouched and counts as neither
                // synced nor failed.
                when (result.status) {
                    "success", "duplicate" -> {
                        // Mark as synced, keeping the server result as reference
                        database.playQueueDao().markSynced(
                            id = originalPlay.id,
                            syncedAt = System.currentTimeMillis(),
                            agentPlayId = result.toString()
                        )
                        syncedCount++
                        Timber.d("Play synced: ${originalPlay.id} (${result.status})")
                    }
                    "error", "invalid" -> {
                        val newRetries = originalPlay.syncRetries + 1
                        // syncRetries counts earlier failed uploads, so a play arriving with 6
                        // fails here for the seventh time and is dead-lettered instead of being
                        // retried.
                        if (newRetries >= 7) {
                            // Persistently bad — dead-letter it.
                            val errMsg = result.error ?: "Unknown error"
                            database.playQueueDao().markDeadLetter(
                                id = originalPlay.id,
                                error = errMsg,
                                attemptedAt = System.currentTimeMillis(),
                            )
                            Timber.w("Play dead-lettered after 7 failed uploads: ${originalPlay.id}")
                        } else {
                            // Increment retry counter with a fresh attempt timestamp
                            // so the backoff window starts from this failed attempt.
                            database.playQueueDao().incrementRetries(
                                id = originalPlay.id,
                                error = result.error,
                                attemptedAt = System.currentTimeMillis(),
                            )
                            Timber.d("Play will be retried: ${originalPlay.id} (attempt $newRetries)")
                        }
                        // Dead-lettered and retried plays both count as failed in the sync log.
                        failedCount++
                    }
                }
            }

            val endTime = System.currentTimeMillis()

            // 6. Log result
            syncLogger.logSyncUp(
                startTime = startTime,
                endTime = endTime,
                status = "success",
                pushed = plays.size,
                synced = syncedCount,
                failed = failedCount
            )

            Timber.i("Sync up completed: pushed=${plays.size}, synced=$syncedCount, failed=$failedCount, duration=${endTime - startTime}ms")

            // 6b. Report the successful upload to the state machine.
            if (syncedCount > 0) {
                // The upload is already recorded locally at this point. A state machine error is
                // only logged, so it cannot reach the outer catch and cause a retry.
                try {
                    stateMachine.process(
                        PlayerEvent.SyncSuccess(
                            syncType = PlayerEvent.SyncSuccess.SyncType.UP,
                            uploadedOrDownloaded = syncedCount,
                        )
                    )
                } catch (e: Throwable) {
                    Timber.w(e, "SyncUpWorker: failed to advance state machine")
                }
            }

            // 7. Check queue overflow
            val queueOverflowThreshold = 10000
            // The queue size is pending plus failed rows. Crossing the threshold is only logged,
            // and it does not change the result.
            val currentQueueSize =
                database.playQueueDao().countPending() + database.playQueueDao().countFailed()

            if (currentQueueSize > queueOverflowThreshold) {
                Timber.e("Play queue overflow: $currentQueueSize plays")
            }

            return Result.success()

        } catch (e: Exception) {
            // Database errors, including those after a successful upload, end up here and return
            // retry. Plays the agent already holds then come back as "duplicate" and are marked
            // synced.
            Timber.e(e, "Unexpected error during sync up")

            syncLogger.logSyncUp(
                startTime = startTime,
                endTime = System.currentTimeMillis(),
                status = "failed",
                pushed = null,
                synced = null,
                failed = null,
                error = "Unexpected error: ${e.message}",
                errorCode = "UNEXPECTED_ERROR"
            )

            // Will be retried by WorkManager backoff
            return Result.retry()
        }
    }

    /**
     * Check if current state allows sync up.
     * Only sync in SYNCED, DEGRADED, or RECOVERING.
     * Skip if BOOTSTRAPPING, OFFLINE, or SAFE_MODE.
     */
    private fun shouldSync(state: PlayerState): Boolean {
        // There is no else branch, so adding a PlayerState value will not compile until it is
        // placed in one of these groups.
        return when (state) {
            // Allow sync when connected
            PlayerState.SYNCED, PlayerState.DEGRADED, PlayerState.RECOVERING -> true
            // Skip sync in these states
            PlayerState.BOOTSTRAPPING, PlayerState.OFFLINE, PlayerState.SAFE_MODE -> false
        }
    }

    /**
     * Convert play queue measurement data to MeasurementUpload DTO.
     *
     * Returns null if no measurement data was captured (CV was off, no tamper
     * flags, no reach).
     */
    fun PlayQueue.toMeasurementUpload(): MeasurementUpload? {
        // Only upload measurement block if CV was active or any data was captured
        val hasData = cvAvailable ||
            tamperFlagsJson != "[]" ||
            deviceReachCount != 0

        // tamperFlagsJson is compared with the exact string "[]", so an empty array written any
        // other way counts as captured data.
        if (!hasData) return null

        return MeasurementUpload(
            cvAvailable = cvAvailable,
            rawUniquePersonCount = rawUniquePersonCount,
            rawMaxConcurrent = rawMaxConcurrent,
            rawAvgConcurrent = rawAvgConcurrent,
            rawTotalPersonSeconds = rawTotalPersonSeconds,
            calibratedUniquePersonCount = calibratedUniquePersonCount,
            calibratedMaxConcurrent = calibratedMaxConcurrent,
            calibratedAvgConcurrent = calibratedAvgConcurrent,
            calibratedTotalPersonSeconds = calibratedTotalPersonSeconds,
            calibrationFactorVersion = calibrationFactorVersion,
            tamperFlagsJson = tamperFlagsJson,
            measurementSource = measurementSource,
            deviceReachCount = deviceReachCount,
            reachMaxConcurrent = reachMaxConcurrent,
            reachAvgConcurrent = reachAvgConcurrent,
            reachDwellSeconds = reachDwellSeconds,
            reachTurnoverPerMin = reachTurnoverPerMin,
            reachApproachRatio = reachApproachRatio,
        )
    }

    /**
     * Whether a play is billable. Non-billable plays are marked synced
     * locally and never uploaded.
     */
    fun isBillable(play: PlayQueue): Boolean = playIsBillable(play)

    /**
     * Map the local player state to the label expected by the agent:
     * "ONLINE" | "DEGRADED" | "OFFLINE_SCHEDULED" | "OFFLINE_FALLBACK".
     */
    fun mapPlayerStateForWire(localState: String, playSource: String): String {
        // This matches on state names as strings. Any unrecognised value is reported as
        // OFFLINE_FALLBACK.
        return when (localState) {
            "SYNCED" -> "ONLINE"
            "DEGRADED" -> "DEGRADED"
            "BOOTSTRAPPING" -> "OFFLINE_FALLBACK"
            "OFFLINE", "RECOVERING", "SAFE_MODE" ->
                // Offline plays display from schedule cache when play_source == "schedule"
                if (playSource == "schedule") "OFFLINE_SCHEDULED" else "OFFLINE_FALLBACK"
            else -> "OFFLINE_FALLBACK"
        }
    }

    companion object
}
