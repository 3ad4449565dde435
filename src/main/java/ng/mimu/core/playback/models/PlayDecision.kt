/*
 * Three outcomes of a play choice: a creative with its source and expected revenue, no ad with a
 * reason, or an error.
 */
package ng.mimu.core.playback.models

sealed class PlayDecision {
    data class Success(
        val creative: Creative,
        val source: PlaySource,
        val decisionToken: String?,
        val expectedRevenueKobo: Long,
        val scheduledPlayId: String?,
    ) : PlayDecision()

    data class NoAd(val reason: String) : PlayDecision()
    data class Error(val reason: String, val exception: Throwable?) : PlayDecision()
}
