/*
 * Runs as a WorkManager coroutine job that, when the player state allows, fetches this screen's
 * creative manifest and brings the local creative cache rows and files in line with it. doWork
 * first checks shouldSync, then fetches the manifest and collects every creative and carousel
 * component ID it lists. It then deletes cached files and rows outside that set unless a play
 * scheduled in the next 72 hours still uses them. Last, it inserts or updates manifest rows as
 * pending downloads. The worker only marks rows pending and fetches no media itself.
 */
package ng.mimu.core.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.io.IOException
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.entities.CreativeCache
import ng.mimu.core.statemachine.PlayerState
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.storage.CreativeStorage
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.api.HttpException
import timber.log.Timber

/**
 * Pulls the creative manifest from the backend, reconciles it against
 * the local creative cache, and **evicts** local creatives the backend
 * no longer lists.
 *
 * Eviction safety: a creative whose ID is still scheduled to play in
 * [now, now + 72h] is never deleted.
 */
class ManifestSyncWorker(
    context: Context,
    params: WorkerParameters,
    @JvmField val database: MimuDatabase,
    @JvmField val apiClient: ApiClient,
    @JvmField val stateMachine: StateMachine,
    @JvmField val secretStore: PairingSecretStore,
) : CoroutineWorker(context, params) {

    /**
     * Read on every access. A missing ID throws IllegalStateException, which is neither
     * IOException nor HttpException, so it reaches the outer catch in doWork and produces retry
     * rather than failure.
     */
    private val screenId: String
        get() = secretStore.screenId() ?: error("ManifestSyncWorker started without a paired screenId")

    /**
     * Resolved once when the worker is built. Only newly inserted rows take their filePath from
     * it; copied rows keep the path they already had.
     */
    @JvmField
    val storageDir: File = CreativeStorage.creativesDir(context)

    override suspend fun doWork(): Result {
        Timber.i("ManifestSyncWorker starting")

        val currentState = stateMachine.currentState()
        // A skipped run returns success, so WorkManager does not reschedule it as a retry; the
        // next sync depends on whatever schedules this worker again.
        if (!shouldSync(currentState)) {
            Timber.w("Manifest sync skipped: state=$currentState")
            return Result.success()
        }

        // The returns inside the inner catches leave doWork directly. Only exceptions those
        // catches don't match fall through to the outer catch.
        return try {
            // 1. Pull current manifest.
            val manifest = try {
                apiClient.getCreativeManifest(screenId)
            } catch (e: IOException) {
                Timber.w(e, "ManifestSyncWorker: network error")
                return Result.retry()
            } catch (e: HttpException) {
                Timber.w(e, "ManifestSyncWorker: HTTP ${e.code}")
                // Only these four codes are retried. Any other code, for example 404 or 504, falls
                // to else and ends this work with failure.
                return when (e.code) {
                    429, 500, 502, 503 -> Result.retry()
                    else -> Result.failure()
                }
            }

            // 2. Build the set of IDs the backend wants us to keep.
            //    Carousel frames count as their own entries.
            val keepIds = HashSet<String>()
            // Component IDs are kept alongside parent IDs, so carousel frame rows survive eviction
            // even though the manifest lists only the parent as a creative.
            for (row in manifest.creatives) {
                keepIds += row.creativeId
                row.components?.forEach { keepIds += it.id }
            }

            // 3. Reconcile against local cache.
            val localAll = database.creativeCacheDao().getAll()
            // Snapshot taken before eviction and before any insert. Step 5 decides new, changed or
            // failed against this snapshot, not against rows written earlier in this run.
            val localById = localAll.associateBy { it.creativeId }

            // 4. Evict (skip ones still scheduled in the next 72h — eviction
            //    safety rule).
            val now = System.currentTimeMillis()
            // 72 × 60 × 60 × 1000 = 259,200,000 ms, so the window is exactly three days from the
            // time the run started.
            val horizon = now + 72 * 60 * 60 * 1000L
            // Turned into a set so each membership test in the eviction loop is a hash lookup.
            val scheduledInWindow = database.scheduledPlayDao()
                .getScheduledCreativeIds(from = now, to = horizon)
                .toSet()

            var evicted = 0
            // An entry is deleted only when it is absent from the manifest and has no scheduled
            // play in the window; either condition alone keeps it.
            for (entry in localAll) {
                if (entry.creativeId in keepIds) continue
                if (entry.creativeId in scheduledInWindow) {
                    Timber.d("ManifestSyncWorker: skipping eviction of ${entry.creativeId} (still scheduled in next 72h)")
                    continue
                }
                // The file is removed before the row. Exceptions are logged, and a false return
                // from delete, such as for a missing file, is ignored. In both cases the row is
                // still deleted below.
                runCatching { java.io.File(entry.filePath).delete() }
                    .onFailure { Timber.w(it, "Eviction file delete failed: ${entry.filePath}") }
                database.creativeCacheDao().deleteByIds(listOf(entry.creativeId))
                // Counts deleted rows, including ones whose file removal threw.
                evicted++
            }

            // 5. Reconcile manifest rows into the cache. New rows and rows
            //    whose remote URL changed are marked pending for download;
            //    failed rows are reset to pending. Carousel parents are
            //    expanded into one row per frame.
            var queued = 0
            for (row in manifest.creatives) {
                val local = localById[row.creativeId]
                // The when has no else branch, so a row with an unchanged URL and a status other
                // than failed gets no database write.
                when {
                    // The file name is built from the ID and the format. For example, ID abc with
                    // format video becomes creative_abc.mp4 under storageDir.
                    local == null -> {
                        // Brand-new entry, inserted as 'pending'.
                        database.creativeCacheDao().insert(
                            CreativeCache(
                                creativeId = row.creativeId,
                                campaignId = row.campaignId,
                                advertiserId = row.advertiserId,
                                filePath = File(storageDir, "creative_${row.creativeId}.${getFileExtension(row.format)}").absolutePath,
                                remoteUrl = row.url,
                                format = row.format,
                                durationSeconds = row.durationSeconds?.toInt(),
                                sizeBytes = row.sizeBytes,
                                sha256 = row.sha256,
                                downloadStatus = "pending",
                                downloadRetries = 0,
                                downloadedBytes = 0L,
                                syncedAt = System.currentTimeMillis(),
                                cachedAt = System.currentTimeMillis(),
                                accessCount = 0,
                                // Kept from LRU eviction for 24h after it was queued.
                                protectedUntil = System.currentTimeMillis() + 24 * 60 * 60 * 1000L,
                                lastAccessedAt = System.currentTimeMillis(),
                                affinityScore = row.affinityScore,
                            )
                        )
                        queued++
                    }
                    // copy keeps filePath, cachedAt, accessCount and protectedUntil from the local
                    // row. It resets download progress and retries so the new URL is fetched from
                    // byte zero.
                    local.remoteUrl != row.url -> {
                        // Backend swapped the underlying URL — re-pull even if
                        // the file is already on disk.
                        database.creativeCacheDao().insert(
                            local.copy(
                                remoteUrl = row.url,
                                sizeBytes = row.sizeBytes,
                                sha256 = row.sha256,
                                downloadStatus = "pending",
                                downloadRetries = 0,
                                downloadedBytes = 0L,
                                lastAccessedAt = System.currentTimeMillis(),
                                affinityScore = row.affinityScore,
                            )
                        )
                        queued++
                    }
                    local.downloadStatus == "failed" -> {
                        // Only the status string is passed here, so the URL, size and hash stay as
                        // they were.
                        database.creativeCacheDao().updateDownloadStatus(row.creativeId, "pending")
                        queued++
                    }
                }

                // Frames are reconciled only for rows whose format is carousel in any letter case
                // and that have at least one component. The parent row itself is handled by the
                // when above in either case.
                if (row.format.equals("carousel", ignoreCase = true) && !row.components.isNullOrEmpty()) {
                    // Each frame inherits campaignId, advertiserId and affinityScore from its
                    // parent row, not from the component. A parent and its frames can each add to
                    // queued in the same pass.
                    for (c in row.components) {
                        val localChild = localById[c.id]
                        if (localChild == null) {
                            database.creativeCacheDao().insert(
                                CreativeCache(
                                    creativeId = c.id,
                                    campaignId = row.campaignId,
                                    advertiserId = row.advertiserId,
                                    filePath = File(storageDir, "creative_${c.id}.${getFileExtension(c.format)}").absolutePath,
                                    remoteUrl = c.url,
                                    format = c.format,
                                    durationSeconds = c.durationSeconds,
                                    sizeBytes = c.sizeBytes,
                                    sha256 = c.sha256,
                                    downloadStatus = "pending",
                                    downloadRetries = 0,
                                    downloadedBytes = 0L,
                                    syncedAt = System.currentTimeMillis(),
                                    cachedAt = System.currentTimeMillis(),
                                    accessCount = 0,
                                    protectedUntil = System.currentTimeMillis() + 24 * 60 * 60 * 1000L,
                                    lastAccessedAt = System.currentTimeMillis(),
                                    affinityScore = row.affinityScore,
                                )
                            )
                            queued++
                        } else if (localChild.remoteUrl != c.url) {
                            // Unlike the parent branch, this copy leaves affinityScore unchanged.
                            database.creativeCacheDao().insert(
                                localChild.copy(
                                    remoteUrl = c.url,
                                    sizeBytes = c.sizeBytes,
                                    sha256 = c.sha256,
                                    downloadStatus = "pending",
                                    downloadRetries = 0,
                                    downloadedBytes = 0L,
                                    lastAccessedAt = System.currentTimeMillis(),
                                )
                            )
                            queued++
                        } else if (localChild.downloadStatus == "failed") {
                            database.creativeCacheDao().updateDownloadStatus(c.id, "pending")
                            queued++
                        }
                    }
                }
            }

            // pendingScoringCount is only logged from the manifest; nothing else in this method
            // reads it.
            Timber.i("ManifestSyncWorker done: manifest=${manifest.creatives.size} queued=$queued evicted=$evicted pendingHaikuScoring=${manifest.pendingScoringCount}")
            Result.success()
        } catch (e: Exception) {
            Timber.e(e, "ManifestSyncWorker: unexpected error")
            // Any other exception, including database errors and the missing screenId error, is
            // retried rather than failed.
            Result.retry()
        }
    }

    /**
     * The when lists each PlayerState value with no else branch, so adding a new state to the enum
     * fails compilation here until it is classified.
     */
    fun shouldSync(state: PlayerState): Boolean = when (state) {
        PlayerState.SYNCED, PlayerState.DEGRADED, PlayerState.RECOVERING -> true
        PlayerState.BOOTSTRAPPING, PlayerState.OFFLINE, PlayerState.SAFE_MODE -> false
    }

    /**
     * Matching is case-insensitive, so VIDEO gives mp4. Any other format, including carousel, gets
     * dat.
     */
    fun getFileExtension(format: String): String = when (format.lowercase()) {
        "video" -> "mp4"
        "image" -> "jpg"
        else -> "dat"
    }
}
