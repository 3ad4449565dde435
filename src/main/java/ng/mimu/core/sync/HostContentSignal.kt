package ng.mimu.core.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Emits the time of the last host-content change through [changedAt].
 */
class HostContentSignal {
    /**
     * 0 means no change has been signalled yet; collectors receive it at once.
     */
    private val _changedAt = MutableStateFlow(0L)
    val changedAt: StateFlow<Long> = _changedAt.asStateFlow()

    fun signalChanged() {
        // Signals within the same millisecond set an equal value and emit only once.
        _changedAt.value = System.currentTimeMillis()
    }
}
