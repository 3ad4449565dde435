package ng.mimu.core.storage

import java.io.File
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.entities.CreativeCache
import ng.mimu.core.storage.models.EvictionCandidate
import timber.log.Timber

/**
 * LRU (Least Recently Used) eviction policy for cache management.
 */
class LRUEvictionPolicy(
    private val database: MimuDatabase,
    private val storageDir: File,
    private val maxCacheSizeBytes: Long = 4_000_000_000L, // 4GB default
    private val minFreeSpaceBytes: Long = 400_000_000L     // 400MB minimum
) {

    /**
     * Get ordered list of creatives to evict based on LRU policy.
     *
     * @param targetSize Target cache size in bytes
     * @return List of eviction candidates (ordered by LRU)
     */
    suspend fun getEvictionCandidates(targetSize: Long): List<EvictionCandidate> {
        val now = System.currentTimeMillis()

        // Get all verified creatives
        val allCreatives = database.creativeCacheDao().getVerifiedCreatives()
        val totalSize = allCreatives.sumOf { it.sizeBytes }

        // Check actual free disk space
        val freeSpace = storageDir.freeSpace

        // Calculate bytes to free
        val bytesNeededForFreeSpace = if (freeSpace < minFreeSpaceBytes) {
            (minFreeSpaceBytes - freeSpace) + 200_000_000L // Add 200MB buffer
        } else 0L

        // This compares against the caller's targetSize, not maxCacheSizeBytes.
        val bytesNeededForCacheLimit = if (totalSize > targetSize) {
            totalSize - targetSize
        } else 0L

        // The larger shortfall wins. For example, 300MB free with the 400MB minimum needs 100MB
        // plus the 200MB buffer, 300MB in all; a cache 100MB over target needs only 100MB, so
        // 300MB is freed.
        val bytesToFree = maxOf(bytesNeededForFreeSpace, bytesNeededForCacheLimit)

        // When nothing is needed, the schedule query is skipped.
        if (bytesToFree <= 0) {
            Timber.d("No eviction needed: cacheSize=${totalSize / 1_000_000}MB, freeSpace=${freeSpace / 1_000_000}MB")
            return emptyList()
        }

        // Get creatives scheduled for 3 days
        val protectedIds = database.scheduledPlayDao().getScheduledCreativeIds(
            now,
            now + (3L * 24 * 60 * 60 * 1000L) // 3 days
        ).toSet()

        // Filter out protected creatives and calculate LRU scores
        val candidates = allCreatives
            .filter { creative ->
                // Exclude if scheduled within 3 days
                !protectedIds.contains(creative.creativeId) &&
                // Exclude if explicitly protected
                creative.protectedUntil.let { it == null || it <= now }
            }
            .map { creative ->
                EvictionCandidate(
                    creativeId = creative.creativeId,
                    filePath = creative.filePath,
                    sizeBytes = creative.sizeBytes,
                    lruScore = calculateLruScore(creative, now)
                )
            }
            .sorted()

        // Select creatives until we free enough space
        var freedBytes = 0L
        val toEvict = mutableListOf<EvictionCandidate>()

        // Candidates are taken in sorted order until the freed bytes reach the goal, so the last
        // pick may overshoot. If protected creatives hold too much, the list frees less than
        // bytesToFree.
        for (candidate in candidates) {
            if (freedBytes >= bytesToFree) break
            toEvict.add(candidate)
            freedBytes += candidate.sizeBytes
        }

        Timber.d("Eviction: ${toEvict.size} creatives, ${freedBytes / 1_000_000}MB to free " +
                "(freeSpace=${freeSpace / 1_000_000}MB, cacheSize=${totalSize / 1_000_000}MB)")

        return toEvict
    }

    /**
     * Calculate LRU score for a creative.
     *
     * Lower score = evict first (oldest access, lowest frequency)
     * Higher score = keep longer (recent access, high frequency)
     */
    private fun calculateLruScore(
        creative: ng.mimu.core.database.entities.CreativeCache,
        now: Long
    ): Double {
        // Recency score: decays with hours since last access
        val hoursSinceAccess = (now - creative.lastAccessedAt).toDouble() / 3600000.0
        // Recency is 1.0 just after an access, 0.5 after one hour and about 0.04 after a day.
        // Example: one hour ago, 4 accesses and 50MB (penalty capped at 0.8) gives 0.5 × 4 × 0.8 =
        // 1.6. Any file of 20MB or more gets the 0.8 floor.
        val recencyScore = 1.0 / (1.0 + hoursSinceAccess)

        // Frequency score: access count, at least 1
        val frequencyScore = creative.accessCount.toDouble().coerceAtLeast(1.0)

        // Size penalty: larger files have slightly lower priority (0.8 to 1.0)
        val sizePenalty = 1.0 - (creative.sizeBytes / 1_000_000.0 / 100.0).coerceIn(0.0, 0.2)

        // Combined score
        return recencyScore * frequencyScore * sizePenalty
    }

    /**
     * Check if eviction is needed based on current cache state.
     *
     * @return true if cache size exceeds limits or disk space is low
     */
    suspend fun isEvictionNeeded(): Boolean {
        // Check disk space first
        if (storageDir.freeSpace < minFreeSpaceBytes) {
            // Low disk space alone is enough, so the database query is skipped.
            return true
        }

        // Check cache size
        val totalCacheSize = database.creativeCacheDao().getTotalCacheSize()
        // This uses maxCacheSizeBytes, while getEvictionCandidates uses the caller's targetSize.
        return totalCacheSize > maxCacheSizeBytes
    }
}
