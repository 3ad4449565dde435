/*
 * Records sync attempts in sync_logs and answers questions about them: recent or failed attempts,
 * the last success for a type, success rates, durations, error frequencies and plays synced.
 * insert writes a log and update rewrites it by primary key. The other queries filter by a since
 * timestamp or a limit. getFailedLogs returns the oldest rows first, while the other list queries
 * return the newest first.
 */
package ng.mimu.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

import ng.mimu.core.database.entities.SyncLog

/**
 * Sync Log DAO
 */
@Dao
interface SyncLogDao {
    
    /**
     * Insert sync log entry
     */
    @Insert
    suspend fun insert(log: SyncLog)
    
    /**
     * Update sync log (e.g., when completed)
     */
    @Update
    suspend fun update(log: SyncLog)
    
    /**
     * Get recent sync logs
     */
    @Query("SELECT * FROM sync_logs WHERE startedAt > :since ORDER BY startedAt DESC LIMIT :limit")
    suspend fun getRecentLogs(since: Long, limit: Int): List<SyncLog>
    
    /**
     * Get logs by sync type
     */
    @Query("SELECT * FROM sync_logs WHERE syncType = :syncType AND startedAt > :since ORDER BY startedAt DESC LIMIT :limit")
    suspend fun getLogsByType(syncType: String, since: Long = System.currentTimeMillis() - 86_400_000, limit: Int = 100): List<SyncLog>
    
    /**
     * Get last successful sync
     */
    @Query("SELECT * FROM sync_logs WHERE syncType = :syncType AND success = 1 ORDER BY completedAt DESC LIMIT 1")
    suspend fun getLastSuccessfulSync(syncType: String): SyncLog?
    
    /**
     * Get failed syncs
     */
    @Query("SELECT * FROM sync_logs WHERE success = 0 AND startedAt > :since ORDER BY startedAt ASC LIMIT :limit")
    suspend fun getFailedLogs(since: Long, limit: Int): List<SyncLog>
    
    /**
     * Count successes vs failures
     */
    @Query("""
        SELECT 
            COUNT(*) as total,
            SUM(CASE WHEN success = 1 THEN 1 ELSE 0 END) as success_count
        FROM sync_logs 
        WHERE sync_type IN (:syncTypes) AND startedAt > :since
    """)
    /**
     * Returns one row, and IN expands syncTypes into one placeholder per element. The rate is
     * success_count / total, so 8 of 10 gives 0.8. total is 0 when nothing matches, so callers
     * must check it before dividing.
     */
    suspend fun getSuccessRateStats(syncTypes: List<String>, since: Long): SuccessRateStats?
    
    data class SuccessRateStats(
        val total: Int,
        val success_count: Int
    )
    
    /**
     * Get average duration by type
     */
    @Query("""
        SELECT AVG(duration_ms) 
        FROM sync_logs 
        WHERE success = 1 AND sync_type = :syncType AND started_at > :since
    """)
    /**
     * Averages only successful attempts of the type; the result is null when none match.
     */
    suspend fun getAverageDuration(syncType: String, since: Long): Double?

    @Query("SELECT COUNT(*) FROM sync_logs WHERE status = :status")
    suspend fun countByStatus(status: String): Int
    
    /**
     * Delete old logs
     */
    @Query("DELETE FROM sync_logs WHERE startedAt < :before")
    suspend fun deleteOldLogs(before: Long)

    /**
     * Deletes every log whatever its age, unlike deleteOldLogs.
     */
    @Query("DELETE FROM sync_logs")
    suspend fun deleteAll()
    
    /**
     * Get network quality indicators
     */
    @Query("""
        SELECT * 
        FROM sync_logs 
        ORDER BY started_at DESC
        LIMIT :limit
    """)
    /**
     * Newest attempts come first, successes and failures alike, with at most limit rows.
     */
    suspend fun getLogsForNetworkQuality(limit: Int): List<SyncLog>
    
    /**
     * Observe recent logs
     */
    @Query("SELECT * FROM sync_logs ORDER BY startedAt DESC LIMIT :limit")
    fun observeRecentLogs(limit: Int): Flow<List<SyncLog>>
    
    /**
     * Get sync stats by type
     */
    @Query("""
        SELECT 
            sync_type,
            COUNT(*) as total,
            SUM(CASE WHEN success = 1 THEN 1 ELSE 0 END) as success,
            SUM(CASE WHEN success = 0 THEN 1 ELSE 0 END) as failed,
            AVG(CASE WHEN success = 1 THEN duration_ms ELSE NULL END) as avg_duration
        FROM sync_logs
        WHERE started_at > :since
        GROUP BY sync_type
    """)
    /**
     * Returns one row per sync_type, and avg_duration averages successful attempts only. A type
     * with successes of 100, 200 and 300 ms plus one failure gives total 4, success 3, failed 1
     * and avg_duration 200. A type with only failures gets a null avg_duration.
     */
    suspend fun getStatsByType(since: Long): List<SyncTypeStats>?
    
    data class SyncTypeStats(
        val sync_type: String,
        val total: Int,
        val success: Int,
        val failed: Int,
        val avg_duration: Double?
    )
    
    /**
     * Get top errors
     */
    @Query("""
        SELECT 
            error_code,
            COUNT(*) as count
        FROM sync_logs
        WHERE success = 0 AND started_at > :since
        GROUP BY error_code
        ORDER BY count DESC
        LIMIT 5
    """)
    /**
     * Returns at most five error codes from failed attempts, most frequent first.
     */
    suspend fun getTopErrors(since: Long): List<ErrorCount>?
    
    data class ErrorCount(
        val error_code: String,
        val count: Int
    )
    
    /**
     * Get total synced plays
     */
    @Query("SELECT SUM(plays_synced) FROM sync_logs WHERE success = 1 AND started_at > :since")
    suspend fun getTotalSyncedPlays(since: Long): Int?
}
