package ng.mimu.player.recovery

import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.playback.recovery.RecoveryGate

/**
 * Marks any in-flight queue rows as power-cut and unlocks [RecoveryGate]
 * once the marking completes (or fails).
 */
class PowerCutRecovery(
    private val database: MimuDatabase,
    private val logger: StructuredLogger,
    private val recoveryGate: RecoveryGate,
) {

    /**
     * Runs the `markIncompleteAsPowerCut` sweep. The [RecoveryGate.complete]
     * call lives in a `finally` so the gate always unlocks: a DB exception
     * must not leave it locked.
     */
    suspend fun run() {
        try {
            // A failed sweep is logged and counted as 0 rows, so the clean event below is also
            // logged after a failure.
            val marked = runCatching {
                database.playQueueDao().markIncompleteAsPowerCut()
            }.onFailure { t ->
                logger.error("boot.power_cut_recovery.failed", emptyMap(), error = t)
            }.getOrDefault(0)
            // Warn level is used only when at least one row was marked, with the count attached;
            // zero marked rows log at info.
            if (marked > 0) {
                logger.warn(
                    event = "boot.power_cut_recovery.marked",
                    tags = mapOf("rows_marked" to marked),
                )
            } else {
                logger.info(event = "boot.power_cut_recovery.clean")
            }
        } finally {
            recoveryGate.complete()
        }
    }
}
