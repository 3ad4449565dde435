/*
 * Screens RGB frames for tampering. check derives luma mean and variance, samples similarity to
 * the stored previous frame, and turns threshold crossings into TamperFlag values. The previous
 * frame and the run of near-identical frames persist between calls, so frames should arrive in
 * order from one source.
 */
package ng.mimu.core.cv.preprocess

import ng.mimu.core.cv.camera.RgbFrame

/**
 * Stateful tamper detector. Stateful because [TamperFlag.FrameStuck] needs to compare
 * the current frame against the previous one.
 */
class TamperDetector(
    private val brightnessLow: Int = 10,
    private val brightnessHigh: Int = 245,
    private val varianceLow: Float = 100f,
    private val similarityThreshold: Float = 0.99f,
    private val stuckFrameCount: Int = 3,
) {
    private var previousRgb: ByteArray? = null
    private var consecutiveSimilar = 0

    fun check(frame: RgbFrame): TamperCheckResult {
        val stats = computeStats(frame.rgb)
        // The first frame has no predecessor, so it gets similarity 0 and resets the run.
        val sim = previousRgb?.let { computeSimilarity(frame.rgb, it) } ?: 0f

        // With stuckFrameCount 3, four near-identical frames in a row are needed: the count goes
        // 0, 1, 2, 3 and FrameStuck fires on the fourth.
        consecutiveSimilar = if (sim >= similarityThreshold) consecutiveSimilar + 1 else 0

        val flags = buildSet<TamperFlag> {
            if (stats.mean < brightnessLow || stats.mean > brightnessHigh) add(TamperFlag.LightingBad)
            if (stats.variance < varianceLow) add(TamperFlag.CameraLikelyCovered)
            if (consecutiveSimilar >= stuckFrameCount) add(TamperFlag.FrameStuck)
        }
        // Copied after flagging so the next call compares against this frame even if the caller
        // reuses its buffer.
        previousRgb = frame.rgb.copyOf()
        return TamperCheckResult(flags, stats.mean, stats.variance, sim)
    }

    private fun computeStats(rgb: ByteArray): Stats {
        val pixels = rgb.size / 3
        var sum = 0L
        for (i in 0 until pixels) sum += luma(rgb, i * 3)
        val mean = sum.toFloat() / pixels
        var varSum = 0.0
        for (i in 0 until pixels) {
            val l = luma(rgb, i * 3) - mean
            varSum += l * l
        }
        return Stats(mean, (varSum / pixels).toFloat())
    }

    private fun luma(rgb: ByteArray, idx: Int): Int {
        val r = rgb[idx].toInt() and 0xFF
        val g = rgb[idx + 1].toInt() and 0xFF
        val b = rgb[idx + 2].toInt() and 0xFF
        // Integer BT.601 luma weights scaled by 1000, giving a value in 0..255.
        return (r * 299 + g * 587 + b * 114) / 1000
    }

    // Samples every 100th byte and counts near-identical values.
    private fun computeSimilarity(a: ByteArray, b: ByteArray): Float {
        // Frames of different sizes count as dissimilar. Sampling does not align with channels: a
        // 300-byte frame samples indexes 0, 100 and 200, so total is 3.
        if (a.size != b.size) return 0f
        val step = 100
        var total = 0
        var same = 0
        var i = 0
        while (i < a.size) {
            val ra = a[i].toInt() and 0xFF
            val rb = b[i].toInt() and 0xFF
            if (kotlin.math.abs(ra - rb) <= 2) same++
            total++
            i += step
        }
        return if (total == 0) 0f else same.toFloat() / total.toFloat()
    }

    internal data class Stats(val mean: Float, val variance: Float)
}
