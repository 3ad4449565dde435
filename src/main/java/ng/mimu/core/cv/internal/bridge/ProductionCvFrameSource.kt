/*
 * Lazily picks one camera source from the selector when frames are first collected, caches it with
 * its capability, and forwards that source's frames for every config. A mutex serializes the first
 * selection so concurrent collectors share one source. The label reads the cached capability.
 */
package ng.mimu.core.cv.internal.bridge

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ng.mimu.core.cv.camera.CameraCapability
import ng.mimu.core.cv.camera.CameraSource
import ng.mimu.core.cv.camera.CameraSourceSelector
import ng.mimu.core.cv.camera.CaptureConfig

/**
 * Production [CvFrameSource] — acquires a single [CameraSource] from
 * the selector and reuses it across frame requests.
 */
class ProductionCvFrameSource(
    @JvmField val cameraSelector: CameraSourceSelector,
) : CvFrameSource {

    @JvmField @Volatile var cameraSource: CameraSource? = null
    @JvmField @Volatile var capability: CameraCapability? = null
    @JvmField val mutex = Mutex()

    override val sourceLabel: String
        get() = capability?.label ?: "uninitialized"

    /**
     * Selection runs when the flow is collected, not when frames() is called.
     */
    override fun frames(config: CaptureConfig): Flow<Any?> = flow {
        val source = ensureSource()
        emitAll(source.frames(config))
    }

    /**
     * Returns the cached source, or else calls select() under the lock and caches the result and
     * its capability.
     */
    suspend fun ensureSource(): CameraSource = mutex.withLock {
        cameraSource ?: cameraSelector.select().also {
            cameraSource = it
            capability = it.capability
        }
    }
}
