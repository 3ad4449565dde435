package ng.mimu.core.sync

import android.content.Context
import android.os.Build
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.statemachine.PlayerState
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.storage.CreativeStorage
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.api.HttpException
import ng.mimu.core.sync.api.models.HealthCheckRequest
import ng.mimu.core.sync.api.models.MandatoryUpdate
import timber.log.Timber

/**
 * Every [INTERVAL_MS] we POST a [HealthCheckRequest] — the device tells
 * the server what it knows once every five minutes.
 *
 * Implementation note: the schedule is a [kotlinx.coroutines.Job] held
 * by this scheduler and cancelled in [stop].
 *
 * The loop body itself is fully defensive: a network failure must NOT
 * cascade to a crash. Each heartbeat is wrapped in a try/catch and
 * failures are logged at WARN.
 */
class HeartbeatScheduler(
    private val context: Context,
    private val apiClient: ApiClient,
    private val database: MimuDatabase,
    private val stateMachine: StateMachine,
    private val syncCoordinator: SyncCoordinator,
    val remoteActionExecutor: RemoteActionExecutor,
    private val diagnosticsEventBus: DiagnosticsEventBus,
) {
    private var loopJob: Job? = null

    /** The paired screen's id goes out as the request's screenId. */
    private val pairingStore = PairingSecretStore(context)

    init {
        // The executor can't hold this scheduler (it is built first), so its diagnostic-report
        // action is handed this scheduler's out-of-cycle send.
        remoteActionExecutor.diagnosticReport = ::sendDiagnosticReport
    }

    /**
     * Cache of what the runtime reports as the app's version.
     */
    private val currentVersionCode: Int by lazy {
        val pkg = context.packageManager.getPackageInfo(context.packageName, 0)
        // On API 28+ longVersionCode is the canonical form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (pkg.longVersionCode and 0xFFFFFFFFL).toInt()
        } else {
            @Suppress("DEPRECATION")
            pkg.versionCode
        }
    }

    /**
     * Last mandatory-update versionCode we kicked a download for.
     * Prevents the gate from re-triggering SelfUpdateWorker on every
     * 5-minute heartbeat tick.
     *
     * `@Volatile` because it may be read and written from different threads.
     */
    @Volatile
    private var lastTriggeredUpdateVersion: Int = 0

    fun start(scope: CoroutineScope) {
        // Calling start while the loop is running does nothing; after stop or cancellation of the
        // scope's job, a new loop can be launched.
        if (loopJob?.isActive == true) return
        loopJob = scope.launch {
            // Fire one immediately so the dashboard sees the device on boot.
            sendOnce()
            while (isActive) {
                delay(INTERVAL_MS)
                sendOnce()
            }
        }
    }

    fun stop() {
        loopJob?.cancel()
        loopJob = null
    }

    /**
     * Fire one out-of-cycle diagnostic heartbeat.
     *
     * Reuses the same builder as the periodic loop but always sets
     * `isDiagnosticReport = true` on the request.
     *
     * Failures are swallowed at WARN.
     */
    fun sendDiagnosticReport() {
        // This runs in GlobalScope, outside loopJob, so stop() does not cancel it and it may
        // overlap a periodic send.
        GlobalScope.launch(Dispatchers.IO) {
            runCatching { sendOnce(isDiagnosticReport = true) }
                .onFailure { t -> Timber.w(t, "Diagnostic report send failed") }
        }
    }

    private suspend fun sendOnce(isDiagnosticReport: Boolean = false) {
        val state = stateMachine.currentState()
        // While in SAFE_MODE the heartbeat doesn't call out.
        if (state == PlayerState.SAFE_MODE) return

        val queueDao = database.playQueueDao()
        // Failed rows count toward the depth alongside pending ones; if the read throws, the depth
        // is reported as 0.
        val queueDepth = runCatching {
            queueDao.countPending() + queueDao.countFailed()
        }.onFailure { Timber.w(it, "Heartbeat: failed to read queue size") }.getOrDefault(0)

        // Pull summary stats for the "last sync" and downloads-progress
        // fields of the heartbeat payload.
        val cacheStats = runCatching { database.creativeCacheDao().getStats() }.getOrNull()
        val lastDown = runCatching {
            database.syncLogDao().getLogsByType("down", limit = 1).firstOrNull()
        }.getOrNull()
        val lastUp = runCatching {
            database.syncLogDao().getLogsByType("up", limit = 1).firstOrNull()
        }.getOrNull()

        // Schedule summary — counts only, the heartbeat payload doesn't
        // carry the plays themselves.
        val totalScheduled = runCatching {
            database.scheduledPlayDao().countScheduledPlays()
        }.getOrNull()
        val scheduled24h = runCatching {
            // The window is 24 * 3600 * 1000 = 86,400,000 ms ahead of now.
            database.scheduledPlayDao().getUpcomingPlays(toTime = System.currentTimeMillis() + 24 * 3600 * 1000L).size
        }.getOrNull()

        // Creative ids the device has on disk (verified in the cache and
        // the file exists). Sent on each heartbeat tick.
        val verifiedIds = runCatching {
            database.creativeCacheDao().getVerifiedCreatives()
                .filter { File(it.filePath).exists() }
                .map { it.creativeId }
        }.getOrNull()

        val request = HealthCheckRequest(
            screenId = pairingStore.screenId().orEmpty(),
            playerState = state.toApiState(),
            queueSize = queueDepth,
            cacheSize = cacheStats?.total_bytes ?: 0L,
            lastSyncUp = lastUp?.startedAt,
            lastSyncDown = lastDown?.startedAt,
            currentVersionCode = currentVersionCode,
            channel = "field",
            // Creative cache stats.
            downloadedCreatives = cacheStats?.verified,
            pendingDownloads = cacheStats?.pending,
            failedDownloads = cacheStats?.failed,
            downloadingNow = cacheStats?.downloading,
            // Schedule summary so the portal can render "next 24h: X plays"
            scheduledPlays24h = scheduled24h,
            totalPendingPlays = totalScheduled,
            // Disk free and the source of the currently playing creative.
            freeStorageBytes = runCatching { CreativeStorage.usableSpaceBytes(context) }.getOrNull(),
            currentPlaySource = diagnosticsEventBus.currentPlay.value?.source,
            // Out-of-cycle "Send diagnostics now" flag.
            isDiagnosticReport = isDiagnosticReport,
            downloadedCreativeIds = verifiedIds,
        )

        try {
            val response = apiClient.healthCheck(request)
            // Only reached after healthCheck returns, so a failed call is never recorded as a
            // heartbeat.
            diagnosticsEventBus.recordHeartbeat()

            // 1. Mandatory-update gate. When the server advertises a
            //    versionCode strictly higher than what we're running,
            //    trigger the SelfUpdateWorker. We dedupe so we don't
            //    re-enqueue the worker on every heartbeat tick.
            response.mandatoryUpdate?.let { handleMandatoryUpdate(it) }

            // 2. Remote actions — handed to the executor.
            remoteActionExecutor.handle(response.actions)
        } catch (e: IOException) {
            Timber.w(e, "Heartbeat network error; will retry next tick")
        } catch (e: HttpException) {
            // Only the status code is logged here, without the stack trace.
            Timber.w("Heartbeat HTTP ${e.code}; will retry next tick")
        } catch (t: Throwable) {
            Timber.w(t, "Heartbeat failed; will retry next tick")
        }
    }

    /**
     * Decide whether to kick SelfUpdateWorker based on the
     * mandatory_update object in the heartbeat response. This method
     * only manages enqueue gating.
     *
     * Skip-rules:
     *   • Server versionCode ≤ what we're running → already up to date.
     *   • Server versionCode == `lastTriggeredUpdateVersion` → already
     *     enqueued for this version; let that job finish first.
     */
    private fun handleMandatoryUpdate(update: MandatoryUpdate) {
        // The lazy value is read once per scheduler instance, so it reflects the version installed
        // when it was first read.
        val current = currentVersionCode
        if (update.versionCode <= current) return
        if (update.versionCode == lastTriggeredUpdateVersion) return

        // The version is recorded before the trigger, so if triggerSelfUpdate throws, the same
        // versionCode is not retried on later ticks; only a different advertised versionCode
        // triggers again.
        lastTriggeredUpdateVersion = update.versionCode
        Timber.w(
            "Mandatory update gate: server requires v${update.version} (code ${update.versionCode}); " +
            "triggering SelfUpdateWorker",
        )
        runCatching { syncCoordinator.triggerSelfUpdate() }
            .onFailure { Timber.e(it, "Failed to trigger SelfUpdateWorker") }
    }

    /**
     * Map [PlayerState] into the wire-vocab state string. Bootstrapping
     * and recovering map to the closest operational equivalent.
     */
    private fun PlayerState.toApiState(): String = when (this) {
        // Every state needs a branch for the when to be exhaustive; sendOnce returns before
        // mapping SAFE_MODE.
        PlayerState.BOOTSTRAPPING, PlayerState.SYNCED -> "ONLINE"
        PlayerState.DEGRADED -> "DEGRADED"
        PlayerState.OFFLINE -> "OFFLINE_FALLBACK"
        PlayerState.SAFE_MODE -> "OFFLINE_FALLBACK"  // not used in practice
        PlayerState.RECOVERING -> "DEGRADED"
    }

    companion object {
        /**
         * 300_000 ms is five minutes, counted from the end of one send, so ticks drift later by
         * however long each send takes.
         */
        private const val INTERVAL_MS = 300_000L
    }
}
