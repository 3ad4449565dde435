/*
 * Pulls the next 72 hours of scheduled plays for the paired screen, stores them as ScheduledPlay
 * rows, and keeps the creative cache in step as a background job. doWork runs a fixed pipeline:
 * clear out a relocated creative tree, check the player state, fetch, store plays, upsert cache
 * rows through queueCreativeDownload, download the first few creatives right away, evict, clean
 * up, signal, log, and report to the state machine. Local file paths are built in two places from
 * the same storageDir and the same "creative_<id>.<ext>" pattern, so a play's creativePath points
 * at the file its cache row downloads. Only fetch errors and uncaught exceptions change the
 * returned Result; later best-effort steps log their failures and the run still succeeds.
 */
package ng.mimu.core.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.io.IOException
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.cleanup
import ng.mimu.core.database.entities.CreativeCache
import ng.mimu.core.database.entities.ScheduledPlay
import ng.mimu.core.statemachine.PlayerEvent
import ng.mimu.core.statemachine.PlayerState
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.storage.CreativeDownloader
import ng.mimu.core.storage.CreativeStorage
import ng.mimu.core.storage.LRUEvictionPolicy
import ng.mimu.core.storage.models.DownloadResult
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.api.HttpException
import ng.mimu.core.sync.api.models.PlayScheduleItem
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * WorkManager worker for downloading schedule from cloud.
 *
 * 1. Fetch the schedule
 * 2. Store in Room database
 * 3. Queue creative downloads
 * 4. Log payload (contents, sizes, timing)
 * 5. Report sync success to the state machine
 *
 * If network fails → return retry().
 * If HTTP 500 → return retry().
 * If HTTP 401/403 → return failure().
 */
