/*
 * Builds a stream of player diagnostic snapshots. Every five seconds, a polling loop reads several
 * things into one DbPart: cache statistics, scheduled play counts, the newest sync logs, the state
 * machine's state, network status and free storage. That poll is combined with the event bus's
 * current play and last heartbeat, so each snapshot merges the latest value of all three sources.
 * The flow is cold, so each collector runs its own poll until it is cancelled.
 */
package ng.mimu.player.diagnostics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.sync.DiagnosticsEventBus

class DiagnosticsRepository(
    private val database: MimuDatabase,
    private val stateMachine: StateMachine,
    private val eventBus: DiagnosticsEventBus,
    private val context: Context,
) {
    /**
     * combine emits nothing until all three sources have produced a value. After that it emits
     * whenever any one of them changes, reusing the latest values of the others, so a new current
     * play shows up at once rather than on the next poll.
     */
    fun snapshotFlow(): Flow<DiagnosticsSnapshot> {
        // DB-backed reads bundled into one emission, polled every 5 seconds.
        val dbFlow = flow<DbPart> {
            // The loop ends only when the collector is cancelled, which the suspending delay
            // observes.
            while (true) {
                emit(readDb())
                delay(5_000L)
            }
        }.flowOn(Dispatchers.IO)

        return combine(
            dbFlow,
            eventBus.currentPlay,
            eventBus.lastHeartbeatAt,
        ) { db, play, hbAt ->
            DiagnosticsSnapshot(
                playerState = db.playerState,
                isInternetConnected = db.isInternetConnected,
                networkType = db.networkType,
                totalPendingPlays = db.totalPendingPlays,
                scheduledPlays24h = db.scheduledPlays24h,
                lastSyncDownAt = db.lastSyncDownAt,
                lastSyncDownStatus = db.lastSyncDownStatus,
                lastSyncDownPlaysPulled = db.lastSyncDownPlaysPulled,
                lastSyncDownError = db.lastSyncDownError,
                lastSyncUpAt = db.lastSyncUpAt,
                lastSyncUpStatus = db.lastSyncUpStatus,
                lastSyncUpPlaysPushed = db.lastSyncUpPlaysPushed,
                downloadedCreatives = db.downloadedCreatives,
                pendingDownloads = db.pendingDownloads,
                failedDownloads = db.failedDownloads,
                downloadingNow = db.downloadingNow,
                usedCacheBytes = db.usedCacheBytes,
                freeStorageBytes = db.freeStorageBytes,
                currentPlaySource = play?.source,
                currentPlayCreativeId = play?.creativeId?.take(16),  // first 16 chars of the creative id
                currentPlayFormat = play?.format,
                lastHeartbeatAt = hbAt,
            )
        }
    }

    /**
     * Runs on the IO dispatcher because of the flowOn in snapshotFlow, and queries afresh on every
     * poll.
     */
    private suspend fun readDb(): DbPart {
        // An aggregate query always yields its one row.
        val stats = database.creativeCacheDao().getStats()!!
        val total = database.scheduledPlayDao().countScheduledPlays().toInt()
        // Now plus 86,400,000 ms is 24 hours ahead, so scheduled24h counts upcoming plays within
        // one day, while total counts all scheduled plays.
        val horizon = System.currentTimeMillis() + 86_400_000L
        val scheduled24h = database.scheduledPlayDao().getUpcomingPlays(toTime = horizon).size
        // Only the newest log of each type is fetched. With no log of a type, its sync fields stay
        // null.
        val lastDownLog = database.syncLogDao().getLogsByType("down", limit = 1).firstOrNull()
        val lastUpLog = database.syncLogDao().getLogsByType("up", limit = 1).firstOrNull()
        val state = stateMachine.currentState()
        val (online, netType) = networkInfo()

        // Free bytes on the volume holding the app's internal files directory, not space left in
        // the cache.
        val free = context.filesDir.freeSpace

        return DbPart(
            playerState = state.name,
            isInternetConnected = online,
            networkType = netType,
            totalPendingPlays = total,
            scheduledPlays24h = scheduled24h,
            lastSyncDownAt = lastDownLog?.startedAt,
            lastSyncDownStatus = lastDownLog?.status,
            lastSyncDownPlaysPulled = lastDownLog?.playsPulled,
            lastSyncDownError = lastDownLog?.errorMessage,
            lastSyncUpAt = lastUpLog?.startedAt,
            lastSyncUpStatus = lastUpLog?.status,
            lastSyncUpPlaysPushed = lastUpLog?.playsPushed,
            downloadedCreatives = stats.verified,
            pendingDownloads = stats.pending,
            failedDownloads = stats.failed,
            downloadingNow = stats.downloading,
            usedCacheBytes = stats.total_bytes,
            freeStorageBytes = free,
        )
    }

    /**
     * Gives false and a null type when there is no active network or its capabilities are
     * unavailable. Otherwise a type is always set, even when connected is false for lack of the
     * internet capability.
     */
    private fun networkInfo(): Pair<Boolean, String?> {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = cm.activeNetwork ?: return false to null
        val caps = cm.getNetworkCapabilities(net) ?: return false to null
        // Order settles ties: a network with both Ethernet and Wi-Fi transports reports ETHERNET,
        // and Wi-Fi wins over cellular.
        val type = when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            else -> "OTHER"
        }
        val connected = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        return connected to type
    }

    /**
     * Holds everything from one poll, including the non-database network and storage values, which
     * snapshotFlow copies field by field.
     */
    private data class DbPart(
        val playerState: String,
        val isInternetConnected: Boolean,
        val networkType: String?,
        val totalPendingPlays: Int,
        val scheduledPlays24h: Int,
        val lastSyncDownAt: Long?,
        val lastSyncDownStatus: String?,
        val lastSyncDownPlaysPulled: Int?,
        val lastSyncDownError: String?,
        val lastSyncUpAt: Long?,
        val lastSyncUpStatus: String?,
        val lastSyncUpPlaysPushed: Int?,
        val downloadedCreatives: Int,
        val pendingDownloads: Int,
        val failedDownloads: Int,
        val downloadingNow: Int,
        val usedCacheBytes: Long,
        val freeStorageBytes: Long,
    )
}
