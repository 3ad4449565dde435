package ng.mimu.core.cv.internal.bridge

import kotlinx.coroutines.flow.Flow
import ng.mimu.core.cv.camera.CaptureConfig

/**
 * Abstraction for the source of camera frames.
 *
 * Production: wraps [CameraSourceSelector].
 */
interface CvFrameSource {
    /**
     * Elements are typed Any?, so collectors cast each frame themselves.
     */
    fun frames(config: CaptureConfig): Flow<Any?>
    val sourceLabel: String
}
