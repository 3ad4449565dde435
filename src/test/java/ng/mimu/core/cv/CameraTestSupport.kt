package ng.mimu.core.cv

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/** Registers a built-in camera with Robolectric's CameraManager. */
fun addCamera(context: Context, id: String, facing: Int) {
    val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
    shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
    shadowOf(context.getSystemService(CameraManager::class.java)).addCamera(id, chars)
}
