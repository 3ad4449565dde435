package ng.mimu.core.statemachine

/**
 * SideEffect — Complete set of side effects emitted during state transitions.
 *
 * These are descriptions of WHAT should happen, not HOW.
 * Side effect handlers subscribe to the SideEffect flow
 * and coordinate domain operations accordingly.
 */
sealed class SideEffect {
    /**
     * Start network monitoring for connectivity changes.
     */
    data class StartNetworkMonitoring(val interval_ms: Int = 5000) : SideEffect()

    /**
     * Start background sync workers for content fetch/validation.
     */
    data class StartSyncWorkers(
        val interval_minutes: Int = 360,
        val window_minutes: Int = 15
    ) : SideEffect()

    /**
     * Adjust sync frequency (e.g., reduce when degraded, restore when synced).
     */
    data class AdjustSyncFrequency(
        val interval_minutes: Int,
        val window_minutes: Int
    ) : SideEffect()

    /**
     * Start background music/creative downloads.
     */
    data class StartCreativeDownloads(val partial: Boolean = false) : SideEffect()

    /**
     * Stop background sync workers.
     */
    object StopSyncWorkers : SideEffect()

    /**
     * Stop creative downloads.
     */
    object StopCreativeDownloads : SideEffect()

    /**
     * Stop network monitoring.
     */
    object StopNetworkMonitoring : SideEffect()

    /**
     * Switch playback strategy (server-driven vs. local schedule).
     */
    data class SwitchPlaybackStrategy(
        val strategy: PlaybackStrategy
    ) : SideEffect() {
        /**
         * Chosen per state in onEnterState. SERVER_WITH_FALLBACK is used only for SYNCED and
         * FALLBACK_ONLY only for SAFE_MODE.
         */
        enum class PlaybackStrategy {
            SERVER_WITH_FALLBACK,    // Use server schedule, fall back to local
            LOCAL_SCHEDULE_ONLY,     // Use local schedule only (offline)
            FALLBACK_ONLY            // No network decisions at all
        }
    }

    /**
     * Notify System Integrity Watchdog of state change.
     */
    data class NotifyWatchdog(
        val state: PlayerState,
        val allowsServerDecisions: Boolean
    ) : SideEffect()

    /**
     * Log state transition for audit trail.
     */
    data class LogStateTransition(
        val from: PlayerState,
        val to: PlayerState,
        val event: PlayerEvent,
        val timestamp: Long
    ) : SideEffect()

    /**
     * Log general metric (e.g., offline duration, state duration).
     */
    data class LogMetric(
        val key: String,
        val value: Double,
        val metadata: Map<String, String> = emptyMap(),
        val timestamp: Long = System.currentTimeMillis()
    ) : SideEffect()

    /**
     * Log error with context.
     */
    data class LogError(
        val message: String,
        val cause: Throwable? = null,
        val state: PlayerState?,
        val timestamp: Long = System.currentTimeMillis()
    ) : SideEffect()

    /**
     * Drain/clear any pending play queue on recovery.
     */
    data class DrainPlayQueue(val clear: Boolean = false) : SideEffect()
}

/**
 * Side effects triggered by state entry.
 * Called by StateMachine when a transition enters the state.
 */
