/*
 * Wraps a TFLite interpreter to find people in RGB frames. detect copies the frame into a reused
 * direct input buffer and runs the interpreter into a reused direct output buffer. It then decodes
 * the channel-major float output into person detections above the manifest's confidence threshold
 * and greedily removes overlapping boxes. Both buffers are sized once from manifest shapes and
 * shared by every call, so calls on one instance must not overlap. close releases the interpreter
 * first, then any native delegate, and ignores a failure from either.
 */
package ng.mimu.core.cv.detection

import java.nio.ByteBuffer
import java.nio.ByteOrder

import ng.mimu.core.cv.camera.RgbFrame

/**
 * TFLite-based person detector running YOLOv8-style head outputs.
 *
 * Tensor shapes and dtypes come from the active [ModelManifest]. The detector
 * decodes either a `(1, 5, N)` "person-only" head or a `(1, 4+K, N)` COCO head
 * into [ng.mimu.core.cv.detection.Detection]s and applies NMS.
 *
 * Lifecycle: instantiate via [PersonDetectorFactory]; call [close] to release
 * native resources.
 */
class PersonDetector internal constructor(
    private val manifest: ModelManifest,
    private val selected: SelectedInterpreter
) : AutoCloseable {

    val delegateUsed: TfliteDelegate get() = selected.delegate

    /**
     * Sized as the product of the input shape without its batch dimension times the dtype width;
     * native byte order is set before any puts.
     */
    private val inputBuffer: ByteBuffer = ByteBuffer
        .allocateDirect(inputBytes())
        .order(ByteOrder.nativeOrder())

    /**
     * The output is always read as float32, so its size is the product of all output dimensions
     * times 4; for example, shape (1, 5, 8400) gives 168000 bytes.
     */
    private val outputBuffer: ByteBuffer = ByteBuffer
        .allocateDirect(outputBytes())
        .order(ByteOrder.nativeOrder())

    /** Benchmark average inference time. Returns mean ms over [runs] iterations. */
    fun benchmark(runs: Int = 5): Float {
        val times = FloatArray(runs)
        for (i in 0 until runs) {
            // Only positions are reset here; the input holds whatever the last writeInput call
            // left in it.
            inputBuffer.rewind()
            outputBuffer.rewind()
            val t0 = System.nanoTime()
            selected.interpreter.run(inputBuffer, outputBuffer)
            times[i] = (System.nanoTime() - t0) / 1_000_000f
        }
        return times.average().toFloat()
    }

    val benchmark: DelegateBenchmark get() = selected.benchmark

    val delegateRejections: List<DelegateBenchmark> get() = selected.rejected

    fun detect(frame: RgbFrame): List<Detection> {
        writeInput(frame)
        // The rewind lets the interpreter fill the output from offset 0; timing covers only the
        // run call, not input conversion or decoding.
        outputBuffer.rewind()

        val t0 = System.nanoTime()
        selected.interpreter.run(inputBuffer, outputBuffer)
        lastInferenceLatencyNanos = System.nanoTime() - t0

        // A second rewind makes asFloatBuffer view the output from its start.
        outputBuffer.rewind()
        val raw = decodeOutput()
        return nms(raw, manifest.nmsIouThreshold)
    }

    val lastInferenceMs: Float get() = lastInferenceLatencyNanos / 1_000_000f

    override fun close() {
        // The interpreter is closed before the delegate it was built on, and each close is wrapped
        // so that one failure does not skip the other.
        runCatching { selected.interpreter.close() }
        runCatching { selected.nativeDelegate?.close() }
    }

    private var lastInferenceLatencyNanos: Long = 0L

    private fun writeInput(frame: RgbFrame) {
        inputBuffer.rewind()
        val src = frame.rgb
        // Frames must already be at model resolution, because no resizing happens here.
        require(frame.width == manifest.inputWidth && frame.height == manifest.inputHeight) {
            "input size ${frame.width}x${frame.height} != expected ${manifest.inputWidth}x${manifest.inputHeight}"
        }
        when (manifest.inputDtype.lowercase()) {
            "uint8" -> inputBuffer.put(src)
            "float32" -> {
                // Normalize each unsigned byte to [0, 1].
                for (b in src) {
                    // Masking with 0xFF reads the signed byte as 0..255; for example, byte -1
                    // becomes 255 and then 1.0.
                    val u = (b.toInt() and 0xFF) / 255f
                    inputBuffer.putFloat(u)
                }
            }
            else -> error("Unsupported inputDtype: ${manifest.inputDtype}")
        }
    }

    private fun decodeOutput(): List<Detection> = when (manifest.outputFormat) {
        "yolov8_person_only" -> decodeYolov8PersonOnly()
        "yolov8_coco" -> decodeYolov8Coco()
        else -> error("Unsupported outputFormat: ${manifest.outputFormat}")
    }

    private fun decodeYolov8PersonOnly(): List<Detection> {
        // The output is channel-major: value c of candidate i sits at c * n + i, with rows cx, cy,
        // w, h and conf.
        val n = manifest.outputShape[2]
        val out = ArrayList<Detection>()
        val floats = outputBuffer.asFloatBuffer()

        val cxBase = 0 * n; val cyBase = 1 * n
        val wBase  = 2 * n; val hBase  = 3 * n
        val confBase = 4 * n

        for (i in 0 until n) {
            val conf = floats[confBase + i]
            if (conf < manifest.confidenceThreshold) continue
            out.add(
                Detection(
                    bbox = BoundingBox(
                        cx = floats[cxBase + i],
                        cy = floats[cyBase + i],
                        w  = floats[wBase + i],
                        h  = floats[hBase + i]
                    ),
                    classId = 0,
                    confidence = conf
                )
            )
        }
        return out
    }

    private fun decodeYolov8Coco(): List<Detection> {
        val n = manifest.outputShape[2]
        // Rows 0 to 3 hold box values and each remaining row holds one class score, with person in
        // row 4.
        val numClasses = manifest.outputShape[1] - 4
        val out = ArrayList<Detection>()
        val floats = outputBuffer.asFloatBuffer()

        for (i in 0 until n) {
            // class score for person (index 0)
            val person = floats[(4) * n + i]
            if (person < manifest.confidenceThreshold) continue
            // Skip if any other class dominates.
            var top = person
            // The loop stops at the first class scoring above person, and equal scores keep the
            // candidate; for example, person 0.6 and car 0.7 give top 0.7, which is not 0.6, so
            // the candidate is skipped.
            for (c in 1 until numClasses) {
                val v = floats[(4 + c) * n + i]
                if (v > top) { top = v; break }
            }
            if (top != person) continue

            out.add(
                Detection(
                    bbox = BoundingBox(
                        cx = floats[0 * n + i],
                        cy = floats[1 * n + i],
                        w  = floats[2 * n + i],
                        h  = floats[3 * n + i]
                    ),
                    classId = 0,
                    confidence = person
                )
            )
        }
        return out
    }

    private fun nms(detections: List<Detection>, iouThreshold: Float): List<Detection> {
        // Zero or one detection needs no suppression.
        if (detections.size <= 1) return detections
        // Boxes are taken in order of highest confidence, and each one is dropped if its IoU with
        // any kept box reaches the threshold; for example, with threshold 0.5, an IoU of exactly
        // 0.5 drops the box.
        val sorted = detections.sortedByDescending { it.confidence }
        val keep = ArrayList<Detection>()
        outer@ for (d in sorted) {
            for (k in keep) {
                if (d.bbox.intersectionOverUnion(k.bbox) >= iouThreshold) continue@outer
            }
            keep.add(d)
        }
        return keep
    }

    private fun inputBytes(): Int {
        // Batch=1.
        val perSample = manifest.inputShape.drop(1).reduce { a, b -> a * b }
        return perSample * when (manifest.inputDtype.lowercase()) {
            "uint8" -> 1
            "int8"  -> 1
            "float16" -> 2
            "float32" -> 4
            else -> 4
        }
    }

    private fun outputBytes(): Int = manifest.outputShape.reduce { a, b -> a * b } * 4
}
