package ng.mimu.core.cv.camera

object VidPidWhitelist {

    /** Devices that must be forced into the pure-UVC code path. */
    val UVC_ONLY: Set<VidPid> = setOf(
        VidPid(0x046D, 0x0825),
        VidPid(0x046D, 0x082D),
        VidPid(0x046D, 0x082C),
        VidPid(0x046D, 0x0892),
        VidPid(0x046D, 0x08E5),
    )

    /** Vendors whose every device is treated as UVC-only. */
    val UVC_PREFERRED_VENDORS: Set<Int> = setOf(
        0x046D,
    )

    fun isUvcOnly(capability: CameraCapability.Uvc): Boolean {
        val key = VidPid(capability.vendorId, capability.productId)
        // True for a listed pair, or for any device of a listed vendor whatever its product id.
        return key in UVC_ONLY || capability.vendorId in UVC_PREFERRED_VENDORS
    }
}