fun onEnterState(state: PlayerState): List<SideEffect> {
    // The `when` is an expression over the enum, so a new PlayerState value won't compile until it
    // has an entry here. Collectors receive the effects in list order.
    return when (state) {
        // Only monitoring starts here. Sync workers start only on entering SYNCED or RECOVERING.
        PlayerState.BOOTSTRAPPING -> listOf(
            SideEffect.StartNetworkMonitoring()
        )

        // This is the only state whose watchdog notice allows server decisions. It pairs with
        // SERVER_WITH_FALLBACK. The 360/15 values equal the StartSyncWorkers defaults.
        PlayerState.SYNCED -> listOf(
            SideEffect.StartSyncWorkers(
                interval_minutes = 360,      // 6 hours
                window_minutes = 15           // ±15 min flex
            ),
            SideEffect.StartCreativeDownloads(partial = false),
            SideEffect.SwitchPlaybackStrategy(SideEffect.SwitchPlaybackStrategy.PlaybackStrategy.SERVER_WITH_FALLBACK),
            SideEffect.NotifyWatchdog(state = PlayerState.SYNCED, allowsServerDecisions = true)
        )

        // Emits AdjustSyncFrequency, not StartSyncWorkers. A 1440-minute interval with ±60 min
        // flex means one sync a day instead of four in SYNCED. Downloads are partial.
        PlayerState.DEGRADED -> listOf(
            SideEffect.AdjustSyncFrequency(
                interval_minutes = 1440,     // 24 hours (reduced)
                window_minutes = 60          // ±60 min flex
            ),
            SideEffect.StartCreativeDownloads(partial = true),
            SideEffect.SwitchPlaybackStrategy(SideEffect.SwitchPlaybackStrategy.PlaybackStrategy.LOCAL_SCHEDULE_ONLY),
            SideEffect.NotifyWatchdog(state = PlayerState.DEGRADED, allowsServerDecisions = false)
        )

        // Workers and downloads stop, but network monitoring is not stopped here, unlike
        // SAFE_MODE.
        PlayerState.OFFLINE -> listOf(
            SideEffect.StopSyncWorkers,
            SideEffect.StopCreativeDownloads,
            SideEffect.SwitchPlaybackStrategy(SideEffect.SwitchPlaybackStrategy.PlaybackStrategy.LOCAL_SCHEDULE_ONLY),
            SideEffect.NotifyWatchdog(state = PlayerState.OFFLINE, allowsServerDecisions = false)
        )

        // Workers restart on a 15-minute interval with ±5 min flex. The play queue is cleared
        // before downloads restart. Playback stays local and server decisions stay off until a
        // transition to SYNCED.
        PlayerState.RECOVERING -> listOf(
            SideEffect.StartSyncWorkers(
                interval_minutes = 15,       // Immediate sync window (expedite)
                window_minutes = 5
            ),
            SideEffect.DrainPlayQueue(clear = true),
            SideEffect.StartCreativeDownloads(partial = false),
            SideEffect.SwitchPlaybackStrategy(SideEffect.SwitchPlaybackStrategy.PlaybackStrategy.LOCAL_SCHEDULE_ONLY),
            SideEffect.NotifyWatchdog(state = PlayerState.RECOVERING, allowsServerDecisions = false)
        )

        // Everything stops, including network monitoring. The error log comes last, after the
        // watchdog has been told.
        PlayerState.SAFE_MODE -> listOf(
            SideEffect.StopSyncWorkers,
            SideEffect.StopCreativeDownloads,
            SideEffect.StopNetworkMonitoring,
            SideEffect.SwitchPlaybackStrategy(SideEffect.SwitchPlaybackStrategy.PlaybackStrategy.FALLBACK_ONLY),
            SideEffect.NotifyWatchdog(state = PlayerState.SAFE_MODE, allowsServerDecisions = false),
            SideEffect.LogError(
                message = "Entered SAFE_MODE due to excessive crashes",
                state = PlayerState.SAFE_MODE
            )
        )
    }
}

/**
 * Side effects triggered by state exit.
 * Called by StateMachine when a transition leaves the state.
 */
fun onExitState(state: PlayerState): List<SideEffect> {
    return when (state) {
        PlayerState.BOOTSTRAPPING -> emptyList()

        PlayerState.SYNCED -> emptyList()

        PlayerState.DEGRADED -> emptyList()

        // OFFLINE is the only state with exit effects. They are emitted while the machine still
        // reports OFFLINE.
        PlayerState.OFFLINE -> listOf(
            SideEffect.LogMetric(
                key = "offline_duration_ms",
                value = 0.0,
                metadata = mapOf("state" to "OFFLINE")
            )
        )

        PlayerState.RECOVERING -> emptyList()

        PlayerState.SAFE_MODE -> emptyList()
    }
}
