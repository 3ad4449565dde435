package ng.mimu.core.sync.iot

import ng.mimu.core.sync.BlockSetSignal
import ng.mimu.core.sync.PlaybackPauseStore
import ng.mimu.core.sync.SyncCoordinator
import timber.log.Timber

/**
 * Carries out one command from the MQTT control channel: a sync trigger, a block-set change
 * signal, or pausing/resuming paid playback. An unknown command is logged and ignored.
 */
class IotCommandDispatcher(
    private val syncCoordinator: SyncCoordinator,
    private val blockSetSignal: BlockSetSignal,
    private val pauseStore: PlaybackPauseStore,
) {
    fun dispatch(command: String) {
        Timber.i("IoT command: %s", command)
        when (command.trim()) {
            // The signal makes the play on screen re-checked, so a paid play ends at once.
            PAUSE -> { pauseStore.setPaused(true); blockSetSignal.signalChanged() }
            RESUME -> pauseStore.setPaused(false)
            BLOCK_SET_CHANGED -> blockSetSignal.signalChanged()
            SYNC_DOWN -> syncCoordinator.triggerSyncDown()
            SYNC_UP -> syncCoordinator.triggerSyncUp()
            SYNC_MANIFEST -> syncCoordinator.triggerManifestSync()
            SYNC_CONFIG -> syncCoordinator.triggerScreenConfig()
            SYNC_HOST_FALLBACK -> syncCoordinator.triggerHostFallback()
            else -> Timber.w("Unknown IoT command %s; ignored", command)
        }
    }

    companion object {
        const val PAUSE = "pause"
        const val RESUME = "resume"
        const val BLOCK_SET_CHANGED = "block_set_changed"
        const val SYNC_DOWN = "sync_down"
        const val SYNC_UP = "sync_up"
        const val SYNC_MANIFEST = "sync_manifest"
        const val SYNC_CONFIG = "sync_config"
        const val SYNC_HOST_FALLBACK = "sync_host_fallback"
    }
}
