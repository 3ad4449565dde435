package ng.mimu.core.cv.camera

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onEach

/**
 * Watchdog wrapping a [Frame] flow. Emits [CameraHealthEvent] through the given
 * [emit]ter when no frame has been received for [timeoutMs] (default 5s).
 *
 * Frames are fed through [observe] and the
 * [CameraHealthMonitor.watchForTimeout] coroutine handles the no-frames-timeout
 * scenario.
 */
class CameraHealthMonitor(
    private val emit: MutableSharedFlow<CameraHealthEvent>,
    private val timeoutMs: Long = DEFAULT_TIMEOUT_MS,
    private val reportIntervalMs: Long = DEFAULT_REPORT_INTERVAL_MS,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    /**
     * Starts at construction time, so the timeout counts from monitor creation even if no frame
     * ever arrives.
     */
    @Volatile private var lastFrameAt: Long = clock()
    @Volatile private var framesSinceReport: Int = 0
    @Volatile private var lastReportAt: Long = lastFrameAt

    /**
     * Watches the incoming [Flow] for frame activity and emits `FramesFlowing`
     * once per report interval. Passes the frames through unchanged.
     */
    fun observe(frames: Flow<Frame>): Flow<Frame> = frames.onEach { frame ->
        val now = clock()
        lastFrameAt = now
        framesSinceReport += 1
        val windowMs = now - lastReportAt
        if (windowMs >= reportIntervalMs) {
            // Average over the elapsed window, e.g. 50 frames over 5000 ms gives 50 * 1000 / 5000
            // = 10 fps.
            val fps = framesSinceReport * 1000f / windowMs
            // tryEmit never suspends; if the shared flow has no buffer room the event is dropped,
            // but the counter still resets.
            emit.tryEmit(CameraHealthEvent.FramesFlowing(observedFps = fps))
            framesSinceReport = 0
            lastReportAt = now
        }
    }

    /**
     * Starts the timeout watchdog on [scope]. Returns the watchdog [Job] — cancel
     * it when the source is closing.
     */
    fun watchForTimeout(scope: CoroutineScope): Job = scope.launch {
        while (isActive) {
            // Polling at half the timeout means a stall is reported between timeoutMs and 1.5 ×
            // timeoutMs after the last frame (5000 → checks every 2500 ms).
            delay(timeoutMs / 2)
            val sinceLast = clock() - lastFrameAt
            if (sinceLast > timeoutMs) {
                // Repeats on every check while frames stay stopped, not just once.
                emit.tryEmit(CameraHealthEvent.NoFramesTimeout)
            }
        }
    }

    companion object {
        const val DEFAULT_TIMEOUT_MS: Long = 5_000
        const val DEFAULT_REPORT_INTERVAL_MS: Long = 5_000
    }
}
