/*
 * Lists the device's cameras on the IO dispatcher by reading each id's characteristics from
 * CameraManager and mapping them to a Builtin capability with its lens facing and YUV_420_888
 * output sizes. If the system service is missing, the result is an empty list.
 */
package ng.mimu.core.cv.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Camera2-backed enumerator. Lists the cameras known to [CameraManager],
 * keeping each camera2 id as-is and reporting its lens facing and YUV output sizes.
 * Cameras whose characteristics can't be read are skipped.
 */
class Camera2Enumerator(
    @ApplicationContext private val context: Context,
) : CameraEnumerator {

    override suspend fun enumerate(): List<CameraCapability.Builtin> = withContext(Dispatchers.IO) {
        val mgr = context.getSystemService(CameraManager::class.java)
            ?: return@withContext emptyList()
        // Any failure while listing ids counts as having no cameras, so it never reaches the
        // caller.
        val ids = try { mgr.cameraIdList } catch (_: Throwable) { emptyArray() }
        ids.mapNotNull { id ->
            try {
                val chars = mgr.getCameraCharacteristics(id)
                val facing = chars.get(CameraCharacteristics.LENS_FACING)
                val cfg = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                // A camera with no stream configuration map is still reported, with an empty
                // resolution list.
                val yuvSizes = cfg?.getOutputSizes(ImageFormat.YUV_420_888) ?: emptyArray()
                CameraCapability.Builtin(
                    cameraId = id,
                    lensFacing = when (facing) {
                        // A missing or unrecognized facing value falls through to UNKNOWN.
                        CameraCharacteristics.LENS_FACING_FRONT -> LensFacing.FRONT
                        CameraCharacteristics.LENS_FACING_BACK -> LensFacing.BACK
                        CameraCharacteristics.LENS_FACING_EXTERNAL -> LensFacing.EXTERNAL
                        else -> LensFacing.UNKNOWN
                    },
                    supportedResolutions = yuvSizes.map {
                        Size(it.width, it.height)
                    },
                )
            } catch (_: Throwable) {
                // Returning null makes mapNotNull drop only this camera and keep the others.
                null
            }
        }
    }
}
