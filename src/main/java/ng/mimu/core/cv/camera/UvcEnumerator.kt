package ng.mimu.core.cv.camera

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Walks `UsbManager.deviceList` and returns USB Video Class devices.
 * No UsbManager access at construction time — lazy.
 *
 * USB Video Class identification:
 * 1. Top-level `UsbDevice.deviceClass == 14` → UVC.
 * 2. Else, any `UsbInterface.interfaceClass == 14` → UVC compound device
 *    (e.g., webcam with mic — class 1 audio interface plus class 14 video).
 */
class UvcEnumerator(
    @ApplicationContext private val context: Context,
) : CameraEnumerator {

    /**
     * Runs on Dispatchers.IO; a missing USB service gives an empty list rather than an exception.
     */
    override suspend fun enumerate(): List<CameraCapability> = withContext(Dispatchers.IO) {
        val usb = context.getSystemService(Context.USB_SERVICE) as? UsbManager
            ?: return@withContext emptyList()
        // Non-UVC devices are dropped; every kept device reports the same single size.
        usb.deviceList.values.mapNotNull { device ->
            if (!isUvc(device)) return@mapNotNull null
            CameraCapability.Uvc(
                deviceName = device.deviceName,
                vendorId = device.vendorId,
                productId = device.productId,
                productName = device.productName,
                // Only a 640x480 baseline is advertised.
                supportedResolutions = listOf(Size(640, 480)),
            )
        }
    }

    /**
     * The device class is checked first, then each interface, so a compound device with audio plus
     * video still counts.
     */
    private fun isUvc(device: UsbDevice): Boolean {
        if (device.deviceClass == UVC_DEVICE_CLASS) return true
        for (i in 0 until device.interfaceCount) {
            if (device.getInterface(i).getInterfaceClass() == UVC_DEVICE_CLASS) return true
        }
        return false
    }

    private companion object {
        /**
         * USB class code for video, used for both device and interface checks.
         */
        const val UVC_DEVICE_CLASS = 14
    }
}
