package ng.mimu.core.cv.camera

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Common interface for camera sources (Camera2 + UVC). Both produce a stream of
 * [Frame]s for the configured target resolution + frame rate.
 *
 * Implementations are responsible for:
 * - opening the underlying device
 * - delivering frames
 * - emitting [CameraHealthEvent] on [health]
 */
interface CameraSource {
    val capability: CameraCapability
    val health: SharedFlow<CameraHealthEvent>
    /**
     * Lets callers branch on the source type with a plain enum instead of type checks; each
     * implementation reports its own constant.
     */
    val kind: CameraKind

    /**
     * Opens the camera and begins emitting frames. Cancel the collecting
     * coroutine to stop.
     */
    fun frames(config: CaptureConfig): Flow<Frame>
}
