/*
 * Converts a YUV 4:2:0 camera frame into a packed RGB byte array at a target size, taking the
 * nearest source pixel for each output pixel. Row and pixel strides from the frame locate luma and
 * chroma samples, so chroma may be planar or interleaved.
 */
package ng.mimu.core.cv.preprocess

import ng.mimu.core.cv.camera.Frame
import ng.mimu.core.cv.camera.RgbFrame
import ng.mimu.core.cv.camera.Size

/**
 * YUV_420_888 → RGB888 with nearest-neighbor downscale, in one pass.
 */
class YuvToRgbConverter {

    // Probes for the optional native library; the Kotlin path is used either way.
    private val nativePresent: Boolean by lazy {
        runCatching {
            System.loadLibrary("mimucv")
            nativeProbe() == 1
        }.getOrDefault(false)
    }

    fun convert(frame: Frame, targetSize: Size): RgbFrame {
        return if (nativePresent) convertKotlin(frame, targetSize) else convertKotlin(frame, targetSize)
    }

    internal fun convertKotlin(frame: Frame, targetSize: Size): RgbFrame {
        val dstW = targetSize.width
        val dstH = targetSize.height
        val srcW = frame.width
        val srcH = frame.height
        val rgb = ByteArray(dstW * dstH * 3)

        // Simple nearest-neighbor with chroma upsampling.
        val xRatio = (srcW shl 16) / dstW
        val yRatio = (srcH shl 16) / dstH

        for (dy in 0 until dstH) {
            val sy = (dy * yRatio) ushr 16
            val yRow = frame.yRowStride * sy
            // Chroma has half resolution in each direction, so source row 7 reads chroma row 3.
            val uvY = sy shr 1
            val uvRow = frame.uvRowStride * uvY
            for (dx in 0 until dstW) {
                val sx = (dx * xRatio) ushr 16
                val yVal = frame.y[yRow + sx].toInt() and 0xFF
                val uvX = sx shr 1
                // The same index serves both the U and V buffers, and uvPixelStride steps over
                // interleaved samples.
                val uvIdx = uvRow + frame.uvPixelStride * uvX
                val u = (frame.u[uvIdx].toInt() and 0xFF) - 128
                val v = (frame.v[uvIdx].toInt() and 0xFF) - 128
                // The coefficients are divided by 1024 through shr 10, so 1436 approximates 1.40.
                val r = yVal + ((1436 * v) shr 10)
                val g = yVal - ((352 * u) shr 10) - ((731 * v) shr 10)
                val b = yVal + ((1815 * u) shr 10)
                val i = (dy * dstW + dx) * 3
                rgb[i] = clamp(r)
                rgb[i + 1] = clamp(g)
                rgb[i + 2] = clamp(b)
            }
        }
        return RgbFrame(rgb, dstW, dstH, frame.capturedAtNanos, frame.sourceId)
    }

    private fun clamp(v: Int): Byte = when {
        v < 0 -> 0
        // Unsigned 255 stored as a signed byte is -1.
        v > 255 -> -1
        else -> v.toByte()
    }

    private external fun nativeProbe(): Int
}
