package ng.mimu.core.cv

/**
 * Produces structured scene observations from camera frames.
 */
interface SceneObserver {

    /**
     * Observe the current camera frame and emit a structured scene observation.
     */
    suspend fun observe(frameTimestamp: Long, mimuId: String): SceneObservation

    /**
     * Whether the observer is available on this device.
     */
    suspend fun isAvailable(): Boolean
}
