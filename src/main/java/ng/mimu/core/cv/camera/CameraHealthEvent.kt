package ng.mimu.core.cv.camera

/**
 * Camera health events emitted on the out-of-band health channel
 * (`CameraHealthChannel`).
 */
sealed interface CameraHealthEvent {
    /** A camera operation failed with a typed error. */
    data class Error(val error: CameraError) : CameraHealthEvent

    /** No frames were received within the timeout window. */
    object NoFramesTimeout : CameraHealthEvent

    /** The camera is delivering frames at the observed rate. */
    data class FramesFlowing(val observedFps: Float) : CameraHealthEvent

    /** The camera was closed. */
    object Closed : CameraHealthEvent

    /** A camera was opened with the given capability. */
    data class Opened(val capability: CameraCapability) : CameraHealthEvent
}
