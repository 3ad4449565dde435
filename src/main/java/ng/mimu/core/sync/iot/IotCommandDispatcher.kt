package ng.mimu.core.sync.iot

import ng.mimu.core.sync.BlockSetSignal
import ng.mimu.core.sync.PlaybackPauseStore
import ng.mimu.core.sync.SyncCoordinator
import ng.mimu.core.sync.triggerNamed
import timber.log.Timber

/**
 * Carries out one command from the MQTT control channel: a sync trigger (named as remote actions
 * name them), a block-set change signal, or pausing/resuming paid playback. An unknown command is
 * logged and ignored.
 */
class IotCommandDispatcher(
    private val syncCoordinator: SyncCoordinator,
    private val blockSetSignal: BlockSetSignal,
    private val pauseStore: PlaybackPauseStore,
) {
    fun dispatch(command: String) {
        Timber.i("IoT command: %s", command)
        val name = command.trim()
        when (name) {
            // The signal makes the play on screen re-checked, so a paid play ends at once.
            PAUSE -> { pauseStore.setPaused(true); blockSetSignal.signalChanged() }
            RESUME -> pauseStore.setPaused(false)
            BLOCK_SET_CHANGED -> blockSetSignal.signalChanged()
            else -> if (!syncCoordinator.triggerNamed(name)) Timber.w("Unknown IoT command %s; ignored", command)
        }
    }

    companion object {
        const val PAUSE = "pause"
        const val RESUME = "resume"
        const val BLOCK_SET_CHANGED = "block_set_changed"
    }
}
