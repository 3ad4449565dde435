package ng.mimu.core.cv.camera

/** Snapshot of available cameras discovered by [CameraSourceSelector.enumerateAll]. */
data class CameraInventory(
    val builtin: List<CameraCapability.Builtin>,
    val uvc: List<CameraCapability.Uvc>,
) {
    /**
     * Empty only when neither list has a camera.
     */
    val isEmpty: Boolean get() = builtin.isEmpty() && uvc.isEmpty()
    val total: Int get() = builtin.size + uvc.size
}
