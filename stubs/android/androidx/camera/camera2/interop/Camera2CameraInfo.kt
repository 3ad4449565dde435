// Stand-in for CameraX's Camera2 interop (CameraX is not served here): the camera2 id of a CameraInfo.
package androidx.camera.camera2.interop

import androidx.camera.core.CameraInfo

class Camera2CameraInfo private constructor(val cameraId: String) {
    companion object {
        @JvmStatic
        fun from(cameraInfo: CameraInfo): Camera2CameraInfo = Camera2CameraInfo(cameraInfo.cameraId)
    }
}
