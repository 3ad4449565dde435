package ng.mimu.core.cv.camera

/**
 * Discriminator for [CameraSource] implementations without relying on `when (source)`
 * type-checking.
 */
enum class CameraKind { CAMERA2, UVC }
