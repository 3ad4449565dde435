/*
 * Outcome of loading a model: the manifest with its buffer, or a failure reason.
 */
package ng.mimu.core.cv.detection

import java.nio.ByteBuffer

sealed class ModelLoadResult {
    data class Success(
        val manifest: ModelManifest,
        val modelBuffer: ByteBuffer,
    ) : ModelLoadResult()

    data class Failure(val reason: String) : ModelLoadResult()
}
