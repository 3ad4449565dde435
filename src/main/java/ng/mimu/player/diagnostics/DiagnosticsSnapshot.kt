package ng.mimu.player.diagnostics

/**
 * Immutable snapshot of everything the player knows about itself right now.
 */
data class DiagnosticsSnapshot(
    // Player / process
    val playerState: String,
    val isInternetConnected: Boolean,
    val networkType: String?,
    // Local queue state
    val totalPendingPlays: Int,
    val scheduledPlays24h: Int,
    // Sync metadata
    val lastSyncDownAt: Long?,
    val lastSyncDownStatus: String?,
    val lastSyncDownPlaysPulled: Int?,
    val lastSyncDownError: String?,
    val lastSyncUpAt: Long?,
    val lastSyncUpStatus: String?,
    val lastSyncUpPlaysPushed: Int?,
    // Asset / cache
    val downloadedCreatives: Int,
    val pendingDownloads: Int,
    val failedDownloads: Int,
    val downloadingNow: Int,
    val usedCacheBytes: Long,
    val freeStorageBytes: Long,
    // Current play
    val currentPlaySource: String?,
    val currentPlayCreativeId: String?,
    val currentPlayFormat: String?,
    // Last heartbeat
    val lastHeartbeatAt: Long?,
    // Collection timestamp, defaults to the time the snapshot is created
    val collectedAt: Long = System.currentTimeMillis(),
)
