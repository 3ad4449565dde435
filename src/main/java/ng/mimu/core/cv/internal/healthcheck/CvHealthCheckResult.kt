package ng.mimu.core.cv.internal.healthcheck

import ng.mimu.core.cv.detection.TfliteDelegate

/** Snapshot of the CV stack's health; [isHealthy] summarises detector and camera state. */
data class CvHealthCheckResult(
    val detectorReady: Boolean,
    /** "ok" when the detector is ready, otherwise the provisioning failure reason. */
    val detectorReason: String,
    val delegateUsed: TfliteDelegate?,
    val warmUpMs: Float?,
    val meanInferenceMs: Float?,
    val cameraInventoryCount: Int,
    val cameraEnumerationError: String?,
) {
    /**
     * Needs a ready detector, at least one camera and no enumeration error; a failed enumeration
     * fails both camera conditions.
     */
    val isHealthy: Boolean
        get() = detectorReady && cameraInventoryCount > 0 && cameraEnumerationError == null
}
