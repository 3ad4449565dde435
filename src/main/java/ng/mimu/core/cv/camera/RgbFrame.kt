/*
 * Holds one packed RGB image at three bytes per pixel, and construction fails when called from
 * inside a serializer.
 */
package ng.mimu.core.cv.camera

class RgbFrame(
    val rgb: ByteArray,
    val width: Int,
    val height: Int,
    val capturedAtNanos: Long,
    val sourceId: String,
) {
    init {
        // For example, 640x480 needs exactly 921600 bytes.
        require(rgb.size == width * height * 3) {
            "RGB buffer size ${rgb.size} != width*height*3 (${width * height * 3})"
        }
        NoDiskWriteEnforcer.assertNotInSerializer("RgbFrame")
    }
}
