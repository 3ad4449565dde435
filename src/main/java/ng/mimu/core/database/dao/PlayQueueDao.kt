/*
 * Persists play records in play_queue and tracks their upload state in a string status column.
 * getPendingPlays hands out pending rows in sequence_number order. markSyncing, markSynced,
 * incrementRetries and markDeadLetter move a row between states, and resetToPending puts it back
 * to pending. Counts and getStats summarise the queue, getByIdempotencyKey finds a play already
 * recorded, and deleteSyncedPlays removes only synced rows.
 */
package ng.mimu.core.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

import ng.mimu.core.database.entities.PlayQueue

/**
 * Play Queue DAO
 */
@Dao
interface PlayQueueDao {
    
    @Query("SELECT * FROM play_queue WHERE id = :id")
    suspend fun getById(id: String): PlayQueue?
    
    @Query("SELECT * FROM play_queue WHERE idempotency_key = :key")
    suspend fun getByIdempotencyKey(key: String): PlayQueue?
    
    @Query("SELECT * FROM play_queue WHERE status = 'pending' ORDER BY sequence_number ASC LIMIT :limit")
    suspend fun getPendingPlays(limit: Int): List<PlayQueue>
    
    /**
     * Newest dead letters come first by createdAt, unlike pending rows, which follow
     * sequence_number.
     */
    @Query("SELECT * FROM play_queue WHERE status = 'dead_letter' ORDER BY createdAt DESC LIMIT :limit")
    suspend fun getDeadLetterPlays(limit: Int): List<PlayQueue>
    
    @Query("SELECT * FROM play_queue WHERE campaignId = :campaignId ORDER BY scheduledStartTime ASC")
    suspend fun getPlaysByCampaign(campaignId: String): List<PlayQueue>
    
    /**
     * Both time bounds are inclusive.
     */
    @Query("SELECT * FROM play_queue WHERE screenId = :screenId AND scheduledStartTime >= :from AND scheduledStartTime <= :to")
    suspend fun getPlaysByScreen(screenId: String, from: Long, to: Long): List<PlayQueue>
    
    /**
     * REPLACE deletes any row with the same key and inserts this one; the returned Long is the new
     * row ID.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(play: PlayQueue): Long
    
    /**
     * IGNORE skips rows whose key already exists, so inserting a batch again keeps the stored
     * state of plays already queued.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(plays: List<PlayQueue>)
    
    @Update
    suspend fun update(play: PlayQueue)
    
    @Delete
    suspend fun delete(play: PlayQueue)
    
    @Query("UPDATE play_queue SET status = 'synced', syncedAt = :syncedAt, serverId = :serverId WHERE id = :id")
    suspend fun markSynced(id: String, syncedAt: Long, agentPlayId: String)
    
    @Query("UPDATE play_queue SET status = 'syncing', lastSyncAttempt = :timestamp WHERE id = :id")
    suspend fun markSyncing(id: String, timestamp: Long)
    
    @Query("UPDATE play_queue SET status = 'dead_letter', lastError = :error, lastSyncAttempt = :timestamp WHERE id = :id")
    suspend fun markDeadLetter(id: String, error: String, attemptedAt: Long)
    
    /**
     * Clears lastError and lastSyncAttempt but keeps syncAttempts as it is.
     */
    @Query("UPDATE play_queue SET status = 'pending', lastError = NULL, lastSyncAttempt = NULL WHERE id = :id")
    suspend fun resetToPending(id: String)
    
    /**
     * Only pending rows with no sequence_end change. They leave pending, so getPendingPlays no
     * longer returns them. The result is the number of rows updated.
     */
    @Query("UPDATE play_queue SET status = 'power_cut', lastError = 'Power cut during play' WHERE status = 'pending' AND sequence_end IS NULL")
    suspend fun markIncompleteAsPowerCut(): Int
    
    /**
     * Sets the row back to pending so getPendingPlays picks it up again, and adds one to
     * syncAttempts on each call, for example 2 becomes 3. A null error clears lastError.
     */
    @Query("UPDATE play_queue SET status = 'pending', lastSyncAttempt = :timestamp, lastError = :error, syncAttempts = syncAttempts + 1 WHERE id = :id")
    suspend fun incrementRetries(id: String, error: String?, attemptedAt: Long)
    
    @Query("SELECT COUNT(*) FROM play_queue WHERE status = :status")
    suspend fun countByStatus(status: String): Int
    
    @Query("SELECT COUNT(*) FROM play_queue WHERE status = 'pending'")
    suspend fun countPending(): Int
    
    @Query("SELECT COUNT(*) FROM play_queue WHERE status = 'dead_letter'")
    suspend fun countDeadLetter(): Int
    
    @Query("SELECT COUNT(*) FROM play_queue WHERE status = 'failed'")
    suspend fun countFailed(): Int
    
    @Query("SELECT COUNT(*) FROM play_queue WHERE status = 'synced'")
    suspend fun countSynced(): Int
    
    /**
     * MIN over no rows gives null, so the result is null when nothing is pending or dead-lettered.
     */
    @Query("SELECT MIN(createdAt) FROM play_queue WHERE status IN ('pending', 'dead_letter')")
    suspend fun getOldestPendingTime(): Long?
    
    /**
     * Get queue stats
     */
    @Query("""
        SELECT 
            COUNT(*) as total,
            SUM(CASE WHEN status = 'pending' THEN 1 ELSE 0 END) as pending,
            SUM(CASE WHEN status = 'syncing' THEN 1 ELSE 0 END) as syncing,
            SUM(CASE WHEN status = 'synced' THEN 1 ELSE 0 END) as synced,
            SUM(CASE WHEN status = 'failed' THEN 1 ELSE 0 END) as failed,
            SUM(CASE WHEN status = 'dead_letter' THEN 1 ELSE 0 END) as deadLetter,
            MIN(CASE WHEN status IN ('pending', 'dead_letter') THEN createdAt END) as oldest_pending
        FROM play_queue
    """)
    /**
     * Returns one row. The CASE gives NULL for other statuses, which MIN skips, so with a pending
     * row created at 500, a dead letter at 300 and a synced row at 100, oldest_pending is 300.
     */
    suspend fun getStats(): QueueStats?
    
    data class QueueStats(
        val total: Int,
        val pending: Int,
        val syncing: Int,
        val synced: Int,
        val failed: Int,
        val deadLetter: Int,
        val oldest_pending: Long?
    )
    
    /**
     * Get failed plays for retry
     */
    @Query("SELECT * FROM play_queue WHERE status = 'failed' AND created_at > :maxAge ORDER BY created_at ASC LIMIT :limit")
    suspend fun getRetryablePlays(limit: Int, maxAge: Long): List<PlayQueue>
    
    /**
     * Rows that are not yet synced are never removed here.
     */
    @Query("DELETE FROM play_queue WHERE status = 'synced' AND syncedAt < :olderThan")
    suspend fun deleteSyncedPlays(olderThan: Long)
    
    /**
     * Removes every row, unsynced ones included, unlike deleteSyncedPlays.
     */
    @Query("DELETE FROM play_queue")
    suspend fun deleteAll()
    
    /**
     * Observe pending plays count
     */
    @Query("SELECT COUNT(*) FROM play_queue WHERE status = 'pending'")
    fun observeQueueSize(): kotlinx.coroutines.flow.Flow<Int>
}
