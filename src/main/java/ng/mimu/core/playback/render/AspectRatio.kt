package ng.mimu.core.playback.render

/**
 * A width-by-height shape, of a screen or a creative, in pixels.
 */
data class AspectRatio(
    val width: Int,
    val height: Int,
) {
    /** Width over height, e.g. 1.778 for 1920x1080. */
    val ratio: Float get() = width.toFloat() / height
}
