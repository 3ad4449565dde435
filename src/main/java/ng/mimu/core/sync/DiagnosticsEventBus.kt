/*
 * Holds diagnostics state in three StateFlows: HUD visibility, current play info and last
 * heartbeat time. Collectors see only the latest value, and setting an equal value, such as
 * calling showHud twice, emits nothing new.
 */
package ng.mimu.core.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DiagnosticsEventBus {
    private val _hudVisible = MutableStateFlow(false)
    val hudVisible: StateFlow<Boolean> = _hudVisible.asStateFlow()

    private val _currentPlay = MutableStateFlow<CurrentPlayInfo?>(null)
    val currentPlay: StateFlow<CurrentPlayInfo?> = _currentPlay.asStateFlow()

    /**
     * Null until recordHeartbeat first runs, then the epoch millis of the latest call.
     */
    private val _lastHeartbeatAt = MutableStateFlow<Long?>(null)
    val lastHeartbeatAt: StateFlow<Long?> = _lastHeartbeatAt.asStateFlow()

    fun showHud() { _hudVisible.value = true }
    fun hideHud() { _hudVisible.value = false }
    fun updateCurrentPlay(info: CurrentPlayInfo?) { _currentPlay.value = info }
    fun recordHeartbeat() { _lastHeartbeatAt.value = System.currentTimeMillis() }
}
