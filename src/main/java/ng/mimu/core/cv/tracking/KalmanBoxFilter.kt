/*
 * Smooths a bounding box with four independent constant-velocity Kalman1D filters, one each for
 * center x, center y, width and height. Callers predict each frame, update only when a detection
 * matched, then read state().
 */
package ng.mimu.core.cv.tracking

import ng.mimu.core.cv.detection.BoundingBox

/**
 * Tracks a bounding box's four components (center x/y, width, height), each
 * with its own 1-D Kalman filter.
 */
class KalmanBoxFilter(initial: BoundingBox) {
    private val cxFilter = Kalman1D(initial.cx)
    private val cyFilter = Kalman1D(initial.cy)
    /**
     * Size filters use velocity process noise 0.01 instead of the default 0.1, so their rate of
     * change adapts more slowly than the center's.
     */
    private val wFilter = Kalman1D(initial.w, processNoiseVelocity = 0.01f)
    private val hFilter = Kalman1D(initial.h, processNoiseVelocity = 0.01f)

    fun predict() {
        cxFilter.predict()
        cyFilter.predict()
        wFilter.predict()
        hFilter.predict()
    }

    fun update(box: BoundingBox) {
        cxFilter.update(box.cx)
        cyFilter.update(box.cy)
        wFilter.update(box.w)
        hFilter.update(box.h)
    }

    /**
     * Width and height are floored at 1, so a predicted w of -3 reads as 1.
     */
    fun state(): BoundingBox = BoundingBox(
        cx = cxFilter.position,
        cy = cyFilter.position,
        w = wFilter.position.coerceAtLeast(1f),
        h = hFilter.position.coerceAtLeast(1f),
    )
}
