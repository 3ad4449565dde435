package ng.mimu.core.cv.camera

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Out-of-band camera health event channel, backed by a `SharedFlow` with
 * configurable replay (none by default) and an extra buffer of 32 events.
 */
class CameraHealthChannel(replayHistory: Int = 0) {
    /**
     * With no subscribers, events beyond replay are dropped. Once 32 extra slots fill behind a
     * slow collector, emit suspends and tryEmit returns false.
     */
    private val _events = MutableSharedFlow<CameraHealthEvent>(
        replay = replayHistory,
        extraBufferCapacity = 32,
    )

    /** Read-only view of the health events. */
    val events: SharedFlow<CameraHealthEvent>
        get() = _events.asSharedFlow()

    /** Producers emit into this. */
    val sink: MutableSharedFlow<CameraHealthEvent>
        get() = _events
}
