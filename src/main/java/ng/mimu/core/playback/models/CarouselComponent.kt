package ng.mimu.core.playback.models

// ---------------------------------------------------------------------------
// Carousel component
// ---------------------------------------------------------------------------

/**
 * One component of a carousel creative.
 */
data class CarouselComponent(
    val id: String,
    val filePath: String,
    val format: CreativeFormat,
    /** How long this component is displayed before advancing. */
    val dwellSeconds: Int,
)
