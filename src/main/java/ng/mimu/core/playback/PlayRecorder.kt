/*
 * Records one finished ad play as a durable queued row and returns the new row's id. recordPlay
 * first waits on the optional recovery gate. It then copies the PlayCompletion, player state and
 * network quality into a PlayQueue entity and writes it with durableWritePlay. After that it marks
 * any linked scheduled play completed. An atomic counter shared across calls fires the optional
 * sync-up callback on every fifth recorded play.
 */
package ng.mimu.core.playback

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.durableWritePlay
import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.playback.models.PlayCompletion
import ng.mimu.core.playback.recovery.RecoveryGate
import ng.mimu.core.statemachine.PlayerState

import timber.log.Timber

/**
 * Play Recorder — records completed plays durably.
 */
class PlayRecorder(
    private val database: MimuDatabase,
    private val screenId: String,
    /** Startup recovery gate — recordPlay awaits it before writing the play. */
    private val recoveryGate: RecoveryGate? = null,
    /** Kicks the sync-up worker every 5 recorded plays. */
    private val onSyncUpKick: (() -> Unit)? = null,
) {
    // Plays recorded since the last sync-up kick.
    private val recordedSinceLastKick = AtomicInteger(0)

    companion object {}

    /**
     * Suspends until the recovery gate opens, so a play is never written while startup recovery is
     * still running. The returned value is the random row id, not the idempotency key.
     */
    suspend fun recordPlay(
        completion: PlayCompletion,
        state: PlayerState,
        quality: Double?,
    ): String {
        // Wait for startup recovery before writing this play.
        recoveryGate?.await()
        // A fresh random UUID per call, so retries of the same completion get different row ids.
        // Duplicate detection relies on the idempotency key instead.
        val playId = UUID.randomUUID().toString()

        // For example, screen "s1", creative "c9" and playedAt 1000 give "s1_c9_1000". A repeat of
        // the same completion therefore yields the same key.
        val idempotencyKey = generateIdempotencyKey(screenId, completion.creative.id, completion.playedAt)

        // When measurement is null, the counts and averages fall back to zero, the tamper flags to
        // "[]" and the source to "none". The dwell, turnover and approach fields stay null. Every
        // row starts with syncStatus "pending".
        val play = PlayQueue(
            id = playId,
            idempotencyKey = idempotencyKey,
            screenId = screenId,
            campaignId = completion.creative.campaignId,
            creativeId = completion.creative.id,
            advertiserId = completion.creative.advertiserId,
            playedAt = completion.playedAt,
            playDurationMs = completion.durationMs,
            expectedRevenueKobo = completion.expectedRevenueKobo,
            category = completion.creative.category,
            playSource = completion.source.name.lowercase(),
            decisionToken = completion.decisionToken,
            scheduledPlayId = completion.scheduledPlayId,
            playerState = state.name,  // State when play completed
            networkQuality = quality,
            cvAvailable = completion.measurement?.cvAvailable ?: false,
            rawUniquePersonCount = completion.measurement?.rawUniquePersonCount ?: 0,
            rawMaxConcurrent = completion.measurement?.rawMaxConcurrent ?: 0,
            rawAvgConcurrent = completion.measurement?.rawAvgConcurrent ?: 0f,
            rawTotalPersonSeconds = completion.measurement?.rawTotalPersonSeconds ?: 0f,
            calibratedUniquePersonCount = completion.measurement?.calibratedUniquePersonCount ?: 0f,
            calibratedMaxConcurrent = completion.measurement?.calibratedMaxConcurrent ?: 0f,
            calibratedAvgConcurrent = completion.measurement?.calibratedAvgConcurrent ?: 0f,
            calibratedTotalPersonSeconds = completion.measurement?.calibratedTotalPersonSeconds ?: 0f,
            calibrationFactorVersion = completion.measurement?.calibrationFactorVersion ?: 0,
            tamperFlagsJson = completion.measurement?.tamperFlagsJson ?: "[]",
            // Measurement source tag and reach fields.
            measurementSource = completion.measurement?.measurementSource ?: "none",
            deviceReachCount = completion.measurement?.deviceReachCount ?: 0,
            reachMaxConcurrent = completion.measurement?.reachMaxConcurrent ?: 0,
            reachAvgConcurrent = completion.measurement?.reachAvgConcurrent ?: 0f,
            reachDwellSeconds = completion.measurement?.reachDwellSeconds,
            reachTurnoverPerMin = completion.measurement?.reachTurnoverPerMin,
            reachApproachRatio = completion.measurement?.reachApproachRatio,
            partialPlay = completion.partialPlay,
            cancelledReason = completion.cancelledReason,  // partial playback context
            syncStatus = "pending",
            queuedAt = System.currentTimeMillis()
        )

        try {
            // The timing is used only for the debug log below.
            val writeStartTime = System.currentTimeMillis()
            durableWritePlay(database, play)

            val writeDuration = System.currentTimeMillis() - writeStartTime
            Timber.d("Play recorded (durable write took ${writeDuration}ms): $playId")

            // Mark scheduled play as completed (if applicable)
            completion.scheduledPlayId?.let { scheduledId ->
                database.scheduledPlayDao().markCompleted(
                    id = scheduledId,
                    completedAt = completion.playedAt,
                )
            }

            // Kick sync-up every 5 recorded plays.
            if (recordedSinceLastKick.incrementAndGet() >= 5) {
                // The counter resets once it reaches five. Counts of 1 to 4 do nothing, and the
                // fifth play triggers the kick and returns the count to zero.
                recordedSinceLastKick.set(0)
                // Errors from the callback are caught and logged, so the play id is still
                // returned.
                onSyncUpKick?.let { kick ->
                    runCatching { kick() }.onFailure { e ->
                        Timber.w(e, "PlayRecorder: sync-up kick threw")
                    }
                }
            }

            return playId

        } catch (e: Exception) {
            // The catch also covers markCompleted. A failure there, after the row is already
            // written, still ends up as PlayRecordingException.
            Timber.e(e, "CRITICAL: Failed to record play durably")
            throw PlayRecordingException("Failed to record play: ${e.message}", e)
        }
    }

    /**
     * A pure function of its three inputs with no shared state, so the same values always give the
     * same key.
     */
    fun generateIdempotencyKey(
        screenId: String,
        creativeId: String,
        playedAt: Long,
    ): String {
        return "${screenId}_${creativeId}_${playedAt}"
    }
}
