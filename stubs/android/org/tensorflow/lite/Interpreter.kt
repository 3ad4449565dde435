// Stand-in for TensorFlow Lite's Interpreter: the native runtime cannot load on a desktop JVM.
// It runs no network. run() reads the input image (square, RGB, uint8) and writes one person
// candidate per dark region, in the YOLOv8 person-only layout [1, 5, N] (channel-major cx, cy,
// w, h, confidence; pixel units; confidence is how much of its box the region fills). An
// Interpreter asked to use a delegate (NNAPI; the GPU delegate cannot even be built) refuses, as on a
// machine without them.
package org.tensorflow.lite

import java.nio.ByteBuffer
import kotlin.math.sqrt

class Interpreter(model: ByteBuffer, options: Options) : AutoCloseable {

    class Options {
        internal val delegates = mutableListOf<Delegate>()

        fun addDelegate(delegate: Delegate): Options = apply { delegates += delegate }

        fun setNumThreads(numThreads: Int): Options = this
    }

    init {
        // A TFLite flatbuffer carries the file identifier "TFL3" at bytes 4..7.
        require(model.capacity() >= 8 && (4..7).map { model.get(it).toInt().toChar() }.joinToString("") == "TFL3") {
            "The model is not a valid Flatbuffer buffer"
        }
        options.delegates.firstOrNull()?.let {
            throw IllegalArgumentException("Internal error: Failed to apply delegate: ${it.javaClass.simpleName} is not available on this device")
        }
    }

    fun run(input: Any, output: Any) {
        val inBuf = input as ByteBuffer
        val outBuf = (output as ByteBuffer).duplicate().order(output.order())
        val side = sqrt(inBuf.capacity() / 3.0).toInt()
        fun channel(i: Int): Int = inBuf.get(i).toInt() and 0xFF
        val dark = BooleanArray(side * side) { p ->
            (channel(p * 3) * 299 + channel(p * 3 + 1) * 587 + channel(p * 3 + 2) * 114) / 1000 < DARK_LUMA
        }
        val n = outBuf.capacity() / 4 / 5
        for (i in 0 until 5 * n) outBuf.putFloat(i * 4, 0f)
        var found = 0
        val stack = IntArray(side * side)
        for (start in dark.indices) {
            if (!dark[start] || found >= n) continue
            // Flood-fills one 4-connected dark region, tracking its bounds.
            var top = 0; var minX = side; var minY = side; var maxX = -1; var maxY = -1; var area = 0
            dark[start] = false
            stack[top++] = start
            while (top > 0) {
                val p = stack[--top]
                val x = p % side; val y = p / side
                area++
                if (x < minX) minX = x; if (x > maxX) maxX = x
                if (y < minY) minY = y; if (y > maxY) maxY = y
                for (q in intArrayOf(if (x > 0) p - 1 else -1, if (x < side - 1) p + 1 else -1, p - side, p + side)) {
                    if (q >= 0 && q < dark.size && dark[q]) { dark[q] = false; stack[top++] = q }
                }
            }
            if (area < side * side / MIN_AREA_DIVISOR) continue
            val w = (maxX - minX + 1).toFloat(); val h = (maxY - minY + 1).toFloat()
            val values = floatArrayOf(minX + w / 2f, minY + h / 2f, w, h, area / (w * h))
            for (a in values.indices) outBuf.putFloat((a * n + found) * 4, values[a])
            found++
        }
    }

    override fun close() {}

    private companion object {
        const val DARK_LUMA = 64
        /** Regions smaller than 1/500 of the image are noise, not people. */
        const val MIN_AREA_DIVISOR = 500
    }
}
