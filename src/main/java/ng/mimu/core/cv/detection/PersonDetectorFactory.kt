/*
 * Builds a detector in two stages: it checks the model loader result first, then runs delegate
 * selection and detector construction. A failure in either stage is logged and returned as
 * NoCvAvailable with a reason string instead of being thrown, so callers branch on the returned
 * provisioning value.
 */
package ng.mimu.core.cv.detection

import timber.log.Timber

/**
 * Creates a [PersonDetector] or returns a [DetectorProvisioning.NoCvAvailable]
 * outcome if the model fails to load or all TFLite delegates fail.
 */
class PersonDetectorFactory(
    private val modelLoader: ModelLoader
) {
    fun create(): DetectorProvisioning {
        val loaded = modelLoader.load()
        if (loaded is ModelLoadResult.Failure) {
            Timber.w("PersonDetector unavailable: ${loaded.reason}")
            return DetectorProvisioning.NoCvAvailable(loaded.reason)
        }
        loaded as ModelLoadResult.Success

        // Any exception from delegate selection or from the detector constructor, including buffer
        // sizing, becomes NoCvAvailable carrying the exception message.
        return runCatching {
            val selected = DelegateSelector(
                modelBuffer = loaded.modelBuffer,
                manifest = loaded.manifest
            ).select()
            val detector = PersonDetector(
                manifest = loaded.manifest,
                selected = selected
            )
            DetectorProvisioning.Ready(detector)
        }.getOrElse { t ->
            Timber.e(t, "DelegateSelector failed")
            DetectorProvisioning.NoCvAvailable("all delegates failed: ${t.message}")
        }
    }
}
