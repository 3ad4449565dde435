package ng.mimu.core.cv

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.random.Random
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/** Registers a built-in camera with Robolectric's CameraManager. */
fun addCamera(context: Context, id: String, facing: Int) {
    val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
    shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
    shadowOf(context.getSystemService(CameraManager::class.java)).addCamera(id, chars)
}

/** Writes frames of two dark figures walking across a noisy light scene in opposite directions, one above the other. */
fun writeFrames(dir: File, count: Int): File {
    val rnd = Random(7)
    for (i in 0 until count) {
        val img = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 240) for (x in 0 until 320) {
            val figureX = if (y in 10 until 110) 20 + 8 * i else if (y in 125 until 225) 260 - 8 * i else -100
            val v = if (x in figureX until figureX + 40) 30 else 170 + rnd.nextInt(-15, 16)
            img.setRGB(x, y, (v shl 16) or (v shl 8) or v)
        }
        ImageIO.write(img, "png", File(dir, "frame%03d.png".format(i)))
    }
    return dir
}

/** Lets the main looper (where the camera binds) run for [ms] while work goes on elsewhere. */
fun runMainLooperFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
