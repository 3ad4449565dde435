/*
 * Runs a background loop that, while the player's state allows it and free storage stays above a
 * floor, rebuilds a queue of pending creatives from the database and starts downloads for them up
 * to a concurrency limit. Each cycle calls refreshQueue and then processQueue, which polls the
 * queue and passes items to startDownload; each download runs in its own coroutine on the shared
 * scope. activeDownloads is the shared state: startDownload adds an ID before launching and
 * removes it in finally, refreshQueue skips IDs in it, and processQueue uses its size as the
 * number of taken slots. Progress, errors, pauses and idleness are published through
 * downloadState.
 */
package ng.mimu.core.storage

import java.io.File
import java.util.PriorityQueue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.statemachine.PlayerState
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.storage.models.DownloadItem
import ng.mimu.core.storage.models.DownloadPriority
import ng.mimu.core.storage.models.DownloadResult
import ng.mimu.core.storage.models.DownloadState
import timber.log.Timber

/**
 * DownloadManager orchestrates scheduled downloads with:
 * - Priority queue (based on time until scheduled play)
 * - Concurrent download limiting (default 2 simultaneous)
 * - Storage threshold enforcement (pause below floor)
 * - Player state awareness (downloads only in SYNCED/DEGRADED)
 */
class DownloadManager(
    private val database: MimuDatabase,
    private val downloader: CreativeDownloader,
    private val stateMachine: StateMachine,
    private val scope: CoroutineScope,
    private val storageDir: File,
    private val maxConcurrent: Int = 2,
    private val minFreeSpaceBytes: Long = 400_000_000L // 400MB
) {
    
    /**
     * Only this class writes the state, so progress from concurrent downloads overwrites itself
     * and observers see whichever download reported last.
     */
    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()
    
    /**
     * There is no comparator, so order comes from DownloadItem's natural ordering; the queue is
     * cleared and rebuilt on every refresh, so items not started are recreated from the database
     * next cycle.
     */
    private val downloadQueue = PriorityQueue<DownloadItem>()
    /**
     * Holds the creative IDs whose download coroutine has started and not yet finished.
     */
    private val activeDownloads = mutableSetOf<String>()
    
    /**
     * Handles only the loop coroutine; downloads are separate children of scope, so cancelling
     * this job leaves them running.
     */
    private var downloadJob: Job? = null
    
    /**
     * Start the download manager.
     * Runs continuously, refreshing and processing the queue every 30 seconds.
     */
    fun start() {
        // A cancelled or completed job is not active, so start can follow stop and launch a fresh
        // loop.
        if (downloadJob?.isActive == true) {
            Timber.w("Download manager already running")
            return
        }
        
        Timber.i("Starting download manager")
        downloadJob = scope.launch {
            while (isActive) {
                try {
                    // Check player state
                    val currentState = stateMachine.currentState()
                    // When the player state blocks downloads, the loop sleeps a minute without
                    // touching downloadState, so the last Downloading or Paused value stays
                    // visible.
                    if (!shouldDownload(currentState)) {
                        delay(60_000) // Check again in 1min
                        continue
                    }
                    
                    // Check storage
                    if (!hasSufficientFreeSpace()) {
                        val free = storageDir.usableSpace
                        // For example, 350,000,000 bytes free with the default floor logs 350MB
                        // and floor=400MB.
                        Timber.w("Downloads paused: ${free / 1_000_000}MB free (floor=${minFreeSpaceBytes / 1_000_000}MB)")
                        _downloadState.value = DownloadState.PausedLowStorage(free, minFreeSpaceBytes)
                        delay(60_000)
                        continue
                    }
                    
                    // Refresh download queue from database
                    refreshQueue()
                    
                    // Process queue
                    processQueue()
                    
                    delay(30_000) // Check every 30s
                } catch (e: CancellationException) {
                    // Rethrown so the cancellation ends the coroutine, instead of being logged as
                    // a loop error by the general handler below, which would also match it.
                    Timber.i("Download manager cancelled")
                    throw e
                } catch (e: Exception) {
                    // Any other failure is logged, and the loop backs off a minute and retries
                    // rather than ending.
                    Timber.e(e, "Error in download manager loop")
                    delay(60_000)
                }
            }
        }
    }
    
    /**
     * Stop the download manager.
     */
    fun stop() {
        Timber.i("Stopping download manager")
        downloadJob?.cancel()
        downloadJob = null
        // Downloads in flight keep their slots until they finish (see startDownload), so a
        // restart neither queues them again nor exceeds maxConcurrent.
        _downloadState.value = DownloadState.Idle
    }
    
    /**
     * Refresh the download queue from the creative cache and scheduled plays.
     * Priority based on time until next scheduled play.
     */
    suspend fun refreshQueue() {
        try {
            // Get pending downloads
            val pendingCreatives = database.creativeCacheDao().getCreativesByStatus("pending")
            
            // Get upcoming scheduled plays (next 3 days)
            val now = System.currentTimeMillis()
            // 72 × 3,600,000 = 259,200,000 ms, so only plays within the next three days affect
            // priority.
            val futureCutoff = now + 72 * 3600_000L // 72 hours
            val scheduledPlays = database.scheduledPlayDao().getUpcomingPlays(now, futureCutoff)
            
            // Map creative IDs to priority and next play time
            val nextPlayMap = scheduledPlays.groupBy { it.creativeId }
                .mapValues { (_, plays) ->
                    val earliestPlay = plays.minByOrNull { it.scheduledAt }!!
                    // Only each creative's earliest upcoming play counts, and groupBy never yields
                    // an empty group, so minByOrNull is never null here; a play 5,400,000 ms away
                    // gives 1.5 hours.
                    val hoursUntil = (earliestPlay.scheduledAt - now) / 3_600_000.0
                    DownloadPriority.fromHoursUntilPlay(hoursUntil) to earliestPlay.scheduledAt
                }
            
            // Build priority queue
            downloadQueue.clear()
            // Creatives already downloading are left out so they are not started twice, and ones
            // with no upcoming play get LOW priority and a null scheduledAt.
            pendingCreatives.forEach { creative ->
                if (creative.creativeId !in activeDownloads) {
                    // No scheduled play, lowest priority
                    val (priority, nextPlayAt) = nextPlayMap[creative.creativeId]
                        ?: (DownloadPriority.LOW to null)
                    
                    downloadQueue.offer(
                        DownloadItem(
                            creativeId = creative.creativeId,
                            url = creative.remoteUrl,
                            destination = creative.filePath,
                            expectedSha256 = creative.sha256,
                            sizeBytes = creative.sizeBytes,
                            priority = priority,
                            scheduledAt = nextPlayAt
                        )
                    )
                }
            }
            
            Timber.d("Download queue refreshed: ${downloadQueue.size} items")
        } catch (e: Exception) {
            // A failure before clear leaves the previous queue in place, and a failure after it
            // leaves the queue partly rebuilt; processQueue still works on whatever is there.
            Timber.e(e, "Failed to refresh download queue")
        }
    }
    
    /**
     * Process the download queue, starting new downloads if capacity available.
     */
    suspend fun processQueue() {
        // The floor is checked again here too, so direct calls outside the loop also respect it.
        if (!hasSufficientFreeSpace()) {
            _downloadState.value = DownloadState.PausedLowStorage(
                storageDir.usableSpace,
                minFreeSpaceBytes
            )
            return
        }
        
        // Start new downloads if under limit
        while (activeDownloads.size < maxConcurrent && downloadQueue.isNotEmpty()) {
            // With maxConcurrent 2 and one download active, exactly one item is polled, because
            // startDownload reserves its slot before returning.
            val item = downloadQueue.poll() ?: break
            
            // Skips a creative that started after the queue was built.
            if (item.creativeId in activeDownloads) continue
            
            // Start download
            startDownload(item)
        }
        
        // Update state
        if (activeDownloads.isEmpty() && downloadQueue.isEmpty()) {
            // The state becomes Idle only when nothing runs or waits; otherwise it keeps its last
            // value.
            _downloadState.value = DownloadState.Idle
        }
    }
    
    /**
     * Start downloading a creative.
     */
    fun startDownload(item: DownloadItem) {
        // Adding the ID before launching makes the slot count at once, so the loop in processQueue
        // cannot overshoot maxConcurrent.
        activeDownloads.add(item.creativeId)
        Timber.d("Starting download: ${item.creativeId} (priority=${item.priority})")
        
        // Launched on the shared scope rather than under downloadJob, so stop does not cancel it.
        scope.launch {
            try {
                // The progress callback computes a percentage, e.g. 50,000,000 of 200,000,000
                // bytes gives 25; a total of zero or less gives 0 and avoids a division by zero.
                val result = downloader.downloadCreative(
                    creativeId = item.creativeId,
                    url = item.url,
                    destination = File(item.destination),
                    expectedSha256 = item.expectedSha256,
                    onProgress = { downloaded, total ->
                        val percent = if (total > 0) (100 * downloaded / total).toInt() else 0
                        _downloadState.value = DownloadState.Downloading(
                            creativeId = item.creativeId,
                            progress = percent,
                            downloadedBytes = downloaded,
                            totalBytes = total
                        )
                    }
                )
                
                // Success and AlreadyExists only log, so after a success downloadState keeps the
                // last Downloading value; only Failed sets Error.
                when (result) {
                    is DownloadResult.Success -> {
                        Timber.i("Download succeeded: ${item.creativeId}")
                    }
                    is DownloadResult.AlreadyExists -> {
                        Timber.d("Download skipped (already exists): ${item.creativeId}")
                    }
                    is DownloadResult.Failed -> {
                        Timber.w("Download failed: ${item.creativeId}, reason=${result.reason}")
                        _downloadState.value = DownloadState.Error(
                            creativeId = item.creativeId,
                            reason = result.reason
                        )
                    }
                }
            } catch (e: Exception) {
                // An exception thrown by the downloader becomes an Error state, with "Unknown
                // error" when it has no message.
                Timber.e(e, "Unexpected error downloading: ${item.creativeId}")
                _downloadState.value = DownloadState.Error(
                    creativeId = item.creativeId,
                    reason = e.message ?: "Unknown error"
                )
            } finally {
                // Frees the slot whether the download succeeded, failed or threw, so a later
                // refresh can queue the creative again if it is still pending.
                activeDownloads.remove(item.creativeId)
            }
        }
    }
    
    fun hasSufficientFreeSpace(): Boolean {
        // The comparison is strict, so exactly 400,000,000 bytes free with the default floor
        // counts as insufficient.
        return storageDir.usableSpace > minFreeSpaceBytes
    }
    
    fun shouldDownload(state: PlayerState): Boolean {
        // Only SYNCED and DEGRADED allow downloads; the other states listed make the loop wait a
        // minute and check again.
        return when (state) {
            PlayerState.SYNCED, PlayerState.DEGRADED -> true
            PlayerState.BOOTSTRAPPING,
            PlayerState.OFFLINE,
            PlayerState.RECOVERING,
            PlayerState.SAFE_MODE -> false
        }
    }
}
