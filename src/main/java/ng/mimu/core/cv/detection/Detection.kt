/*
 * One detected object: a center-format box, a class index and a confidence.
 */
package ng.mimu.core.cv.detection

data class Detection(
    val bbox: BoundingBox,
    val classId: Int,
    val confidence: Float,
)
