package ng.mimu.core.sync

import android.content.Context
import android.os.Process
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.storage.CreativeStorage
import timber.log.Timber

/**
 * Carries out the remote actions listed in a heartbeat response (and the HUD's clear-cache
 * press), in the order given. An unknown action is logged and skipped; one that fails is logged
 * and the rest still run. [RESTART] ends the process, so actions listed after it don't run.
 */
class RemoteActionExecutor(
    private val context: Context,
    private val syncCoordinator: SyncCoordinator,
    private val database: MimuDatabase,
    private val diagnosticsEventBus: DiagnosticsEventBus,
) {
    /** Sends an out-of-cycle diagnostic heartbeat; set by [HeartbeatScheduler]. */
    var diagnosticReport: (() -> Unit)? = null

    suspend fun handle(actions: List<String>) {
        for (action in actions) {
            Timber.i("Remote action: %s", action)
            runCatching { run(action) }.onFailure { Timber.w(it, "Remote action %s failed", action) }
        }
    }

    private suspend fun run(action: String) {
        when (action) {
            CLEAR_CACHE -> clearCreativeCache()
            SHOW_DIAGNOSTICS -> diagnosticsEventBus.showHud()
            DIAGNOSTIC_REPORT -> diagnosticReport?.invoke()
            RESTART -> Process.killProcess(Process.myPid())
            else -> if (!syncCoordinator.triggerNamed(action)) Timber.w("Unknown remote action %s; skipped", action)
        }
    }

    /** Drops every creative-cache row and file; the next syncs download what is still scheduled. */
    private suspend fun clearCreativeCache() = withContext(Dispatchers.IO) {
        database.creativeCacheDao().deleteAll()
        CreativeStorage.creativesDir(context).listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        const val SYNC_DOWN = "sync_down"
        const val SYNC_UP = "sync_up"
        const val SYNC_MANIFEST = "sync_manifest"
        const val SYNC_CONFIG = "sync_config"
        const val SYNC_HOST_FALLBACK = "sync_host_fallback"
        const val CLEAR_CACHE = "clear_cache"
        const val SHOW_DIAGNOSTICS = "show_diagnostics"
        const val DIAGNOSTIC_REPORT = "diagnostic_report"
        const val RESTART = "restart"
    }
}

/**
 * Starts the sync that [name] names, as remote actions and IoT commands both name them; false when
 * [name] names none.
 */
internal fun SyncCoordinator.triggerNamed(name: String): Boolean {
    when (name) {
        RemoteActionExecutor.SYNC_DOWN -> triggerSyncDown()
        RemoteActionExecutor.SYNC_UP -> triggerSyncUp()
        RemoteActionExecutor.SYNC_MANIFEST -> triggerManifestSync()
        RemoteActionExecutor.SYNC_CONFIG -> triggerScreenConfig()
        RemoteActionExecutor.SYNC_HOST_FALLBACK -> triggerHostFallback()
        else -> return false
    }
    return true
}
