/*
 * Builds a TFLite interpreter by trying NNAPI, then GPU, then CPU on one model buffer. Each level
 * is constructed, then given one warm-up and benchmarkRuns timed inferences on seeded random
 * input. The first level that passes is returned with the earlier rejections attached. tryDelegate
 * reports failure by returning null after storing the failed benchmark in lastFailedBenchmark,
 * which select reads right away, so every null path must set it. A failed level closes what it
 * built before the next level is tried.
 */
package ng.mimu.core.cv.detection

import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.random.Random

import org.tensorflow.lite.Delegate
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate
import org.tensorflow.lite.nnapi.NnApiDelegate

import timber.log.Timber

/**
 * Creates a TFLite [Interpreter] on the best available delegate for this device.
 *
 * Order: NNAPI → GPU → CPU. Each level is benchmarked (one warm-up plus
 * [benchmarkRuns] timed inferences). If construction or any inference throws, the
 * selector moves to the next level. If CPU fails as well, selection fails.
 */
class DelegateSelector(
    private val modelBuffer: ByteBuffer,
    private val manifest: ModelManifest,
    private val numCpuThreads: Int = 2,
    private val benchmarkRuns: Int = 5,
) {

    /**
     * Returns at the first level that succeeds. If CPU fails as well, error throws
     * IllegalStateException naming each delegate with its reason, for example NNAPI=construction:
     * … and GPU=warmup: ….
     */
    fun select(): SelectedInterpreter {
        val rejected = mutableListOf<DelegateBenchmark>()

        tryDelegate(TfliteDelegate.NNAPI)?.let { return it.withHistory(rejected) }
        // The !! depends on tryDelegate having written lastFailedBenchmark on both of its
        // null-returning paths.
        rejected += lastFailedBenchmark!!

        tryDelegate(TfliteDelegate.GPU)?.let { return it.withHistory(rejected) }
        rejected += lastFailedBenchmark!!

        val cpu = tryDelegate(TfliteDelegate.CPU)
            ?: run {
                rejected += lastFailedBenchmark!!
                error("All TFLite delegates failed. Rejections: ${rejected.joinToString { "${it.delegate}=${it.failureReason}" }}")
            }
        return cpu.withHistory(rejected)
    }

    /**
     * Set only by tryDelegate when it returns null, and read by select right after that; it is
     * never reset.
     */
    private var lastFailedBenchmark: DelegateBenchmark? = null

    private fun tryDelegate(target: TfliteDelegate): SelectedInterpreter? {
        val options = Interpreter.Options()
        var nativeDelegate: Delegate? = null
        val interp: Interpreter
        try {
            // A delegate that cannot be built on this device fails here like the interpreter.
            nativeDelegate = when (target) {
                TfliteDelegate.NNAPI -> {
                    val nn = NnApiDelegate()
                    options.addDelegate(nn)
                    nn
                }
                TfliteDelegate.GPU -> {
                    val gpu = GpuDelegate()
                    options.addDelegate(gpu)
                    gpu
                }
                TfliteDelegate.CPU -> {
                    options.setNumThreads(numCpuThreads)
                    null
                }
            }
            interp = Interpreter(modelBuffer, options)
        } catch (t: Throwable) {
            lastFailedBenchmark = DelegateBenchmark(
                target, succeeded = false, warmUpMs = 0f,
                meanInferenceMs = 0f, p95InferenceMs = 0f,
                failureReason = "construction: ${t.message}",
            )
            // No interpreter exists here, so the native delegate, if built, is the only thing left
            // to release.
            runCatching { nativeDelegate?.close() }
            Timber.w(t, "DelegateSelector: $target construction failed")
            return null
        }

        // Benchmark: allocate a reusable input buffer + output buffer.
        val bench = benchmark(interp, target)
        if (!bench.succeeded) {
            lastFailedBenchmark = bench
            // The interpreter is closed before its delegate, and runCatching keeps a failing close
            // from stopping the fall-through to the next level.
            runCatching { interp.close() }
            runCatching { nativeDelegate?.close() }
            Timber.w("DelegateSelector: $target benchmark failed: ${bench.failureReason}")
            return null
        }

        // select replaces the empty rejection list through withHistory, and the delegate travels
        // with the interpreter that uses it.
        return SelectedInterpreter(interp, target, bench, emptyList(), nativeDelegate)
    }

    private fun benchmark(interp: Interpreter, target: TfliteDelegate): DelegateBenchmark {
        // Input size is the product of the shape times the element size, e.g. shape [1, 320, 320,
        // 3] in float32 gives 307200 × 4 = 1228800 bytes. The output is always sized as 4-byte
        // floats.
        val inputBytes = manifest.inputShape.reduce { acc, d -> acc * d } *
            bytesPerElement(manifest.inputDtype)
        val outputBytes = manifest.outputShape.reduce { acc, d -> acc * d } * 4 // float32 out
        val input = ByteBuffer.allocateDirect(inputBytes).order(ByteOrder.nativeOrder())
        // A fixed seed gives the same input bytes on every level and every call.
        input.put(Random(0).nextBytes(inputBytes))
        input.rewind()
        val output = ByteBuffer.allocateDirect(outputBytes).order(ByteOrder.nativeOrder())

        // Warm-up (includes model init).
        val warmStart = System.nanoTime()
        try {
            interp.run(input, output)
        } catch (t: Throwable) {
            return DelegateBenchmark(
                target, succeeded = false, warmUpMs = 0f,
                meanInferenceMs = 0f, p95InferenceMs = 0f,
                failureReason = "warmup: ${t.message}",
            )
        }
        val warmUpMs = (System.nanoTime() - warmStart) / 1_000_000f

        val timings = FloatArray(benchmarkRuns)
        for (i in 0 until benchmarkRuns) {
            // Both buffers go back to position zero so each run reads the whole input and writes
            // the output from its start.
            input.rewind()
            output.rewind()
            val runStart = System.nanoTime()
            try {
                interp.run(input, output)
            } catch (t: Throwable) {
                return DelegateBenchmark(
                    target, succeeded = false, warmUpMs = warmUpMs,
                    meanInferenceMs = 0f, p95InferenceMs = 0f,
                    failureReason = "run $i: ${t.message}",
                )
            }
            timings[i] = (System.nanoTime() - runStart) / 1_000_000f
        }
        timings.sort()
        val mean = timings.average().toFloat()
        // Integer index into the sorted timings: 5 runs give 5 * 95 / 100 = 4, which is the
        // slowest run. The clamp keeps the index inside the array.
        val p95 = timings[(benchmarkRuns * 95 / 100).coerceAtMost(benchmarkRuns - 1)]

        return DelegateBenchmark(
            delegate = target,
            succeeded = true,
            warmUpMs = warmUpMs,
            meanInferenceMs = mean,
            p95InferenceMs = p95,
        )
    }

    /**
     * Any dtype not listed falls back to one byte per element.
     */
    private fun bytesPerElement(dtype: String): Int = when (dtype.lowercase()) {
        "float32" -> 4
        "float16" -> 2
        "int8", "uint8" -> 1
        else -> 1
    }

    /**
     * Keeps all other fields and replaces only the rejection list.
     */
    private fun SelectedInterpreter.withHistory(history: List<DelegateBenchmark>): SelectedInterpreter =
        copy(rejected = history)

    companion object
}
