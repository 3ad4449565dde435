// Stand-in for CameraX's CameraSelector (CameraX is not served here); see ProcessCameraProvider.
package androidx.camera.core

class CameraSelector private constructor(val lensFacing: Int?, internal val filters: List<CameraFilter>) {

    class Builder {
        private var lensFacing: Int? = null
        private val filters = mutableListOf<CameraFilter>()

        fun requireLensFacing(lensFacing: Int): Builder = apply { this.lensFacing = lensFacing }

        fun addCameraFilter(cameraFilter: CameraFilter): Builder = apply { filters += cameraFilter }

        fun build(): CameraSelector = CameraSelector(lensFacing, filters.toList())
    }

    /** The cameras this selector accepts among [cameras], in their order. */
    internal fun filter(cameras: List<CameraInfo>): List<CameraInfo> =
        filters.fold(cameras.filter { lensFacing == null || it.lensFacing == lensFacing }) { acc, f -> f.filter(acc) }

    companion object {
        const val LENS_FACING_UNKNOWN = -1
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
        const val LENS_FACING_EXTERNAL = 2
    }
}

fun interface CameraFilter {
    fun filter(cameraInfos: List<CameraInfo>): List<CameraInfo>
}

/** One camera of the device: its camera2 id and its lens facing (CameraSelector's values). */
class CameraInfo internal constructor(internal val cameraId: String, val lensFacing: Int)
