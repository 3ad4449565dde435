/*
 * Builds entity rows for the database tests with every column fixed except the parameters, so each
 * test states only the values it checks. Ids also seed dependent fields. playRow derives the
 * idempotency key from the id, which keeps distinct ids clear of the unique index on
 * idempotency_key. scheduledRow and creativeRow derive file paths from creative ids.
 */
package ng.mimu.core.database

import ng.mimu.core.database.entities.CreativeCache
import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.database.entities.ScheduledPlay

/** Rows as the sync workers and the play recorder write them, with only the tested fields varied. */

fun playRow(id: String, syncStatus: String = PlayQueue.STATUS_PENDING, cvAvailable: Boolean = false, syncedAt: Long? = null) =
    PlayQueue(
        id = id, idempotencyKey = "key-$id", screenId = "screen-1", campaignId = "camp-1", creativeId = "c1",
        advertiserId = "adv-1", playedAt = 1_000L, playDurationMs = 15_000L, expectedRevenueKobo = 15_000L,
        category = "retail", playSource = PlayQueue.SOURCE_SCHEDULE, decisionToken = null, scheduledPlayId = null,
        cvAvailable = cvAvailable, rawUniquePersonCount = if (cvAvailable) 3 else 0, playerState = "SYNCED",
        networkQuality = null, syncStatus = syncStatus, queuedAt = 1_000L, syncedAt = syncedAt
    )

/**
 * syncedAt copies scheduledAt. durationSeconds defaults to 30 but can be null, matching the
 * nullable duration_seconds column.
 */
fun scheduledRow(id: String, creativeId: String, scheduledAt: Long, durationSeconds: Int? = 30) =
    ScheduledPlay(
        id = id, screenId = "screen-1", campaignId = "camp-1", creativeId = creativeId, advertiserId = "adv-1",
        creativePath = "/creatives/$creativeId.mp4", scheduledAt = scheduledAt, format = "video",
        durationSeconds = durationSeconds, expectedRevenueKobo = 15_000L, category = "retail", decisionToken = null,
        syncedAt = scheduledAt
    )

/**
 * The defaults describe a pending download that was never accessed and has no protection window.
 * Tests pass protectedUntil to place a creative in the download queue.
 */
fun creativeRow(
    id: String, filePath: String, remoteUrl: String = "", sha256: String = "", sizeBytes: Long = 0L,
    status: String = CreativeCache.STATUS_PENDING, lastAccessedAt: Long = 0L, accessCount: Int = 0,
    protectedUntil: Long? = null
) = CreativeCache(
    creativeId = id, campaignId = "camp-1", advertiserId = "adv-1", filePath = filePath, remoteUrl = remoteUrl,
    format = "video", durationSeconds = 15, sizeBytes = sizeBytes, sha256 = sha256, downloadStatus = status,
    cachedAt = 0L, lastAccessedAt = lastAccessedAt, accessCount = accessCount, protectedUntil = protectedUntil,
    syncedAt = 0L
)
