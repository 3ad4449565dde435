/*
 * Picks a cached creative for hint-based playback by reading verified creatives, dropping any
 * whose file is missing, then drawing one at random weighted by affinity score. The result carries
 * the HINTS source, zero expected revenue and no token or scheduled play, and NoAd is returned
 * with a distinct reason at each empty step.
 */
package ng.mimu.core.playback

import java.io.File

import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.CreativeFormat
import ng.mimu.core.playback.models.PlayDecision
import ng.mimu.core.playback.models.PlaySource

import timber.log.Timber

class DefaultHintsProvider(
    val database: MimuDatabase
) : HintsProvider {
    
    override suspend fun getHintedPlay(key: String): PlayDecision {
        val verifiedCreatives = database.creativeCacheDao().getVerifiedCreatives()
        if (verifiedCreatives.isEmpty()) return PlayDecision.NoAd("No cached creatives")

        // A creative can be marked verified while its file is gone from disk, so each path is
        // checked again here.
        val availableCreatives = verifiedCreatives.filter { File(it.filePath).exists() }
        if (availableCreatives.isEmpty()) return PlayDecision.NoAd("No creative files on disk")

        // Weighted random pick by affinity score; falls back to the last entry.
        var totalWeight = availableCreatives.sumOf { it.affinityScore.toDouble() }
        var random = Math.random() * totalWeight

        // With scores 1 and 3 (total 4) and a draw of 2.5, the first step leaves 1.5 and the
        // second leaves -1.5, so the second creative wins.
        var selectedCreative = availableCreatives.firstOrNull {
            random -= it.affinityScore
            random <= 0.0
        } ?: availableCreatives.last()

        Timber.d("Decision: HINTS - ${selectedCreative.creativeId}")
        return PlayDecision.Success(
            creative = Creative(
                id = selectedCreative.creativeId,
                campaignId = selectedCreative.campaignId,
                advertiserId = selectedCreative.advertiserId,
                filePath = selectedCreative.filePath,
                format = CreativeFormat.fromString(selectedCreative.format),
                durationSeconds = selectedCreative.durationSeconds,
                category = "unknown"
            ),
            source = PlaySource.HINTS,
            decisionToken = null,
            expectedRevenueKobo = 0L,
            scheduledPlayId = null
        )
    }
}
