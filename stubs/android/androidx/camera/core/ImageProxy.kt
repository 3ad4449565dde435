// Stand-in for CameraX's ImageProxy and ImageInfo (CameraX is not served here): one YUV_420_888
// frame delivered by the stand-in ProcessCameraProvider.
package androidx.camera.core

import android.media.Image

class ImageProxy internal constructor(
    val image: Image?,
    val width: Int,
    val height: Int,
    val imageInfo: ImageInfo,
    private val onClose: () -> Unit,
) : AutoCloseable {
    override fun close() = onClose()
}

class ImageInfo internal constructor(val rotationDegrees: Int, val timestamp: Long)
