/*
 * Tracks cached creatives in the creative_cache table through download, verification and eviction.
 * Rows are added by insert or insertAll, and getDownloadQueue chooses queued rows to fetch.
 * Progress and status updates record how each download goes. markAccessed, protectUntil and
 * unprotect set the columns that getEvictionCandidates sorts on.
 */
package ng.mimu.core.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

import ng.mimu.core.database.entities.CreativeCache

/**
 * Creative Cache DAO
 */
@Dao
interface CreativeCacheDao {
    
    @Query("SELECT * FROM creative_cache WHERE id = :id")
    suspend fun getById(id: String): CreativeCache?
    
    @Query("SELECT * FROM creative_cache WHERE id = :id")
    fun observeCreative(id: String): Flow<CreativeCache?>
    
    @Query("SELECT * FROM creative_cache WHERE verification_status = 'verified' ORDER BY last_accessed_at ASC")
    suspend fun getVerifiedCreatives(): List<CreativeCache>
    
    @Query("SELECT * FROM creative_cache WHERE campaign_id = :campaignId")
    suspend fun getByCampaign(campaignId: String): List<CreativeCache>
    
    @Query("SELECT * FROM creative_cache WHERE download_status = :status")
    suspend fun getCreativesByStatus(status: String): List<CreativeCache>
    
    @Query("SELECT * FROM creative_cache ORDER BY priority DESC, last_accessed_at ASC")
    suspend fun getAll(): List<CreativeCache>
    
    /**
     * Only queued rows whose validity window contains now are eligible. They are put in buckets by
     * when that window ends, taking 86400000 ms as one day. With now = 0, a row ending at 3600000
     * falls in bucket 1, one ending at 100000000 in bucket 2, and one ending at 200000000 in
     * bucket 3. Within a bucket, higher priority wins, then older created_at, and at most limit
     * rows come back.
     */
    @Query("""
        SELECT * FROM creative_cache 
        WHERE download_status = 'queued'
        AND valid_from <= :now AND valid_to >= :now
        ORDER BY 
            CASE 
                WHEN valid_from <= :now AND valid_to < :now + 86400000 THEN 1  -- Play today
                WHEN valid_from <= :now + 86400000 AND valid_to < :now + 172800000 THEN 2  -- Tomorrow
                ELSE 3
            END,
            priority DESC,
            created_at ASC
        LIMIT :limit
    """)
    suspend fun getDownloadQueue(now: Long, limit: Long): List<CreativeCache>
    
    /**
     * REPLACE deletes a row with the same key and inserts the new one, so the stored status,
     * progress and counters are overwritten by the values in the passed object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(creative: CreativeCache)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(creatives: List<CreativeCache>)
    
    @Update
    suspend fun update(creative: CreativeCache)
    
    @Delete
    suspend fun delete(creative: CreativeCache)
    
    @Query("DELETE FROM creative_cache WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)
    
    @Query("UPDATE creative_cache SET verification_status = 'verified' WHERE id = :id")
    suspend fun markVerified(id: String)

    @Query("UPDATE creative_cache SET download_progress = :bytes WHERE id = :id")
    suspend fun updateDownloadProgress(id: String, bytes: Long)

    @Query("UPDATE creative_cache SET download_progress = :bytes, download_progress_percent = :percent WHERE id = :id")
    suspend fun updateProgress(id: String, bytes: Long, percent: Int)

    /**
     * completedAt and error default to null, so a call that leaves them out writes NULL into both
     * columns rather than keeping earlier values.
     */
    @Query("UPDATE creative_cache SET download_status = :status, download_completed_at = :completedAt, last_error = :error WHERE id = :id")
    suspend fun updateDownloadStatus(id: String, status: String, completedAt: Long? = null, error: String? = null)
    
    /**
     * Unlike updateDownloadStatus, this leaves download_completed_at unchanged.
     */
    @Query("UPDATE creative_cache SET download_status = 'failed', last_error = :error WHERE id = :id")
    suspend fun markFailed(id: String, error: String)
    
    @Query("UPDATE creative_cache SET play_count = play_count + 1, last_accessed_at = :now WHERE id = :id")
    suspend fun markAccessed(id: String, now: Long)
    
    /**
     * Score 0 is the lowest, so once protected_until has passed, the row sorts first among
     * eviction candidates. unprotect sets 100 instead, which puts the row behind any lower-scored
     * ones.
     */
    @Query("UPDATE creative_cache SET protected_until = :until, eviction_score = 0 WHERE id = :id")
    suspend fun protectUntil(id: String, until: Long)
    
    @Query("UPDATE creative_cache SET protected_until = NULL, eviction_score = 100 WHERE id = :id")
    suspend fun unprotect(id: String)
    
    /**
     * Get total cache size
     */
    @Query("SELECT SUM(file_size) FROM creative_cache")
    suspend fun getTotalCacheSize(): Long
    
    /**
     * Get cache stats
     */
    @Query("""
        SELECT 
            COUNT(*) as total,
            SUM(CASE WHEN download_status = 'completed' THEN 1 ELSE 0 END) as verified,
            SUM(CASE WHEN download_status = 'downloading' THEN 1 ELSE 0 END) as downloading,
            SUM(CASE WHEN download_status = 'queued' THEN 1 ELSE 0 END) as pending,
            SUM(CASE WHEN download_status = 'failed' THEN 1 ELSE 0 END) as failed,
            SUM(file_size) as total_bytes
        FROM creative_cache
    """)
    /**
     * An aggregate without GROUP BY yields one row, and Room maps each column alias onto the
     * CacheStats parameter of the same name, so aliases and property names must change together.
     * The verified column counts rows whose download_status is completed.
     */
    suspend fun getStats(): CacheStats?
    
    @Query("SELECT COUNT(*) FROM creative_cache WHERE download_status = :status")
    suspend fun countByStatus(status: String): Int
    
    @Query("SELECT COUNT(*) FROM creative_cache")
    suspend fun countTotal(): Int
    
    /**
     * Get eviction candidates (lowest scores, not protected)
     */
    @Query("""
        SELECT * FROM creative_cache 
        WHERE (protected_until IS NULL OR protected_until < :now)
        ORDER BY eviction_score ASC, play_count ASC, last_accessed_at ASC
    """)
    /**
     * Rows still protected (protected_until at or after now) are left out. The rest are ordered
     * lowest score first, then fewest plays, then least recently accessed.
     */
    suspend fun getEvictionCandidates(now: Long): List<CreativeCache>
    
    @Query("DELETE FROM creative_cache")
    suspend fun deleteAll()
    
    /**
     * Cache Stats Data Class
     */
    data class CacheStats(
        val total: Int,
        val verified: Int,
        val downloading: Int,
        val pending: Int,
        val failed: Int,
        val total_bytes: Long
    )
}
