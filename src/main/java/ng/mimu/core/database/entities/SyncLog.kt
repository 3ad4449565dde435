package ng.mimu.core.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Sync Log entity.
 * Records one sync attempt together with its context.
 */
@Entity(
    tableName = "sync_logs",
    indices = [
        Index(name = "idx_logs_started", value = ["started_at"]),
        Index(name = "idx_logs_status", value = ["status"]),
        Index(name = "idx_logs_sync_type", value = ["sync_type"])
    ]
)
data class SyncLog(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    // === Execution Info ===
    @ColumnInfo(name = "sync_type")
    val syncType: String,  // down, up, health

    @ColumnInfo(name = "started_at")
    val startedAt: Long,  // Epoch millis

    @ColumnInfo(name = "finished_at")
    val finishedAt: Long? = null,  // Epoch millis

    @ColumnInfo(name = "duration_ms")
    val durationMs: Long? = null,

    @ColumnInfo(name = "status")
    val status: String,  // success, failed, timeout, cancelled, running

    // === Context ===
    @ColumnInfo(name = "player_state")
    val playerState: String,

    @ColumnInfo(name = "network_type")
    val networkType: String? = null,

    @ColumnInfo(name = "network_quality")
    val networkQuality: Double? = null,

    // === Down Sync Details ===
    @ColumnInfo(name = "plays_pulled")
    val playsPulled: Int? = null,

    @ColumnInfo(name = "creatives_queued")
    val creativesQueued: Int? = null,

    // === Up Sync Details ===
    @ColumnInfo(name = "plays_pushed")
    val playsPushed: Int? = null,

    @ColumnInfo(name = "batch_size")
    val batchSize: Int? = null,

    @ColumnInfo(name = "plays_synced")
    val playsSynced: Int? = null,

    @ColumnInfo(name = "plays_failed")
    val playsFailed: Int? = null,

    // === Error Details ===
    @ColumnInfo(name = "error_message")
    val errorMessage: String? = null,

    @ColumnInfo(name = "error_code")
    val errorCode: String? = null,

    @ColumnInfo(name = "error_trace")
    val errorTrace: String? = null,

    // === Worker Metadata ===
    @ColumnInfo(name = "retry_attempt")
    val retryAttempt: Int = 0,

    @ColumnInfo(name = "worker_run_id")
    val workerRunId: String? = null,

    // === Device Snapshot ===
    @ColumnInfo(name = "storage_free_bytes")
    val storageFreeBytes: Long? = null,

    @ColumnInfo(name = "battery_level")
    val batteryLevel: Int? = null
) {
    // Status and type are stored as plain strings with no check, so callers should pass these
    // constants for the status helpers to match.
    companion object {
        // Sync types
        const val TYPE_DOWN = "down"
        const val TYPE_UP = "up"
        const val TYPE_HEALTH = "health"

        // Statuses
        const val STATUS_SUCCESS = "success"
        const val STATUS_FAILED = "failed"
        const val STATUS_RUNNING = "running"
        /**
         * Timeout counts as failed in isFailed, while cancelled counts as neither success nor
         * failure.
         */
        const val STATUS_TIMEOUT = "timeout"
        const val STATUS_CANCELLED = "cancelled"

        // 30 days in milliseconds
        const val LOG_RETENTION_MS = 30L * 24 * 60 * 60 * 1000
    }

    /**
     * Check if this log can be cleaned up (older than 30 days).
     */
    fun canCleanup(): Boolean {
        val now = System.currentTimeMillis()
        // Strictly greater, so a log exactly 30 days old (2,592,000,000 ms) is kept; a startedAt
        // later than now gives a negative age and is never cleaned up.
        return (now - startedAt) > LOG_RETENTION_MS
    }

    /**
     * Check if the sync was successful.
     */
    fun isSuccess(): Boolean = status == STATUS_SUCCESS

    /**
     * Check if the sync failed.
     */
    fun isFailed(): Boolean = status == STATUS_FAILED || status == STATUS_TIMEOUT

    /**
     * Check if the sync is still running.
     */
    fun isRunning(): Boolean = status == STATUS_RUNNING

    /**
     * Mark this log as completed.
     */
    fun finish(status: String, error: String? = null, errorCode: String? = null): SyncLog {
        // One timestamp feeds both finishedAt and durationMs, so duration always equals finishedAt
        // minus startedAt.
        val finished = System.currentTimeMillis()
        // Returns a new copy and leaves this log unchanged; error fields are overwritten, so
        // omitting them clears any earlier error.
        return copy(
            finishedAt = finished,
            durationMs = finished - startedAt,
            status = status,
            errorMessage = error,
            errorCode = errorCode
        )
    }
}
