package ng.mimu.core.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * ════════════════════════════════════════════════════════════════════════════════
 * CAMERA AUDIT ENTRY — EVERY CAMERA USE EVENT
 * ════════════════════════════════════════════════════════════════════════════════
 *
 * WORM ledger for camera usage.
 * Logs camera access (activation, duration, purpose) together with tamper flags,
 * chained through prev_hash / entry_hash.
 */
@Entity(
    tableName = "camera_audit_ledger",
    indices = [
        Index(value = ["timestamp_ms"]),
        Index(value = ["purpose"])
    ]
)
/**
 * Room replaces id = 0 with a generated key on insert. The "[]" default on tamper_flags_json
 * applies only to SQL inserts that omit the column. The Kotlin constructor has no default, so
 * callers must pass the JSON string themselves. The two indices serve lookups by timestamp_ms and
 * by purpose.
 */
data class CameraAuditEntry(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    /**
     * Unix milliseconds when camera was activated
     */
    @ColumnInfo(name = "timestamp_ms")
    val timestampMs: Long,

    /**
     * Purpose of activation
     */
    @ColumnInfo(name = "purpose")
    val purpose: String,

    /**
     * Duration in milliseconds
     */
    @ColumnInfo(name = "duration_ms")
    val durationMs: Long,

    /**
     * Identifier of camera source
     */
    @ColumnInfo(name = "camera_source_id")
    val cameraSourceId: String,

    /**
     * Number of frames captured
     */
    @ColumnInfo(name = "frame_count")
    val frameCount: Long,

    /**
     * JSON array of tamper flags detected during use
     */
    @ColumnInfo(name = "tamper_flags_json", defaultValue = "[]")
    val tamperFlagsJson: String,

    /**
     * Hash of previous entry
     */
    @ColumnInfo(name = "prev_hash")
    val prevHash: String,

    /**
     * Hash of this entry
     */
    @ColumnInfo(name = "entry_hash")
    val entryHash: String
)
