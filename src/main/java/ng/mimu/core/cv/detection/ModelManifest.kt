package ng.mimu.core.cv.detection

import kotlinx.serialization.Serializable

/**
 * Model manifest — describes a detection model and its input/output layout.
 */
@Serializable
data class ModelManifest(
    val modelId: String,
    val modelFile: String,
    val inputShape: List<Int>,       // [batch, H, W, C]
    val inputDtype: String,
    val outputShape: List<Int>,
    val outputFormat: String,
    val classNames: List<String>,
    val confidenceThreshold: Float,
    val nmsIouThreshold: Float,
    val trainedOn: String,
    val quantization: String,
    val checksumSha256: String,
) {
    /**
     * Width is index 2 because inputShape is [batch, H, W, C]; a shape with fewer than four
     * entries throws IndexOutOfBoundsException.
     */
    val inputWidth: Int get() = inputShape[2]
    val inputHeight: Int get() = inputShape[1]
    val inputChannels: Int get() = inputShape[3]
}