class SyncDownWorker(
    context: Context,
    params: WorkerParameters,
    private val database: MimuDatabase,
    private val apiClient: ApiClient,
    private val stateMachine: StateMachine,
    private val syncLogger: SyncLogger,
    private val secretStore: PairingSecretStore,
    private val creativeDownloader: CreativeDownloader,
    private val lruEviction: LRUEvictionPolicy,
    private val blockSetSignal: BlockSetSignal
) : CoroutineWorker(context, params) {

    // Read from the pairing store on each access; fails when the device isn't paired.
    private val screenId: String
        get() = checkNotNull(secretStore.screenId()) { "SyncDownWorker started without a paired screenId" }

    /**
     * Resolved once when the worker is built. Every cover path and cache filePath below is derived
     * from it, and the relocation log line reports it.
     */
    private val storageDir = CreativeStorage.creativesDir(context)

    /**
     * Nothing here sends a second request, so a retry() rerun starts the whole pipeline again from
     * the relocation check.
     */
    override suspend fun doWork(): Result {
        val startTime = System.currentTimeMillis()
        Timber.i("SyncDownWorker starting")

        // The creative library was relocated, so the cached rows point at the
        // old tree. Delete the old files and clear the cache table, best-effort.
        CreativeStorage.consumeRelocation(applicationContext)?.let { oldDir ->
            runCatching {
                // Runs before the state check, so the old tree is cleared even when the sync
                // itself is skipped. If the directory delete throws, deleteAll is not reached
                // because both steps share one runCatching.
                oldDir.deleteRecursively()
                database.creativeCacheDao().deleteAll()
            }.onFailure { Timber.w(it, "Creative relocation cleanup failed") }
            // Logged whenever a relocation was consumed, whether or not the cleanup above failed.
            Timber.i("Creatives relocated to ${storageDir.absolutePath}; old cache cleared")
        }

        return try {
            // Check if sync is appropriate for current state
            val currentState = stateMachine.currentState()
            // A skipped sync returns success rather than retry, so WorkManager does not reschedule
            // it for BOOTSTRAPPING, OFFLINE or SAFE_MODE.
            if (!shouldSync(currentState)) {
                Timber.w("Sync down skipped: state=$currentState")
                Result.success()
            } else {
                // Get current timestamp and calculate 72-hour window
                val now = System.currentTimeMillis()
                // The window is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which is 72 hours. The
                // arithmetic is Int, and its result is added to the Long now.
                val endTime = now + 3 * 24 * 60 * 60 * 1000

                Timber.d("Fetching schedule: from=$now to=$endTime")

                // 1. Fetch the schedule
                val scheduleResponse = try {
                    // Reading screenId here can throw IllegalStateException when unpaired. Neither
                    // inner catch matches it, so the outer catch logs it as UNEXPECTED_ERROR and
                    // retries.
                    apiClient.getSchedule(
                        screenId = screenId,
                        from = now,
                        to = endTime
                    )
                } catch (e: HttpException) {
                    // Log failure
                    Timber.w(e, "HTTP error during sync down: ${e.code}")
                    // The failure is logged before the code is mapped, so every HTTP error leaves
                    // a sync-down record.
                    syncLogger.logSyncDown(
                        startTime = startTime,
                        endTime = System.currentTimeMillis(),
                        status = "failed",
                        playsReceived = null,
                        creativesQueued = null,
                        errorMessage = "HTTP ${e.code}: ${e.message}",
                        errorCode = "HTTP_${e.code}"
                    )

                    // Determine retry or failure based on HTTP code
                    return when (e.code) {
                        401, 403 -> Result.failure() // Unauthorized/Forbidden - don't retry
                        // Only these four codes retry. Any other code, for example 404 or 504,
                        // falls to the else branch and fails permanently.
                        500, 503, 502, 429 -> Result.retry() // Server error or rate limit - retry
                        else -> Result.failure() // Other client errors - don't retry
                    }
                } catch (e: IOException) {
                    // Network error - retry
                    Timber.w(e, "Network error during sync down")
                    syncLogger.logSyncDown(
                        startTime = startTime,
                        endTime = System.currentTimeMillis(),
                        status = "failed",
                        playsReceived = null,
                        creativesQueued = null,
                        errorMessage = "Network error: ${e.message}",
                        errorCode = "NETWORK_ERROR"
                    )
                    // An IOException from the fetch is treated as transient. It returns before any
                    // database write, so a failed fetch leaves stored plays untouched.
                    return Result.retry()
                }

                // Counts plays, not distinct creatives. This is also the count reported to the
                // state machine.
                val playCount = scheduleResponse.plays.size
                Timber.d("Received $playCount scheduled plays")

                // 2. Store in Room database
                for (playItem in scheduleResponse.plays) {
                    val creative = playItem.creative
                    // Carousel plays queue their frames (below); their local
                    // cover is the first frame.
                    val components = creative.components.orEmpty()
                    // A "carousel" with no components is handled like any other format: its path
                    // uses the creative id, and getFileExtension maps "carousel" to "dat".
                    val isCarousel = creative.format.equals("carousel", ignoreCase = true) &&
                        components.isNotEmpty()
                    // Carousel frame list with each frame's dwell time.
                    val componentsJson = if (isCarousel) {
                        // Each frame records id, format and dwell time in list order. The order
                        // matters because the first entry is also the play's cover.
                        JSONArray().apply {
                            components.forEach { c ->
                                put(
                                    JSONObject()
                                        .put("id", c.id)
                                        .put("format", c.format)
                                        .put("dwellSeconds", c.durationSeconds.toInt())
                                )
                            }
                        }.toString()
                    } else {
                        null
                    }
                    // The cover path must match what queueCreativeDownload writes as filePath for
                    // that frame. Both build "creative_<id>.<ext>" under storageDir with
                    // getFileExtension, e.g. a video frame "f1" becomes creative_f1.mp4.
                    val coverPath = if (isCarousel) {
                        val first = components.first()
                        File(storageDir, "creative_${first.id}.${getFileExtension(first.format)}").absolutePath
                    } else {
                        // Built from playItem.creativeId, while the download row in the second
                        // loop is keyed and named by creative.id.
                        File(storageDir, "creative_${playItem.creativeId}.${getFileExtension(creative.format)}").absolutePath
                    }
                    val scheduledPlay = ScheduledPlay(
                        id = playItem.id,
                        screenId = playItem.screenId,
                        campaignId = playItem.campaignId,
                        creativeId = playItem.creativeId,
                        advertiserId = playItem.advertiserId,
                        creativePath = coverPath,
                        scheduledAt = playItem.scheduledAt,
                        format = creative.format,
                        durationSeconds = creative.durationSeconds?.toInt(),
                        expectedRevenueKobo = playItem.expectedRevenueKobo,
                        category = playItem.category,
                        decisionToken = playItem.decisionToken,
                        syncedAt = System.currentTimeMillis(),
                        completed = false,
                        playedAt = null,
                        componentsJson = componentsJson
                    )
                    // One insert per play, in response order; all plays are stored before any
                    // cache row is touched.
                    database.scheduledPlayDao().insert(scheduledPlay)
                }

                // 3. Queue missing creatives for download
                var queuedCount = 0
                // A creative shared by several plays is counted once. The first call inserts a
                // pending row, and later calls see a pending row with the same URL and return
                // false.
                for (playItem in scheduleResponse.plays) {
                    val creative = playItem.creative
                    val components = creative.components.orEmpty()
                    // Carousels download every frame file; every other format
                    // downloads the creative itself.
                    if (creative.format.equals("carousel", ignoreCase = true) && components.isNotEmpty()) {
                        for (component in components) {
                            if (queueCreativeDownload(
                                    creativeId = component.id,
                                    remoteUrl = component.url,
                                    format = component.format,
                                    durationSeconds = component.durationSeconds.toInt(),
                                    sizeBytes = component.sizeBytes,
                                    sha256 = component.sha256,
                                    playItem = playItem
                                )
                            ) queuedCount++
                        }
                    } else if (queueCreativeDownload(
                            creativeId = creative.id,
                            remoteUrl = creative.url,
                            format = creative.format,
                            durationSeconds = creative.durationSeconds?.toInt(),
                            sizeBytes = creative.sizeBytes,
                            sha256 = creative.sha256,
                            playItem = playItem
                        )
                    ) queuedCount++
                }

                // 3.5 Eager download of the immediate playlist horizon: the
                //     next 5 scheduled plays, deduped by creativeId.
                val immediateCampaigns = scheduleResponse.plays
                    .groupBy { it.creativeId }
                    .mapNotNull { it.value.minByOrNull { play -> play.scheduledAt } }
                    .sortedBy { it.scheduledAt }
                    .take(5)
                // The horizon keeps each creative's earliest play, sorts by time, and takes five.
                // For example, plays A@3, B@5, A@10 reduce to A@3 and B@5. These counters only
                // feed the completion log line.
                var eagerDownloaded = 0
                var eagerFailed = 0
                for (playItem in immediateCampaigns) {
                    val creative = playItem.creative
                    // Only creatives with a cache row are fetched here. Carousel frames are queued
                    // under their component ids, so a lookup by the carousel's own id finds a row
                    // only if one exists under that id.
                    val cached = database.creativeCacheDao().getById(creative.id) ?: continue
                    // Already-verified files count as downloaded without any network call.
                    if (cached.downloadStatus == "verified") {
                        eagerDownloaded++
                        continue
                    }
                    // runCatching turns any throw into null, which the when below counts as a
                    // failure. The download uses the row's stored URL, path and hash, not the
                    // response's.
                    val result = runCatching {
                        creativeDownloader.downloadCreative(
                            creativeId = creative.id,
                            url = cached.remoteUrl,
                            destination = File(cached.filePath),
                            expectedSha256 = cached.sha256
                        )
                    }.onFailure { e ->
                        Timber.w(e, "Creative download threw: ${creative.id}")
                    }.getOrNull()
                    // Only Success and AlreadyExists count as downloaded. Every other result, and
                    // a thrown download, counts as failed. The worker's Result is not affected
                    // either way.
                    when (result) {
                        is DownloadResult.Success, is DownloadResult.AlreadyExists -> eagerDownloaded++
                        else -> eagerFailed++
                    }
                }

                // 3.6 Storage budget: LRU-evict cached creatives when the
                //     eviction policy asks for it.
                val eviction = runCatching {
                    var evicted = 0
                    if (lruEviction.isEvictionNeeded()) {
                        // The Long literal is passed as-is to the policy, which decides which
                        // creatives it returns.
                        val candidates = lruEviction.getEvictionCandidates(3_600_000_000L)
                        for (creative in candidates) {
                            // Each file delete is isolated, so one failing file does not stop the
                            // others. Its row is still removed by deleteByIds below.
                            runCatching { File(creative.filePath).delete() }
                                .onFailure { Timber.w(it, "Eviction file delete failed: ${creative.filePath}") }
                        }
                        if (candidates.isNotEmpty()) {
                            // The guard skips the DAO call when the policy returns no candidates.
                            database.creativeCacheDao().deleteByIds(candidates.map { it.creativeId })
                        }
                        evicted = candidates.size
                    }
                    evicted
                }.onFailure { Timber.w(it, "LRU eviction pass threw") }
                // If the eviction pass throws, evicted falls back to 0 for the log line. Rows may
                // already be partly removed by then.
                val evicted = eviction.getOrDefault(0)

                // 3.7 DB cleanup pass, best-effort.
                runCatching { database.cleanup() }
                    .onFailure { Timber.w(it, "DB cleanup pass threw") }

                // 3.8 Signal the block-set change. Best-effort.
                runCatching { blockSetSignal.signalChanged() }
                    .onFailure { Timber.w(it, "SyncDownWorker: block-set signal failed") }

                // 4. Log payload (contents, sizes, timing)
                val syncEndTime = System.currentTimeMillis()
                // Only the play and queue counts reach the sync log. Eager download and eviction
                // figures go to Timber alone.
                syncLogger.logSyncDown(
                    startTime = startTime,
                    endTime = syncEndTime,
                    status = "success",
                    playsReceived = playCount,
                    creativesQueued = queuedCount
                )

                Timber.i(
                    "Sync down completed: plays=$playCount queued=$queuedCount " +
                        "downloaded=$eagerDownloaded failed=$eagerFailed evicted=$evicted " +
                        "duration=${syncEndTime - startTime}ms"
                )

                // 5. Report sync success to the state machine
                runCatching {
                    // A failure to advance the state machine is logged and swallowed, so the run
                    // still returns success.
                    stateMachine.process(PlayerEvent.SyncSuccess(
                        syncType = PlayerEvent.SyncSuccess.SyncType.DOWN,
                        uploadedOrDownloaded = playCount
                    ))
                }.onFailure { e ->
                    Timber.w(e, "SyncDownWorker: failed to advance state machine")
                }

                Result.success()
            }
        } catch (e: Exception) {
            // Catches anything not handled above, including the unpaired-screen check and any
            // database error while storing plays or queueing. Rows written before the throw stay
            // in place.
            Timber.e(e, "Unexpected error during sync down")
            syncLogger.logSyncDown(
                startTime = startTime,
                endTime = System.currentTimeMillis(),
                status = "failed",
                playsReceived = null,
                creativesQueued = null,
                errorMessage = "Unexpected error: ${e.message}",
                errorCode = "UNEXPECTED_ERROR"
            )
            // Every unexpected error is retried, unlike HTTP client errors, which fail
            // permanently.
            Result.retry()
        }
    }

    /**
     * Check if sync is appropriate for the current state.
     */
    private fun shouldSync(state: PlayerState): Boolean {
        // There is no else branch, so adding a PlayerState value makes this when non-exhaustive
        // and stops compilation until the new value is mapped.
        return when (state) {
            PlayerState.BOOTSTRAPPING -> false
            PlayerState.SYNCED -> true
            PlayerState.DEGRADED -> true
            PlayerState.OFFLINE -> false
            PlayerState.SAFE_MODE -> false
            PlayerState.RECOVERING -> true
        }
    }

    /**
     * Get file extension based on creative format.
     */
    private fun getFileExtension(format: String): String {
        // Lowercasing makes "VIDEO" and "video" both map to mp4. Any format not listed, including
        // "carousel", gets "dat".
        return when (format.lowercase()) {
            "video" -> "mp4"
            "image" -> "jpg"
            else -> "dat"
        }
    }

    /**
     * Upsert one creative into the download queue. Returns true when the row
     * was created or re-queued, false when an in-flight/verified entry already
     * exists.
     */
    suspend fun queueCreativeDownload(
        creativeId: String,
        remoteUrl: String,
        format: String,
        durationSeconds: Int?,
        sizeBytes: Long,
        sha256: String,
        playItem: PlayScheduleItem
    ): Boolean {
        // There are three outcomes by existing row: none means insert, a different URL means reset
        // the download, and "failed" means re-mark pending. A row with the same URL in any other
        // status is left alone.
        val existing = database.creativeCacheDao().getById(creativeId)

            // protectedUntil is the triggering play's scheduledAt plus 86,400,000 ms, e.g.
            // 1,000,000 becomes 87,400,000. Only the first play that creates the row sets it. For
            // carousel frames, campaign and advertiser come from the carousel's play.
            if (existing == null) {
                // Queue for download
                val creative = CreativeCache(
                    creativeId = creativeId,
                    campaignId = playItem.campaignId,
                    advertiserId = playItem.advertiserId,
                    filePath = File(storageDir, "creative_${creativeId}.${getFileExtension(format)}").absolutePath,
                    remoteUrl = remoteUrl,
                    format = format,
                    durationSeconds = durationSeconds,
                    sizeBytes = sizeBytes,
                    sha256 = sha256,
                    downloadStatus = "pending",
                    downloadRetries = 0,
                    downloadedBytes = 0L,
                    syncedAt = System.currentTimeMillis(),
                    protectedUntil = playItem.scheduledAt + 86400000L, // +24 hours
                    cachedAt = System.currentTimeMillis(),
                    lastAccessedAt = System.currentTimeMillis(),
                    accessCount = 0
                )
                database.creativeCacheDao().insert(creative)
                return true
            } else if (existing.remoteUrl != remoteUrl) {
                // Creative URL changed - re-queue
                database.creativeCacheDao().insert(
                    existing.copy(
                        remoteUrl = remoteUrl,
                        sizeBytes = sizeBytes,
                        sha256 = sha256,
                        downloadStatus = "pending",
                        downloadRetries = 0,
                        downloadedBytes = 0L,
                        lastAccessedAt = System.currentTimeMillis()
                    )
                )
                // The copy keeps the old filePath, format, durationSeconds, protectedUntil and
                // cachedAt, and resets only the URL, size, hash and download progress fields.
                return true
            } else if (existing.downloadStatus == "failed") {
                // Retry failed downloads
                database.creativeCacheDao().updateDownloadStatus(creativeId, "pending")
                // Only the status changes here. downloadRetries and downloadedBytes keep their
                // values, unlike the URL-change branch, which resets them.
                return true
            }
            // Already in progress or verified - skip
            return false
    }

    companion object
}
