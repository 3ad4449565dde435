package ng.mimu.core.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

import ng.mimu.core.database.entities.ScheduledPlay

/**
 * Scheduled Play DAO
 */
@Dao
interface ScheduledPlayDao {
    
    /**
     * Insert scheduled play
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(play: ScheduledPlay)
    
    /**
     * Insert multiple scheduled plays
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(plays: List<ScheduledPlay>)
    
    /**
     * Update scheduled play
     */
    @Update
    suspend fun update(play: ScheduledPlay)
    
    /**
     * Delete scheduled play
     */
    @Delete
    suspend fun delete(play: ScheduledPlay)
    
    /**
     * Get next play
     */
    @Query("""
        SELECT * FROM scheduled_plays 
        WHERE status = 'scheduled'
        AND scheduledStartTime >= :currentTime
        ORDER BY scheduledStartTime ASC
        LIMIT 1
    """)
    /**
     * Plays whose start has already passed are skipped even if still scheduled. Null when nothing
     * lies ahead.
     */
    suspend fun getNextPlay(currentTime: Long): ScheduledPlay?
    
    /**
     * Mark play as completed
     */
    @Query("""
        UPDATE scheduled_plays 
        SET status = 'completed', 
            completedAt = :completedAt,
            updatedAt = :completedAt
        WHERE id = :id
    """)
    /**
     * completedAt is the value that deleteOldCompletedPlays and getPlaysByCreative filter on.
     */
    suspend fun markCompleted(id: String, completedAt: Long)
    
    /**
     * Count plays by status
     */
    @Query("SELECT COUNT(*) FROM scheduled_plays WHERE status = 'scheduled'")
    suspend fun countScheduledPlays(): Int
    
    @Query("SELECT COUNT(*) FROM scheduled_plays WHERE status = 'completed'")
    suspend fun countCompletedPlays(): Int
    
    /**
     * Get plays for campaign
     */
    @Query("SELECT * FROM scheduled_plays WHERE campaignId = :campaignId ORDER BY scheduledStartTime DESC")
    suspend fun getPlaysByCampaign(campaignId: String): List<ScheduledPlay>
    
    /**
     * Delete old completed plays
     */
    @Query("DELETE FROM scheduled_plays WHERE status = 'completed' AND completedAt < :olderThan")
    suspend fun deleteOldCompletedPlays(olderThan: Long): Int
    
    /**
     * Delete stale pending plays (scheduled in the past that were never played)
     */
    @Query("DELETE FROM scheduled_plays WHERE scheduledStartTime < :olderThan AND status = 'scheduled'")
    suspend fun deleteStalePendingPlays(olderThan: Long): Int
    
    /**
     * Delete all plays for a campaign by campaign ID
     */
    @Query("DELETE FROM scheduled_plays WHERE campaignId = :campaignId")
    suspend fun deletePlaysByCampaign(campaignId: String): Int
    
    /**
     * Get count of plays scheduled in the past
     */
    @Query("SELECT COUNT(*) FROM scheduled_plays WHERE scheduledStartTime < :now AND status = 'scheduled'")
    suspend fun countOverduePlays(now: Long): Int
    
    /**
     * Get earliest scheduled play time
     */
    @Query("SELECT MIN(scheduledStartTime) FROM scheduled_plays WHERE status = 'scheduled'")
    suspend fun getEarliestScheduledTime(): Long?
    
    /**
     * Get latest scheduled play time
     */
    @Query("SELECT MAX(scheduledStartTime) FROM scheduled_plays WHERE status = 'scheduled'")
    suspend fun getLatestScheduledTime(): Long?
    
    /**
     * Observe upcoming plays (reactive)
     */
    @Query("""
        SELECT * FROM scheduled_plays 
        WHERE status = 'scheduled'
        AND scheduledStartTime >= :fromTime
        ORDER BY scheduledStartTime ASC
        LIMIT 10
    """)
    /**
     * Capped at the next 10 scheduled plays. Room re-emits whenever scheduled_plays changes, while
     * fromTime stays fixed for the subscription.
     */
    fun observeUpcomingPlays(fromTime: Long): Flow<List<ScheduledPlay>>

    @Query("""
        SELECT * FROM scheduled_plays
        WHERE scheduledStartTime >= :fromTime
        AND scheduledStartTime <= :toTime
        AND creativeId IS NOT NULL
        ORDER BY scheduledStartTime ASC
    """)
    /**
     * The defaults are evaluated at each call, covering now through now + 86,400,000 ms (24 h)
     * with both ends inclusive. Unlike observeUpcomingPlays, rows of every status are returned,
     * but only those that have a creative.
     */
    suspend fun getUpcomingPlays(fromTime: Long = System.currentTimeMillis(), toTime: Long = System.currentTimeMillis() + 86_400_000): List<ScheduledPlay>    /**
     * Delete all scheduled plays
     */
    @Query("DELETE FROM scheduled_plays")
    suspend fun deleteAll()
    
    /**
     * Get scheduled creative IDs
     * Returns distinct creative IDs for plays scheduled in the specified time range
     */
    @Query("""
        SELECT DISTINCT creativeId 
        FROM scheduled_plays 
        WHERE status = 'scheduled' 
        AND scheduledStartTime <= :to 
        AND scheduledEndTime >= :from 
        AND creativeId IS NOT NULL
    """)
    /**
     * A play matches when its window overlaps [from, to], meaning it starts by to and ends at or
     * after from. With from = 1000 and to = 2000, a play from 500 to 1500 is included and one from
     * 2500 to 3000 is not. DISTINCT yields each creative id once.
     */
    suspend fun getScheduledCreativeIds(from: Long, to: Long): List<String>
    
    /**
     * Get plays for a creative in a time range
     */
    @Query("""
        SELECT * FROM scheduled_plays
        WHERE status = 'completed'
        AND creativeId = :creativeId
        AND completedAt BETWEEN :from AND :to
        ORDER BY completedAt ASC
    """)
    /**
     * Filters on completedAt rather than scheduled time, inclusive at both ends via BETWEEN.
     */
    suspend fun getPlaysByCreative(
        creativeId: String,
        from: Long,
        to: Long
    ): List<ScheduledPlay>
}
