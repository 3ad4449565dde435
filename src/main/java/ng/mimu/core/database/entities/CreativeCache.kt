package ng.mimu.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.File

/**
 * Local cache of ad creatives downloaded to device.
 * Uses LRU eviction — frequently-shown creatives stay on device.
 *
 * PIPELINE:
 *   pending → downloading → completed → verified
 *                  ↘ failed
 */
@Entity(tableName = "creative_cache")
data class CreativeCache(
    @PrimaryKey val creativeId: String,
    /** Campaign this creative belongs to */
    val campaignId: String,
    /** Advertiser who created this campaign */
    val advertiserId: String,

    // ─── FILE STORAGE ─────────────────────────────────────────────────
    /** Local file path */
    val filePath: String,
    /** Remote URL for download */
    val remoteUrl: String,

    // ─── METADATA ─────────────────────────────────────────────────────
    /** Creative format */
    val format: String,
    /** Duration for video/timed formats (seconds), null for static */
    val durationSeconds: Int?,
    /** File size in bytes */
    val sizeBytes: Long,

    // ─── INTEGRITY VERIFICATION ───────────────────────────────────────
    /** SHA-256 hash of the downloaded file */
    val sha256: String,

    // ─── DOWNLOAD STATUS ──────────────────────────────────────────────
    /** Status: pending, downloading, completed, verified, failed */
    val downloadStatus: String,
    /** Download progress percentage (0-100) */
    val downloadProgress: Int = 0,
    /** Bytes downloaded so far */
    val downloadedBytes: Long = 0,
    /** When download started (null until started) */
    val downloadStartedAt: Long? = null,
    /** When download completed (null until complete) */
    val downloadCompletedAt: Long? = null,
    /** Download retry count */
    val downloadRetries: Int = 0,
    /** Last download error message */
    val downloadError: String? = null,

    // ─── CACHE LIFECYCLE ──────────────────────────────────────────────
    /** When this was cached */
    val cachedAt: Long,
    /** When this was last used for playback */
    val lastAccessedAt: Long,
    /** Number of times this creative has been played */
    val accessCount: Int = 0,
    /** If non-null, this creative is protected from eviction until this time */
    val protectedUntil: Long? = null,

    // ─── METADATA ─────────────────────────────────────────────────────
    /** Last sync timestamp */
    val syncedAt: Long,
    /** Affinity score for this device */
    val affinityScore: Float = 0.6f
) {
    companion object {
        const val STATUS_PENDING = "pending"
        const val STATUS_DOWNLOADING = "downloading"
        const val STATUS_COMPLETED = "completed"
        const val STATUS_VERIFIED = "verified"
        const val STATUS_FAILED = "failed"
    }

    /**
     * The file on disk is checked on every read, so a verified entry whose file is missing or
     * whose length differs from sizeBytes is not ready.
     */
    val isReady: Boolean
        get() = downloadStatus == STATUS_VERIFIED && File(filePath).exists() && File(filePath).length() == sizeBytes

    val isDownloading: Boolean
        get() = downloadStatus == STATUS_DOWNLOADING

    val isFailed: Boolean
        get() = downloadStatus == STATUS_FAILED

    /**
     * Can this be evicted? (not protected)
     */
    fun canEvict(): Boolean {
        val now = System.currentTimeMillis()
        // Protection still holds at protectedUntil itself; only a strictly earlier time allows
        // eviction.
        return protectedUntil == null || protectedUntil < now
    }

    /**
     * Compute LRU score (lower = better for eviction).
     * Factors: age, access frequency, file size.
     */
    fun lruScore(): Double {
        val now = System.currentTimeMillis()
        val age = now - lastAccessedAt
        // Older = lower score (evict sooner)
        // Fewer accesses = lower score (evict sooner)
        // Larger files = lower score (evict sooner), penalty capped at 20%
        val ageScore = 1.0 / (1.0 + age.toDouble() / (1000 * 60 * 60 * 24)) // Per day
        // An accessCount of 0 makes the whole score 0, so never-played creatives rank first for
        // eviction, whatever their age or size.
        val accessScore = accessCount.toDouble()
        // The cap is reached at 20 MB: 10 MB gives 1.0 - 0.1 = 0.9, while 50 MB or more gives 0.8.
        val sizePenalty = 1.0 - (sizeBytes / 100_000_000.0).coerceIn(0.0, 0.2)
        return ageScore * accessScore * sizePenalty
    }

    /**
     * Mark as accessed (update lastAccessedAt, increment accessCount).
     */
    fun markAccessed(): CreativeCache {
        // Returns a new instance and leaves this one unchanged, so the caller must store the
        // result.
        return copy(
            lastAccessedAt = System.currentTimeMillis(),
            accessCount = accessCount + 1
        )
    }

    /**
     * Protect from eviction until the given time.
     */
    fun protectUntil(until: Long): CreativeCache {
        return copy(protectedUntil = until)
    }

    /**
     * Update download progress.
     */
    fun updateProgress(bytes: Long, progress: Int): CreativeCache {
        // Reaching 100 sets completed, not verified, so markVerified must still follow. Any lower
        // progress sets downloading, even from failed.
        return copy(
            downloadStatus = if (progress >= 100) STATUS_COMPLETED else STATUS_DOWNLOADING,
            downloadProgress = progress,
            downloadedBytes = bytes
        )
    }

    /**
     * Mark download as failed.
     */
    fun markFailed(error: String): CreativeCache {
        // Progress and downloaded bytes keep their current values.
        return copy(
            downloadStatus = STATUS_FAILED,
            downloadRetries = downloadRetries + 1,
            downloadError = error
        )
    }

    /**
     * Mark download as verified (integrity checks passed).
     */
    fun markVerified(): CreativeCache {
        return copy(downloadStatus = STATUS_VERIFIED)
    }
}
