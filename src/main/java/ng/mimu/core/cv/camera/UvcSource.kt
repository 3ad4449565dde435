package ng.mimu.core.cv.camera

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flow

/**
 * UVC (USB webcam) backbone source — **DISABLED in this build** because the
 * com.serenegiant:common dependency providing `UVCCamera` is unavailable.
 *
 * Collecting [frames] reports a [CameraError.InitializationFailed] error on
 * [health], then throws it; no frames are emitted.
 */
class UvcSource(
    @Suppress("unused") private val appContext: Context,
    override val capability: CameraCapability.Uvc,
    @Suppress("unused") private val preferredResolution: Size = Size(640, 480),
) : CameraSource {

    override val kind: CameraKind = CameraKind.UVC

    /**
     * replay = 1 keeps the last health event, so a collector that subscribes after the failure
     * still sees the error.
     */
    private val healthSink = MutableSharedFlow<CameraHealthEvent>(
        replay = 1,
        extraBufferCapacity = 0,
    )
    override val health: SharedFlow<CameraHealthEvent> = healthSink

    /**
     * Nothing runs until collection; each collection reports the error again and throws.
     */
    override fun frames(config: CaptureConfig): Flow<Frame> = flow {
        val err = CameraError.InitializationFailed(
            reason = "UVC support is disabled in this build " +
                "— UVCCamera dep is unavailable. Restore com.serenegiant:common " +
                "per HANDOFF.md 'UVC vendoring fallback'.",
            underlying = null,
        )
        // Emitted before the throw so health observers see the failure even when the frames
        // collector only handles the exception.
        healthSink.tryEmit(CameraHealthEvent.Error(err))
        throw err
    }
}
