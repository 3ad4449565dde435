package ng.mimu.player.diagnostics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ng.mimu.core.sync.DiagnosticsEventBus
import ng.mimu.core.sync.HeartbeatScheduler
import ng.mimu.core.sync.RemoteActionExecutor
import ng.mimu.core.sync.SyncCoordinator
import timber.log.Timber

/**
 * DiagnosticsViewModel
 *
 * Manages the diagnostics HUD state and the 5-OK-press gesture detector.
 *
 * Activation gesture:
 *   [OK_PRESS_THRESHOLD] OK presses, each no more than [OK_PRESS_WINDOW_MS] (3 s) after
 *   the previous one, show the HUD.
 *   The press counter resets if the window expires between consecutive presses.
 *
 * Auto-hide: after 30 s without interaction the overlay is dismissed automatically.
 */
class DiagnosticsViewModel(
    private val repository: DiagnosticsRepository,
    private val eventBus: DiagnosticsEventBus,
    private val syncCoordinator: SyncCoordinator,
    private val heartbeatScheduler: HeartbeatScheduler,
) : ViewModel() {

    companion object {
        /** Maximum gap (ms) between consecutive OK presses before the count starts over. */
        private const val OK_PRESS_WINDOW_MS = 3_000L
        private const val OK_PRESS_THRESHOLD = 5
    }

    val hudVisible: StateFlow<Boolean> = eventBus.hudVisible

    val snapshot: StateFlow<DiagnosticsSnapshot?> =
        repository.snapshotFlow()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val _countdown = MutableStateFlow(30)
    val countdown: StateFlow<Int> = _countdown.asStateFlow()

    private val _actionFeedback = MutableStateFlow<String?>(null)
    val actionFeedback: StateFlow<String?> = _actionFeedback.asStateFlow()

    private var countdownJob: Job? = null

    // ─── Gesture detection ────────────────────────────────────────────────────

    private var okTapCount = 0
    private var lastOkTapMs = 0L

    fun showHud() {
        eventBus.showHud()
        startCountdown()
    }

    fun dismissHud() {
        eventBus.hideHud()
        countdownJob?.cancel()
        _countdown.value = 30
        _actionFeedback.value = null
        // Drop any partial tap chain so taps made before dismissal do not count toward reopening.
        okTapCount = 0
    }

    fun toggleHud() {
        if (hudVisible.value) dismissHud() else showHud()
    }

    /**
     * Called for every confirmed OK tap.
     * Reaching [OK_PRESS_THRESHOLD] taps shows the HUD; any other tap only updates the count.
     *
     * @return true if this call showed the HUD.
     */
    fun handleOkTap(): Boolean {
        val now = System.currentTimeMillis()
        // The first tap always starts a new count, because lastOkTapMs begins at 0. A gap of
        // exactly 3,000 ms still counts as part of the chain.
        if (now - lastOkTapMs > OK_PRESS_WINDOW_MS) okTapCount = 0
        lastOkTapMs = now
        okTapCount++
        return if (okTapCount >= OK_PRESS_THRESHOLD) {
            // Reset before showing, so the next tap starts a fresh chain. Five taps while the HUD
            // is already visible restart its 30 s countdown.
            okTapCount = 0
            showHud()
            true
        } else false
    }

    // ─── Action handlers ──────────────────────────────────────────────────────

    fun onForceSync() {
        if (!hudVisible.value) return
        Timber.i("Diagnostics HUD: force sync")
        syncCoordinator.triggerSyncDown()
        syncCoordinator.triggerSyncUp()
        setFeedback("Force sync triggered")
        resetCountdown()
    }

    fun onClearCache() {
        if (!hudVisible.value) return
        Timber.i("Diagnostics HUD: clear cache")
        viewModelScope.launch { heartbeatScheduler.remoteActionExecutor.handle(listOf(RemoteActionExecutor.CLEAR_CACHE)) }
        setFeedback("Clear cache sent — restart to apply")
        resetCountdown()
    }

    fun onRestartService() {
        if (!hudVisible.value) return
        Timber.i("Diagnostics HUD: restart service")
        setFeedback("Restarting in 2 s…")
        // The 2 s delay lets the feedback message show before the process is killed. The countdown
        // is not restarted here.
        viewModelScope.launch {
            delay(2_000L)
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    fun onSendReport() {
        if (!hudVisible.value) return
        Timber.i("Diagnostics HUD: send diagnostic report")
        heartbeatScheduler.sendDiagnosticReport()
        setFeedback("Report sent — check admin panel in ~60s")
        resetCountdown()
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private fun setFeedback(msg: String) {
        _actionFeedback.value = msg
        viewModelScope.launch {
            delay(4_000L)
            // Clear the message only if it is still the same one, so an older timer never wipes
            // out a newer message.
            if (_actionFeedback.value == msg) _actionFeedback.value = null
        }
    }

    private fun startCountdown() {
        // Cancel any running timer first so only one loop decrements the countdown.
        countdownJob?.cancel()
        _countdown.value = 30
        countdownJob = viewModelScope.launch {
            while (_countdown.value > 0) {
                delay(1_000L)
                _countdown.value -= 1
            }
            // This runs after 30 one-second ticks, so the HUD hides about 30 s after the last
            // restart.
            dismissHud()
        }
    }

    private fun resetCountdown() {
        if (!hudVisible.value) return
        startCountdown()
    }
}
