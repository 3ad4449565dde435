package ng.mimu.core.cv.detection

/**
 * Result of a micro-benchmark on one delegate.
 *
 * - [warmUpMs] is the first call's latency (includes one-time initialization).
 * - [meanInferenceMs] and [p95InferenceMs] are computed from the N timed runs.
 * - [succeeded] is false if any exception was thrown during the run.
 */
data class DelegateBenchmark(
    val delegate: TfliteDelegate,
    val succeeded: Boolean,
    val warmUpMs: Float,
    val meanInferenceMs: Float,
    val p95InferenceMs: Float,
    val failureReason: String? = null,
)
