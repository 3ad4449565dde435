package ng.mimu.core.cv.camera

/**
 * Enumerates cameras available on the device. Implementations differ per
 * camera source (built-in or external UVC).
 */
fun interface CameraEnumerator {
    /**
     * Returns Any?, so callers must check the result's type before using it.
     */
    suspend fun enumerate(): Any?
}
