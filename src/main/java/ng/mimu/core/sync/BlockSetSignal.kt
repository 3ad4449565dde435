/*
 * Stores the epoch millis of the latest signalChanged call in a StateFlow, starting at 0; two
 * calls in one millisecond emit only once.
 */
package ng.mimu.core.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BlockSetSignal {
    private val _changedAt = MutableStateFlow(0L)
    val changedAt: StateFlow<Long> = _changedAt.asStateFlow()

    fun signalChanged() {
        _changedAt.value = System.currentTimeMillis()
    }
}
