package ng.mimu.core.statemachine

/**
 * Events fed to [StateMachine.process] by the playback service and the sync workers.
 */
sealed class PlayerEvent {

    /** Event name for logs and metrics, e.g. "NetworkLost". */
    fun name(): String = javaClass.simpleName

    /** Boot finished; [StateTransition] picks SYNCED, OFFLINE or SAFE_MODE from these flags. */
    data class BootComplete(
        val cacheIntact: Boolean,
        val hasNetwork: Boolean,
        val hasSchedule: Boolean
    ) : PlayerEvent()

    data class NetworkLost(val reason: String) : PlayerEvent()

    data class NetworkRestored(val downDurationMs: Long, val dayVec: Double) : PlayerEvent()

    /** A sync run finished; [uploadedOrDownloaded] counts plays pushed (UP) or received (DOWN). */
    data class SyncSuccess(val syncType: SyncType, val uploadedOrDownloaded: Int) : PlayerEvent() {
        enum class SyncType { UP, DOWN }
    }
}
