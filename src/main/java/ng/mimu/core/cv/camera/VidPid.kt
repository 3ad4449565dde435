package ng.mimu.core.cv.camera

/**
 * USB vendor/product id pair. [toString] renders it as lowercase hex `vvvv:pppp`.
 */
data class VidPid(val vendorId: Int, val productId: Int) {
    /**
     * Zero-padded to four hex digits, e.g. vendor 0x1 and product 0xAB give "0001:00ab".
     */
    override fun toString(): String =
        "%04x:%04x".format(vendorId, productId)
}
