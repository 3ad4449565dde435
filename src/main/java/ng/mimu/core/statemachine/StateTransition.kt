package ng.mimu.core.statemachine

/**
 * StateTransition — Deterministic state transition rules.
 *
 * Given (currentState, event), returns nextState.
 * Guarantees:
 * - No conflicts: Each (state, event) pair has exactly one result
 * - No authority inversion: Server decisions only in SYNCED, fallbacks elsewhere
 * - No indeterminate states: All transitions explicitly defined
 */
object StateTransition {

    /**
     * Complete state transition table.
     * Pure function: same inputs always produce same output.
     */
    fun transition(
        currentState: PlayerState,
        event: PlayerEvent
    ): PlayerState {
        // The `when` is exhaustive over the enum, so every state must route to a handler.
        return when (currentState) {
            PlayerState.BOOTSTRAPPING -> fromBootstrapping(event)
            PlayerState.SYNCED -> fromSynced(event)
            PlayerState.DEGRADED -> fromDegraded(event)
            PlayerState.OFFLINE -> fromOffline(event)
            PlayerState.RECOVERING -> fromRecovering(event)
            PlayerState.SAFE_MODE -> fromSafeMode(event)
        }
    }

    fun fromBootstrapping(event: PlayerEvent): PlayerState {
        return when (event) {
            is PlayerEvent.BootComplete -> {
                // Order matters. A broken cache wins even with network, and network wins over
                // having a schedule. With neither network nor schedule the result is SAFE_MODE.
                when {
                    !event.cacheIntact -> PlayerState.SAFE_MODE
                    event.hasNetwork -> PlayerState.SYNCED
                    event.hasSchedule -> PlayerState.OFFLINE
                    else -> PlayerState.SAFE_MODE
                }
            }
            else -> PlayerState.BOOTSTRAPPING
        }
    }

    /**
     * Only NetworkLost leaves SYNCED. SyncSuccess and every other event keep the state.
     */
    fun fromSynced(event: PlayerEvent): PlayerState {
        return when (event) {
            is PlayerEvent.NetworkLost -> PlayerState.OFFLINE
            else -> PlayerState.SYNCED
        }
    }

    fun fromDegraded(event: PlayerEvent): PlayerState {
        return when (event) {
            is PlayerEvent.SyncSuccess -> PlayerState.SYNCED
            is PlayerEvent.NetworkLost -> PlayerState.OFFLINE
            else -> PlayerState.DEGRADED
        }
    }

    fun fromOffline(event: PlayerEvent): PlayerState {
        return when (event) {
            is PlayerEvent.NetworkRestored -> PlayerState.RECOVERING
            else -> PlayerState.OFFLINE
        }
    }

    /**
     * NetworkLost returns to OFFLINE, so recovery starts over on the next NetworkRestored.
     */
    fun fromRecovering(event: PlayerEvent): PlayerState {
        return when (event) {
            is PlayerEvent.SyncSuccess -> PlayerState.SYNCED
            is PlayerEvent.NetworkLost -> PlayerState.OFFLINE
            else -> PlayerState.RECOVERING
        }
    }

    /**
     * BootComplete only returns to BOOTSTRAPPING. Its flags are evaluated only by a second
     * BootComplete.
     */
    fun fromSafeMode(event: PlayerEvent): PlayerState {
        return when (event) {
            is PlayerEvent.BootComplete -> PlayerState.BOOTSTRAPPING
            else -> PlayerState.SAFE_MODE
        }
    }
}
