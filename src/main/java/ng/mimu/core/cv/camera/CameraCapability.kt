package ng.mimu.core.cv.camera

/**
 * A camera device. Sources are heterogeneous: built-in cameras and
 * external UVC cameras. Exactly one of these subtypes represents any
 * given camera.
 *
 * @property supportedResolutions Sizes the camera advertises. MAY be empty.
 */
sealed interface CameraCapability {
    val supportedResolutions: List<Size>
    val label: String

    data class Builtin(
        val cameraId: String,
        val lensFacing: LensFacing,
        override val supportedResolutions: List<Size>,
    ) : CameraCapability {
        /**
         * lowercase() ignores the device locale, so the label stays the same in every locale.
         */
        override val label: String = "builtin:${cameraId}:${lensFacing.name.lowercase()}"
    }

    /**
     * Generic UVC (USB Video Class) camera, identified by its USB vendor and
     * product ids.
     */
    data class Uvc(
        val deviceName: String,
        val vendorId: Int,
        val productId: Int,
        val productName: String?,
        override val supportedResolutions: List<Size>,
    ) : CameraCapability {
        /**
         * Four-digit zero-padded lowercase hex: vendorId 0x1a, productId 0x2b5 give
         * "uvc:001a:02b5". Ids above 0xffff print more digits.
         */
        override val label: String = "uvc:%04x:%04x".format(vendorId, productId)
    }
}
