/*
 * Publishes the default display's state and physical pixel size as a shared flow that replays the
 * latest value. Updates come from display listener callbacks on the main thread and from a
 * fixed-interval poll on the default dispatcher. Both rebuild the state from scratch through
 * computeCurrent and emit it without suspending. start registers the listener and emits a first
 * value. The listener is unregistered once the poll stops when the scope is cancelled.
 */
package ng.mimu.core.playback.display

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.view.Display
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DisplayWatcher(private val appContext: Context) {

    private val displayManager = appContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Late collectors get the latest state from the single replayed value. The extra buffer lets
     * tryEmit succeed without suspending while collectors lag; once it is full, tryEmit returns
     * false and that value is dropped.
     */
    private val _state = MutableSharedFlow<DisplayState>(
        replay = 1,
        extraBufferCapacity = 16,
    )
    val state: SharedFlow<DisplayState> = _state.asSharedFlow()

    /** Interval of the poll that backs the display listener. */
    private val pollIntervalMs = 5_000L

    private val listener = DisplayWatcherListener(this)

    /** The returned Job completes when [scope] is cancelled. */
    fun start(scope: CoroutineScope): Job {
        displayManager.registerDisplayListener(listener, mainHandler)
        emitCurrent() // Seed with whatever's present now.

        val pollJob = scope.launch(Dispatchers.Default) {
            while (isActive) {
                delay(pollIntervalMs)
                emitCurrent()
            }
        }

        // This job waits on the poll, so its finally block runs on cancellation and removes the
        // listener; runCatching absorbs any failure to unregister.
        return scope.launch {
            try {
                pollJob.join()
            } finally {
                runCatching { displayManager.unregisterDisplayListener(listener) }
            }
        }
    }

    fun emitCurrent() {
        _state.tryEmit(computeCurrent())
    }

    fun computeCurrent(): DisplayState {
        val display = runCatching { displayManager.getDisplay(Display.DEFAULT_DISPLAY) }.getOrNull()
            ?: return DisplayState.Disconnected

        // A display that is switched off counts as disconnected.
        if (display.state == Display.STATE_OFF) return DisplayState.Disconnected

        val mode = display.mode
        // A mode whose physical width or height is zero or negative is reported as disconnected
        // rather than as a zero-sized display.
        if (mode.physicalWidth <= 0 || mode.physicalHeight <= 0) {
            return DisplayState.Disconnected
        }
        return DisplayState.Connected(
            displayId = display.displayId,
            width = mode.physicalWidth,
            height = mode.physicalHeight,
        )
    }

    companion object
}
