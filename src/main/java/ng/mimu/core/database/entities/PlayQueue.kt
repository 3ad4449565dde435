/*
 * Stores one ad play as a Room row in play_queue, holding ad identifiers, play details, audience
 * measurement figures and the state of its upload to the server. The row is immutable, so each
 * sync step returns a copy with new status and timestamps, and the caller must write that copy
 * back for the change to persist. Status and retention checks compare the syncStatus string
 * against the companion constants and read the system clock at call time, so their results change
 * as time passes. The unique index on idempotency_key keeps two rows from sharing a key even when
 * their ids differ.
 */
package ng.mimu.core.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * PlayQueue Entity
 * 
 * Represents a queued play record that needs to be sent to the server.
 */
@Entity(
    tableName = "play_queue",
    indices = [
        Index(value = ["sync_status"]),
        Index(value = ["played_at"]),
        Index(value = ["screen_id"]),
        Index(value = ["campaign_id"]),
        Index(value = ["idempotency_key"], unique = true)
    ]
)
/**
 * Kotlin defaults fill any field left out at construction, while each defaultValue applies only at
 * the SQL level, to rows written without that column.
 */
data class PlayQueue(
    @PrimaryKey
    val id: String,
    
    @ColumnInfo(name = "idempotency_key")
    val idempotencyKey: String,
    
    // === AD INFO ===
    @ColumnInfo(name = "screen_id")
    val screenId: String,
    
    @ColumnInfo(name = "campaign_id")
    val campaignId: String,
    
    @ColumnInfo(name = "creative_id")
    val creativeId: String,
    
    @ColumnInfo(name = "advertiser_id")
    val advertiserId: String,
    
    // === PLAY DETAILS ===
    @ColumnInfo(name = "played_at")
    val playedAt: Long,
    
    @ColumnInfo(name = "play_duration_ms")
    val playDurationMs: Long,
    
    @ColumnInfo(name = "expected_revenue_kobo")
    val expectedRevenueKobo: Long,
    
    val category: String,
    
    // === CONTEXT ===
    @ColumnInfo(name = "play_source")
    val playSource: String,
    
    @ColumnInfo(name = "decision_token")
    val decisionToken: String?,
    
    @ColumnInfo(name = "scheduled_play_id")
    val scheduledPlayId: String?,

    @ColumnInfo(name = "cv_data", defaultValue = "")
    val cvData: String? = null,

    @ColumnInfo(name = "cv_available", defaultValue = "0")
    val cvAvailable: Boolean = false,

    @ColumnInfo(name = "raw_unique_person_count", defaultValue = "0")
    val rawUniquePersonCount: Int = 0,

    @ColumnInfo(name = "raw_max_concurrent", defaultValue = "0")
    val rawMaxConcurrent: Int = 0,

    @ColumnInfo(name = "raw_avg_concurrent", defaultValue = "0")
    val rawAvgConcurrent: Float = 0f,

    @ColumnInfo(name = "raw_total_person_seconds", defaultValue = "0")
    val rawTotalPersonSeconds: Float = 0f,

    @ColumnInfo(name = "calibrated_unique_person_count", defaultValue = "0")
    val calibratedUniquePersonCount: Float = 0f,

    @ColumnInfo(name = "calibrated_max_concurrent", defaultValue = "0")
    val calibratedMaxConcurrent: Float = 0f,

    @ColumnInfo(name = "calibrated_avg_concurrent", defaultValue = "0")
    val calibratedAvgConcurrent: Float = 0f,

    @ColumnInfo(name = "calibrated_total_person_seconds", defaultValue = "0")
    val calibratedTotalPersonSeconds: Float = 0f,

    @ColumnInfo(name = "calibration_factor_version", defaultValue = "0")
    val calibrationFactorVersion: Int = 0,

    @ColumnInfo(name = "tamper_flags_json", defaultValue = "[]")
    val tamperFlagsJson: String = "[]",

    // === REACH ESTIMATION FIELDS ===
    @ColumnInfo(name = "measurement_source", defaultValue = "")
    val measurementSource: String = "cv",

    @ColumnInfo(name = "device_reach_count", defaultValue = "")
    val deviceReachCount: Int = 0,

    @ColumnInfo(name = "reach_max_concurrent", defaultValue = "")
    val reachMaxConcurrent: Int = 0,

    @ColumnInfo(name = "reach_avg_concurrent", defaultValue = "")
    val reachAvgConcurrent: Float = 0f,

    @ColumnInfo(name = "reach_dwell_seconds", defaultValue = "")
    val reachDwellSeconds: Float? = null,

    @ColumnInfo(name = "reach_turnover_per_min", defaultValue = "")
    val reachTurnoverPerMin: Float? = null,

    @ColumnInfo(name = "reach_approach_ratio", defaultValue = "")
    val reachApproachRatio: Float? = null,
    
    @ColumnInfo(name = "partial_play", defaultValue = "0")
    val partialPlay: Boolean = false,

    @ColumnInfo(name = "cancelled_reason")
    val cancelledReason: String? = null,
    
    @ColumnInfo(name = "player_state")
    val playerState: String,
    
    @ColumnInfo(name = "network_quality")
    val networkQuality: Double?,
    
    // === SYNC STATUS ===
    @ColumnInfo(name = "sync_status")
    val syncStatus: String,
    
    @ColumnInfo(name = "queued_at")
    val queuedAt: Long,
    
    @ColumnInfo(name = "sync_attempted_at")
    val syncAttemptedAt: Long? = null,
    
    @ColumnInfo(name = "synced_at")
    val syncedAt: Long? = null,
    
    @ColumnInfo(name = "sync_retries")
    val syncRetries: Int = 0,
    
    @ColumnInfo(name = "sync_error")
    val syncError: String? = null,
    
    @ColumnInfo(name = "server_response")
    val serverResponse: String? = null
) {
    // syncStatus and playSource are plain strings, so a value that matches none of these constants
    // makes every status check below return false.
    companion object {
        // Sync statuses
        const val STATUS_PENDING = "pending"
        /**
         * Set by markSyncing, but no check here tests for it, so a row left syncing is neither
         * pending, failed nor synced until resetToPending moves it back.
         */
        const val STATUS_SYNCING = "syncing"
        const val STATUS_SYNCED = "synced"
        const val STATUS_FAILED = "failed"
        const val STATUS_DEAD_LETTER = "dead_letter"
        
        // Play sources
        const val SOURCE_SERVER = "server"
        const val SOURCE_HINTS = "hints"
        const val SOURCE_SCHEDULE = "schedule"
        const val SOURCE_FALLBACK = "fallback"
        
        // Retention period for synced plays (7 days)
        const val SYNCED_RETENTION_MS = 7L * 24 * 60 * 60 * 1000
    }
    
    /**
     * Check status
     */
    val isPending: Boolean 
        get() = syncStatus == STATUS_PENDING
    
    val isSynced: Boolean 
        get() = syncStatus == STATUS_SYNCED
    
    // True only for failed rows, and syncRetries is not consulted here, so any limit on retries
    // lies with the caller; markDeadLetter is the path that takes a row out of the failed state.
    fun shouldRetry(): Boolean = syncStatus == STATUS_FAILED
    
    val isDeadLetter: Boolean 
        get() = syncStatus == STATUS_DEAD_LETTER
    
    // All three conditions must hold. A row synced 8 days ago gives 691,200,000 ms, which exceeds
    // 604,800,000, so it returns true. A row synced exactly 7 days ago is not greater, so it
    // returns false.
    fun canCleanup(): Boolean {
        return syncStatus == STATUS_SYNCED && 
               syncedAt != null &&
               System.currentTimeMillis() - syncedAt > SYNCED_RETENTION_MS
    }
    
    /**
     * Status transitions (return new instance due to immutability)
     */
    fun markSyncing(): PlayQueue = copy(
        syncStatus = STATUS_SYNCING,
        syncAttemptedAt = System.currentTimeMillis()
    )
    
    // Clears syncError but leaves syncRetries unchanged, so the count of earlier failures stays on
    // the synced row.
    fun markSynced(response: String): PlayQueue = copy(
        syncStatus = STATUS_SYNCED,
        syncedAt = System.currentTimeMillis(),
        syncError = null,
        serverResponse = response
    )
    
    // Each call adds one to syncRetries, so a row that fails three times holds 3. syncAttemptedAt
    // keeps the time set by markSyncing.
    fun markFailed(error: String): PlayQueue = copy(
        syncStatus = STATUS_FAILED,
        syncRetries = syncRetries + 1,
        syncError = error
    )
    
    // Unlike markFailed, this does not increment syncRetries; the row keeps the count it had when
    // it was moved here.
    fun markDeadLetter(error: String): PlayQueue = copy(
        syncStatus = STATUS_DEAD_LETTER,
        syncError = error
    )
    
    // Clears only the attempt time. syncRetries and syncError survive, so a reset row still shows
    // its earlier failures.
    fun resetToPending(): PlayQueue = copy(
        syncStatus = STATUS_PENDING,
        syncAttemptedAt = null
    )
    
    /**
     * Get age
     */
    fun age(): Long = System.currentTimeMillis() - playedAt
    
    /**
     * Get time since last sync attempt
     */
    fun timeSinceLastAttempt(): Long? {
        // Returns null when no attempt is recorded, as on a new row or after resetToPending.
        // Otherwise it returns elapsed milliseconds: an attempt at 1,000 with the clock at 61,000
        // gives 60,000. age() instead counts from playedAt, not from queuedAt.
        return syncAttemptedAt?.let { attemptedAt ->
            System.currentTimeMillis() - attemptedAt
        }
    }
}
