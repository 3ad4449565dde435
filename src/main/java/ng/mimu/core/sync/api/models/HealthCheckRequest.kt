/*
 * Holds a screen's health report: player state, queue and cache sizes, sync times, and optional
 * download, storage, network and version details.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * When decoding, the generated serializer requires the first six properties, even the nullable
 * sync times, since they have no defaults; the defaulted ones may be absent. The default Json
 * configuration also omits values still equal to their null defaults when encoding.
 */
@Serializable
data class HealthCheckRequest(
    val screenId: String,
    val playerState: String,
    val queueSize: Int,
    val cacheSize: Long,
    val lastSyncUp: Long?,
    val lastSyncDown: Long?,
    val currentVersionCode: Int? = null,
    val channel: String? = null,
    val downloadedCreatives: Int? = null,
    val pendingDownloads: Int? = null,
    val failedDownloads: Int? = null,
    val downloadingNow: Int? = null,
    val scheduledPlays24h: Int? = null,
    val totalPendingPlays: Int? = null,
    val freeStorageBytes: Long? = null,
    val currentPlaySource: String? = null,
    val networkType: String? = null,
    val isInternetConnected: Boolean? = null,
    val isDiagnosticReport: Boolean? = null,
    val downloadedCreativeIds: List<String>? = null
)
