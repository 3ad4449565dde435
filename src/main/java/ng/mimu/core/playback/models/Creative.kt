package ng.mimu.core.playback.models

// ---------------------------------------------------------------------------
// Creative
// ---------------------------------------------------------------------------

/**
 * A downloaded creative.
 */
data class Creative(
    val id: String,
    val campaignId: String,
    val advertiserId: String,
    val filePath: String,
    val format: CreativeFormat,
    val durationSeconds: Int?,
    val category: String,
    /** Populated for carousel creatives; empty for single-file creatives. */
    val components: List<CarouselComponent> = emptyList(),
)
