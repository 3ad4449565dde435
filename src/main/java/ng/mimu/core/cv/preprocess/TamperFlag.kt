/*
 * Names the three tamper conditions. Equality, hashing and toString all use the name string, so
 * sets deduplicate flags by name.
 */
package ng.mimu.core.cv.preprocess

sealed class TamperFlag(val name: String) {
    override fun toString() = name
    override fun hashCode() = name.hashCode()
    override fun equals(other: Any?) = other is TamperFlag && other.name == name

    object CameraLikelyCovered : TamperFlag("CAMERA_LIKELY_COVERED")
    object LightingBad : TamperFlag("LIGHTING_BAD")
    object FrameStuck : TamperFlag("FRAME_STUCK")
}
