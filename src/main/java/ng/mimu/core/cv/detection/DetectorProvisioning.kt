package ng.mimu.core.cv.detection

/**
 * Detector provisioning state: either a ready detector or the reason no detector is available.
 */
sealed class DetectorProvisioning {
    data class Ready(val detector: PersonDetector) : DetectorProvisioning()
    /**
     * Lets callers proceed without computer vision instead of failing.
     */
    data class NoCvAvailable(val reason: String) : DetectorProvisioning()
}
