/*
 * Bundles one frame's tamper flags with its luma statistics; anomalous when any flag is set.
 */
package ng.mimu.core.cv.preprocess

data class TamperCheckResult(
    val flags: Set<TamperFlag>,
    val meanLuma: Float,
    val varianceLuma: Float,
    val similarityWithPrev: Float,
) {
    val isAnomalous: Boolean get() = flags.isNotEmpty()
}
