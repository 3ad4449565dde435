package ng.mimu.core.cv.camera

/**
 * Typed camera failure. All camera errors flow through this hierarchy so
 * callers can dispatch deterministically. No string matching.
 */
sealed class CameraError(message: String, cause: Throwable? = null) : RuntimeException(message, cause) {

    /** Camera permission was denied. */
    data class PermissionDenied(val permissionName: String) :
        CameraError("Camera permission denied: $permissionName")

    /** Device exposes no camera. */
    object NoCameraAvailable :
        CameraError("No camera enumerated on this device")

    /**
     * Camera initialization failed for an operationally specific reason.
     * Distinct from [PermissionDenied] (user denial) and [Disconnected]
     * (mid-session loss).
     */
    data class InitializationFailed(val reason: String, val underlying: Throwable? = null) :
        CameraError("Camera initialization failed: $reason", underlying)

    /** Live stream stopped delivering frames within the given timeout. */
    data class FrameTimeout(val millis: Long) :
        CameraError("No frames received within ${millis}ms")

    /** The camera does not support the requested operation or configuration. */
    data class Unsupported(val detail: String) :
        CameraError("Camera unsupported: $detail")

    /** Native layer returned an error code with no more specific mapping. */
    data class NativeError(val code: Int, val detail: String) :
        CameraError("Camera native error $code: $detail")

    /** Camera was disconnected mid-session. */
    object Disconnected :
        CameraError("Camera disconnected mid-session")
}
