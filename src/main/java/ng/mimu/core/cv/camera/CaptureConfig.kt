package ng.mimu.core.cv.camera

/**
 * Configuration for one capture pipeline session.
 *
 * @property targetResolution Preferred frame size.
 * @property targetFps Frames per second target.
 * @property dropWhenBusy When true, the source drops frames while busy. Default true.
 */
data class CaptureConfig(
    val targetResolution: Size = Size(640, 480),
    val targetFps: Float = 1f,
    val dropWhenBusy: Boolean = true,
)
