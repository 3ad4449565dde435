// Stand-in for CameraX's ProcessCameraProvider (CameraX is not served here, and this machine has
// no camera). Binding resolves the selector against the cameras that the device's CameraManager
// lists (Robolectric's, filled by the host or a test), and fails as CameraX does when none
// matches. A bound ImageAnalysis receives, while its lifecycle is started, the image files of
// the folder named by the `mimu.camera.frames` system property, in name order, once per bind, as
// YUV_420_888 frames (I420 planes) about FRAME_INTERVAL_MS apart, each after the previous one was
// closed. With no such folder the camera delivers no frames.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class ProcessCameraProvider private constructor() {

    private val bound = mutableMapOf<ImageAnalysis, Thread?>()
    @Volatile private var context: Context? = null

    /**
     * Unlike CameraX, which returns the bound Camera and must be called on the main thread, this
     * returns nothing and checks no thread.
     */
    @Synchronized
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: ImageAnalysis) {
        val manager = context?.getSystemService(CameraManager::class.java)
        // camera2's lens facings (front 0, back 1, external 2) are CameraX's values.
        val cameras = manager?.cameraIdList.orEmpty().map { id ->
            val facing = manager!!.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
            CameraInfo(id, facing ?: CameraSelector.LENS_FACING_UNKNOWN)
        }
        require(cameraSelector.filter(cameras).isNotEmpty()) { "No available camera can be found" }
        for (useCase in useCases) {
            bound[useCase] = null
            lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> start(useCase)
                    Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY -> stop(useCase)
                    else -> Unit
                }
            })
        }
    }

    @Synchronized
    fun unbindAll() {
        bound.values.forEach { it?.interrupt() }
        bound.clear()
    }

    @Synchronized
    fun unbind(vararg useCases: ImageAnalysis) {
        for (useCase in useCases) bound.remove(useCase)?.interrupt()
    }

    @Synchronized
    private fun start(useCase: ImageAnalysis) {
        if (useCase in bound && bound[useCase] == null) bound[useCase] = thread(name = "camera-stand-in") { deliver(useCase) }
    }

    @Synchronized
    private fun stop(useCase: ImageAnalysis) {
        bound[useCase]?.interrupt()
        if (useCase in bound) bound[useCase] = null
    }

    private fun deliver(useCase: ImageAnalysis) {
        val folder = System.getProperty("mimu.camera.frames")?.let(::File)
        val files = folder?.listFiles()?.filter { it.isFile }?.sortedBy { it.name }.orEmpty()
        try {
            for (file in files) {
                val picture = ImageIO.read(file) ?: continue
                val closed = Semaphore(0)
                val proxy = toYuvProxy(picture, System.nanoTime()) { closed.release() }
                val executor = useCase.executor ?: return
                val analyzer = useCase.analyzer ?: return
                executor.execute { analyzer.analyze(proxy) }
                closed.tryAcquire(10, TimeUnit.SECONDS)
                Thread.sleep(FRAME_INTERVAL_MS)
            }
        } catch (_: InterruptedException) {
            // Unbound or stopped.
        }
    }

    private fun toYuvProxy(picture: java.awt.image.BufferedImage, timestampNanos: Long, onClose: () -> Unit): ImageProxy {
        val w = picture.width
        val h = picture.height
        val cw = (w + 1) / 2
        val ch = (h + 1) / 2
        val y = ByteArray(w * h)
        val u = ByteArray(cw * ch)
        val v = ByteArray(cw * ch)
        for (row in 0 until h) for (col in 0 until w) {
            val rgb = picture.getRGB(col, row)
            val r = rgb shr 16 and 0xFF
            val g = rgb shr 8 and 0xFF
            val b = rgb and 0xFF
            // BT.601 full range, the inverse of the app's YuvToRgbConverter.
            y[row * w + col] = ((299 * r + 587 * g + 114 * b) / 1000).toByte()
            if (row % 2 == 0 && col % 2 == 0) {
                val c = (row / 2) * cw + col / 2
                u[c] = ((-169 * r - 331 * g + 500 * b) / 1000 + 128).coerceIn(0, 255).toByte()
                v[c] = ((500 * r - 419 * g - 81 * b) / 1000 + 128).coerceIn(0, 255).toByte()
            }
        }
        val planes = arrayOf(plane(y, w), plane(u, cw), plane(v, cw))
        val image = object : Image() {
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = w
            override fun getHeight() = h
            override fun getTimestamp() = timestampNanos
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes(): Array<Plane> = planes
            override fun close() {}
        }
        // Rotation is always 0 here, whereas CameraX reports the rotation each frame needs
        // relative to its target.
        return ImageProxy(image, w, h, ImageInfo(0, timestampNanos), onClose)
    }

    private fun plane(data: ByteArray, rowStride: Int): Image.Plane = object : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(data)
    }

    companion object {
        private const val FRAME_INTERVAL_MS = 66L
        private val instance by lazy { ProcessCameraProvider() }

        /**
         * The future is already complete when returned, whereas CameraX's completes only once its
         * camera initialization has finished.
         */
        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            Futures.immediateFuture(instance.also { it.context = context.applicationContext })
    }
}
