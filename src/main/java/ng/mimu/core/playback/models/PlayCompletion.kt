package ng.mimu.core.playback.models

// ---------------------------------------------------------------------------
// Play completion
// ---------------------------------------------------------------------------

/**
 * Describes a finished play of a creative (completed or cancelled).
 */
data class PlayCompletion(
    val creative: Creative,
    val source: PlaySource,
    val playedAt: Long,
    val durationMs: Long,
    val expectedRevenueKobo: Long,
    val decisionToken: String?,
    val scheduledPlayId: String?,
    val measurement: MeasurementResult?,
    val partialPlay: Boolean,
    val cancelledReason: String?,
)
