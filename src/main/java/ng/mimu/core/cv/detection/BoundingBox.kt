package ng.mimu.core.cv.detection

import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceAtLeast

/**
 * Low-level detection output type.
 *
 * Center format: the box is described by its center ([cx], [cy]) plus width [w] and height [h].
 */
data class BoundingBox(
    val cx: Float,
    val cy: Float,
    val w: Float,
    val h: Float,
) {
    val left: Float get() = cx - w / 2f
    val top: Float get() = cy - h / 2f
    val right: Float get() = cx + w / 2f
    val bottom: Float get() = cy + h / 2f

    fun area(): Float = w * h

    /** Intersection-over-Union with another box. Both must be in the same coordinate frame. */
    fun intersectionOverUnion(other: BoundingBox): Float {
        val l = max(left, other.left)
        val t = max(top, other.top)
        val r = min(right, other.right)
        val b = min(bottom, other.bottom)
        // Clamping to zero makes disjoint boxes intersect in zero area; otherwise two negative
        // spans could multiply into a positive area.
        val iw = (r - l).coerceAtLeast(0f)
        val ih = (b - t).coerceAtLeast(0f)
        val inter = iw * ih
        val union = area() + other.area() - inter
        // Union is zero when both boxes have zero area, so this returns 0 rather than NaN from
        // 0/0.
        return if (union <= 0f) 0f else inter / union
    }
}
