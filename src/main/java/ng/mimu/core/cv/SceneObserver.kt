package ng.mimu.core.cv

import ng.mimu.core.cv.measurement.SceneObservation

/**
 * Produces structured scene observations from camera frames.
 */
interface SceneObserver {

    /**
     * Observe the camera for [durationMs] and emit a structured scene observation, or null
     * when no detector is available.
     */
    suspend fun observe(durationMs: Long, modelVersion: String?): SceneObservation?

    /**
     * Whether the observer is available on this device.
     */
    suspend fun isAvailable(): Boolean
}
