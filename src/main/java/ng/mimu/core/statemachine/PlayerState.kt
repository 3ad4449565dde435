package ng.mimu.core.statemachine

/**
 * The player's offline-lifecycle states, driven by [StateTransition].
 */
enum class PlayerState {
    BOOTSTRAPPING,
    SYNCED,
    DEGRADED,
    OFFLINE,
    RECOVERING,
    SAFE_MODE;

    /** Server decisions are trusted only in SYNCED; every other state plays from local data. */
    fun allowsServerDecisions(): Boolean = this == SYNCED
}
