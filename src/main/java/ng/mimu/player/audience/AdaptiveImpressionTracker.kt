package ng.mimu.player.audience

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.playback.CVImpressionTracker
import ng.mimu.player.PlayerAnalytics

/**
 * Audience tracker that picks the camera-based tracker when it is available and falls back to the
 * BLE tracker otherwise. The choice is made once and then reused for every call.
 */
class AdaptiveImpressionTracker(
    private val cv: CVImpressionTracker,
    private val ble: BleImpressionTracker,
    private val logger: StructuredLogger,
) : CVImpressionTracker {
    /**
     * Volatile so the lock-free read above sees the stored choice.
     */
    @Volatile
    private var chosen: CVImpressionTracker? = null
    private val mutex = Mutex()

    /** Returns the selected tracker, selecting it under the lock on first use. */
    suspend fun pick(): CVImpressionTracker {
        chosen?.let { return it }
        return mutex.withLock {
            // Checked again under the lock because another coroutine may have finished selecting
            // while this one waited, so selection and its logging run only once.
            chosen ?: run {
                // A failing availability check counts as "camera not usable".
                val useCv = runCatching { cv.isAvailable() }.getOrDefault(false)
                val pick = if (useCv) cv else ble
                val mode = if (useCv) "cv" else "ble"
                logger.info(
                    "audience.mode_selected",
                    mapOf("mode" to mode, "ble_usable" to ble.isAvailable()),
                )
                PlayerAnalytics.log("audience_mode_selected", mapOf("mode" to mode))
                // Stored only after logging; if logging or the BLE check throws, nothing is kept
                // and the next call selects again.
                chosen = pick
                pick
            }
        }
    }

    override suspend fun startTracking(playId: String) {
        pick().startTracking(playId)
    }

    override suspend fun stopTracking(playId: String) = pick().stopTracking(playId)

    override suspend fun cancelTracking(playId: String) = pick().cancelTracking(playId)

    /**
     * Reports the chosen tracker, and a first call here triggers selection.
     */
    override suspend fun isAvailable(): Boolean = pick().isAvailable()
}
