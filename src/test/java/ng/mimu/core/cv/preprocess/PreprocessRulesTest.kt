/*
 * Checks two preprocessing rules on hand-built frames. The first is YUV_420_888 conversion with
 * nearest-neighbour downscaling. The second is the set of tamper flags a TamperDetector raises for
 * dark, flat or repeated RGB frames.
 */
package ng.mimu.core.cv.preprocess

import kotlin.random.Random
import ng.mimu.core.cv.camera.CameraKind
import ng.mimu.core.cv.camera.Frame
import ng.mimu.core.cv.camera.FrameFormat
import ng.mimu.core.cv.camera.RgbFrame
import ng.mimu.core.cv.camera.Size
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class PreprocessRulesTest {

    @Test
    fun yuvWithInterleavedChromaIsConvertedAndDownscaledByNearestNeighbour() {
        // 4x4 luma; chroma at half resolution with pixel stride 2 (interleaved layout).
        val y = ByteArray(16) { (it * 10).toByte() }.also { it[10] = 250.toByte() }
        val u = ByteArray(8) { 128.toByte() }
        // V is 228 only at indexes 2 and 6, the second chroma sample of each chroma row. So only
        // the right column of output pixels gets V = +100.
        val v = ByteArray(8) { if (it % 4 == 2) 228.toByte() else 128.toByte() }
        val frame = Frame(y, u, v, 4, 4, 2, 4, 4, FrameFormat.YUV_420_888, 0, 5L, "camera2:0", CameraKind.CAMERA2)

        val rgb = YuvToRgbConverter().convert(frame, Size(2, 2))

        // Source pixels (0,0), (2,0), (0,2), (2,2); V = +100 adds 140 red and takes 71 green.
        val expected = intArrayOf(0, 0, 0, 160, 0, 20, 80, 80, 80, 255, 179, 250)
        // For example, pixel (2,0) has luma 20, so red is 20+140 = 160, green 20-71 clamps to 0
        // and blue stays 20. Pixel (2,2) has luma 250, giving red 255 after clamping, green 179
        // and blue 250.
        assertArrayEquals(expected, rgb.rgb.map { it.toInt() and 0xFF }.toIntArray())
        assertEquals(5L, rgb.capturedAtNanos)
    }

    private fun frame(seed: Int, level: Int, noise: Int): RgbFrame {
        // The seed makes the noise the same on every run, and nextInt's exclusive upper bound
        // makes the noise span -noise to noise.
        val rnd = Random(seed)
        return RgbFrame(ByteArray(64 * 64 * 3) { (level + rnd.nextInt(-noise, noise + 1)).toByte() }, 64, 64, 0L, "t")
    }

    @Test
    fun tamperFlagsForDarkFlatAndStuckFrames() {
        val detector = TamperDetector()
        assertEquals(setOf(TamperFlag.LightingBad, TamperFlag.CameraLikelyCovered), detector.check(frame(1, 5, 2)).flags)
        assertEquals(emptySet<TamperFlag>(), detector.check(frame(2, 128, 60)).flags)

        val stuck = TamperDetector()
        val same = frame(3, 128, 60)
        // The first repeat starts the run; the third repeat in a row trips it.
        repeat(3) { assertEquals(emptySet<TamperFlag>(), stuck.check(same).flags) }
        assertEquals(setOf(TamperFlag.FrameStuck), stuck.check(same).flags)
    }
}
