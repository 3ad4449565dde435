// Stand-in for CameraX's ImageAnalysis use case (CameraX is not served here): it holds the
// analyzer that the stand-in ProcessCameraProvider hands each frame to.
package androidx.camera.core

import java.util.concurrent.Executor

class ImageAnalysis private constructor() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        fun setTargetResolution(resolution: android.util.Size): Builder = this

        fun setBackpressureStrategy(strategy: Int): Builder = this

        fun setOutputImageFormat(outputImageFormat: Int): Builder = this

        fun build(): ImageAnalysis = ImageAnalysis()
    }

    @Volatile internal var executor: Executor? = null
    @Volatile internal var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        const val OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1
    }
}
