package ng.mimu.core.cv.camera

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

/**
 * CameraX-backed implementation of [CameraSource].
 *
 *  - CameraX binds to a lifecycle owner whose state we drive explicitly
 *    on the main thread.
 *  - Latest-frame-only is enforced by `ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST`
 *    and a single-slot `DROP_OLDEST` buffer.
 */
class Camera2Source(
    private val appContext: Context,
    override val capability: CameraCapability.Builtin,
    private val analyzerExecutor: Executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "camera2-analyzer").apply { priority = Thread.NORM_PRIORITY + 1 }
    },
) : CameraSource {

    override val kind: CameraKind = CameraKind.CAMERA2

    private val healthChannel = CameraHealthChannel(1)
    override val health: SharedFlow<CameraHealthEvent> get() = healthChannel.events

    @SuppressLint("UnsafeOptInUsageError")
    override fun frames(config: CaptureConfig): Flow<Frame> = callbackFlow {
        // A fresh owner per collection, so every frames() call gets its own bind and unbind cycle.
        // Its LifecycleRegistry may only be touched on the main thread, so it is created there, at
        // its first use in the bind post below.
        val lifecycleOwner by lazy { ControllableLifecycleOwner() }
        val provider: ProcessCameraProvider = try {
            // get() blocks until the provider future completes. A failure is reported on health
            // and ends the flow with that error.
            ProcessCameraProvider.getInstance(appContext).get()
        } catch (t: Throwable) {
            val err = CameraError.InitializationFailed("ProcessCameraProvider unavailable", t)
            healthChannel.sink.tryEmit(CameraHealthEvent.Error(err))
            close(err)
            return@callbackFlow
        }

        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(android.util.Size(config.targetResolution.width, config.targetResolution.height))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
            .build()

        // Runs on analyzerExecutor. Because of the fused single-slot DROP_OLDEST buffer, trySend
        // never fails for lack of space. A waiting frame is replaced by the newer one.
        imageAnalysis.setAnalyzer(analyzerExecutor) { proxy ->
            try {
                val frame = proxyToFrame(proxy)
                trySend(frame)
            } catch (t: Throwable) {
                // A per-frame failure is reported with code -1 but does not end the flow.
                healthChannel.sink.tryEmit(
                    CameraHealthEvent.Error(CameraError.NativeError(-1, t.message ?: "")),
                )
            } finally {
                // Closing in finally releases the proxy even when conversion fails. CameraX
                // delivers no further frame to the analyzer until it is closed.
                proxy.close()
            }
        }

        val selector = CameraSelector.Builder()
            .requireLensFacing(capability.lensFacing.toCameraXFacing())
            // The camera of this capability, not merely the first one with its lens facing.
            .addCameraFilter { infos -> infos.filter { Camera2CameraInfo.from(it).cameraId == capability.cameraId } }
            .build()

        // ProcessCameraProvider.bindToLifecycle must run on the main thread.
        val main = Handler(Looper.getMainLooper())
        main.post {
            try {
                // Unbinds every use case on the process-wide provider, not only this source's.
                provider.unbindAll()
                provider.bindToLifecycle(lifecycleOwner, selector, imageAnalysis)
                // Moving the owner to an active state only after binding is what starts the bound
                // camera.
                lifecycleOwner.markStarted()
                healthChannel.sink.tryEmit(CameraHealthEvent.Opened(capability))
            } catch (t: Throwable) {
                val err = CameraError.InitializationFailed("bindToLifecycle failed", t)
                healthChannel.sink.tryEmit(CameraHealthEvent.Error(err))
                // After this close, the awaitClose block still posts the unbind and the Closed
                // event.
                close(err)
            }
        }

        // Teardown is posted to the same main looper, so it runs after the bind post even when
        // collection is cancelled early.
        awaitClose {
            main.post {
                // Only this collection's use case, so another collection's stream keeps running.
                try { provider.unbind(imageAnalysis) } catch (_: Throwable) {}
                lifecycleOwner.markDestroyed()
                healthChannel.sink.tryEmit(CameraHealthEvent.Closed)
            }
        }
    }.buffer(capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private fun proxyToFrame(proxy: ImageProxy): Frame {
        // Throwing here is caught by the analyzer and reported as a health error.
        val image = proxy.image ?: throw CameraError.NativeError(-1, "ImageProxy.image is null")
        // YUV_420_888 images carry three planes: Y, U, V in that order.
        val yPlane = image.planes[0]
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]

        // The Frame contract holds raw planar buffers—we copy them out so
        // the ImageProxy can be released immediately.
        val y = ByteArray(yPlane.buffer.remaining()).also { yPlane.buffer.get(it) }
        // Strides travel with the copies because rows may be padded. For example, a pixelStride of
        // 2 means only every second byte of a chroma buffer belongs to that plane.
        val u = ByteArray(uPlane.buffer.remaining()).also { uPlane.buffer.get(it) }
        val v = ByteArray(vPlane.buffer.remaining()).also { vPlane.buffer.get(it) }

        return Frame(
            y = y,
            u = u,
            v = v,
            yRowStride = yPlane.rowStride,
            uvRowStride = uPlane.rowStride,
            uvPixelStride = uPlane.pixelStride,
            width = proxy.width,
            height = proxy.height,
            format = FrameFormat.YUV_420_888,
            rotationDegrees = proxy.imageInfo.rotationDegrees,
            capturedAtNanos = proxy.imageInfo.timestamp,
            sourceId = "camera2:${capability.cameraId}",
            sourceKind = kind,
        )
    }

    // Each lens facing requires the same facing in CameraX.
    private fun LensFacing.toCameraXFacing(): Int = when (this) {
        LensFacing.FRONT -> androidx.camera.core.CameraSelector.LENS_FACING_FRONT
        LensFacing.BACK -> androidx.camera.core.CameraSelector.LENS_FACING_BACK
        LensFacing.EXTERNAL -> androidx.camera.core.CameraSelector.LENS_FACING_EXTERNAL
        LensFacing.UNKNOWN -> androidx.camera.core.CameraSelector.LENS_FACING_UNKNOWN
    }

    /** Lifecycle owner whose state we drive explicitly per bind/unbind cycle. */
    class ControllableLifecycleOwner : LifecycleOwner {
        private val registry = LifecycleRegistry(this).apply {
            currentState = Lifecycle.State.INITIALIZED
        }
        override val lifecycle: Lifecycle get() = registry

        fun markStarted() {
            registry.currentState = Lifecycle.State.CREATED
            registry.currentState = Lifecycle.State.STARTED
            registry.currentState = Lifecycle.State.RESUMED
        }
        fun markDestroyed() {
            // DESTROYED is final for a LifecycleRegistry, so each owner serves a single bind
            // cycle. An owner whose bind failed never left INITIALIZED, from where a registry
            // cannot move to DESTROYED, so it is left as it is.
            if (registry.currentState == Lifecycle.State.INITIALIZED) return
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }
}
