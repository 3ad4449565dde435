/*
 * One observed frame of a track: box, detection confidence and timestamp.
 */
package ng.mimu.core.cv.tracking

import ng.mimu.core.cv.detection.BoundingBox

data class BboxSample(
    val bbox: BoundingBox,
    val confidence: Float,
    val atMs: Long,
)
