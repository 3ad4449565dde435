/*
 * Records camera audit entries ordered by timestamp. insert adds a row and returns its row ID, and
 * walk reads entries from a start time, oldest first. latest and latestEntryHash read the newest
 * row, and pruneBefore deletes older ones.
 */
package ng.mimu.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import ng.mimu.core.database.entities.CameraAuditEntry

@Dao
interface CameraAuditDao {
    @Insert
    suspend fun insert(entry: CameraAuditEntry): Long

    /**
     * fromTime is inclusive.
     */
    @Query("SELECT * FROM camera_audit WHERE timestamp >= :fromTime ORDER BY timestamp ASC")
    suspend fun walk(fromTime: Long): List<CameraAuditEntry>

    @Query("SELECT * FROM camera_audit ORDER BY timestamp DESC LIMIT 1")
    suspend fun latest(): CameraAuditEntry?

    @Query("SELECT entry_hash FROM camera_audit ORDER BY timestamp DESC LIMIT 1")
    suspend fun latestEntryHash(): String?

    @Query("DELETE FROM camera_audit WHERE timestamp < :timestamp")
    suspend fun pruneBefore(timestamp: Long): Int

    @Query("SELECT COUNT(*) FROM camera_audit")
    suspend fun count(): Long
}
