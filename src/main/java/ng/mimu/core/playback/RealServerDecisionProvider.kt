package ng.mimu.core.playback

import java.io.File

import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.playback.models.CarouselComponent
import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.CreativeFormat
import ng.mimu.core.playback.models.PlayDecision
import ng.mimu.core.playback.models.PlaySource
import ng.mimu.core.sync.api.ApiClient

import timber.log.Timber

/**
 * Server decision provider: fetches the server schedule and serves the earliest play
 * whose scheduledAt lies inside [now, now + lookaheadMs]. The play is only returned
 * as SERVER when its creative (and, for carousels, every frame) is present in the
 * local cache; the Creative points at the local file, not a remote URL.
 */
class RealServerDecisionProvider(
    private val apiClient: ApiClient,
    private val database: MimuDatabase,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val lookaheadMs: Long = 60_000L,
) : ServerDecisionProvider {

    override suspend fun getDecision(screenId: String): PlayDecision {
        val now = clock()
        // The request asks the server for plays in the window [now, now + lookaheadMs], using the
        // same `now` as the local filter below.
        val scheduleResponse = apiClient.getSchedule(screenId, now, now + lookaheadMs)

        // Plays are filtered again on the inclusive window, and the earliest one is chosen. An
        // empty list, or no play inside the window, yields NoAd.
        val play = scheduleResponse.plays
            .filter { it.scheduledAt in now..(now + lookaheadMs) }
            .minByOrNull { it.scheduledAt }
            ?: return PlayDecision.NoAd("Server has no immediate play")

        // The main creative needs a verified cache row and a non-empty file on disk, as carousel
        // frames do. Without both, the decision falls back to NoAd.
        val cached = database.creativeCacheDao().getById(play.creativeId)
        if (cached == null || cached.downloadStatus != "verified") {
            Timber.d("Server-decided creative ${play.creativeId} not verified in the local cache")
            return PlayDecision.NoAd("Server-decided creative not in local cache")
        }
        val cachedFile = File(cached.filePath)
        if (!cachedFile.exists() || cachedFile.length() == 0L) {
            Timber.w("Server-decided creative file missing or empty: ${cached.filePath}")
            return PlayDecision.NoAd("Server-decided creative file missing")
        }

        // The cached duration wins. Otherwise the server value converted with toInt() is used, and
        // 0 when both are null.
        val duration = cached.durationSeconds
            ?: play.creative.durationSeconds?.toInt() ?: 0

        val creativeComponents = play.creative.components
        // Carousel frames must each be verified and present on disk before serving
        val components = if (play.creative.format.equals("carousel", ignoreCase = true) &&
            !creativeComponents.isNullOrEmpty()
        ) {
            val frames = mutableListOf<CarouselComponent>()
            for (comp in creativeComponents) {
                val frameCached = database.creativeCacheDao().getById(comp.id)
                // One unverified or missing frame rejects the whole play, so a partial carousel is
                // never served.
                if (frameCached == null || frameCached.downloadStatus != "verified") {
                    Timber.d("Carousel frame ${comp.id} not verified \u2014 deferring to local schedule")
                    return PlayDecision.NoAd("Carousel frame ${comp.id} not ready in cache")
                }
                val frameFile = File(frameCached.filePath)
                if (!frameFile.exists() || frameFile.length() == 0L) {
                    Timber.d("Carousel frame file missing: ${frameCached.filePath}")
                    return PlayDecision.NoAd("Carousel frame file missing: ${comp.id}")
                }
                frames.add(
                    CarouselComponent(
                        comp.id,
                        frameCached.filePath,
                        CreativeFormat.fromString(comp.format),
                        comp.durationSeconds.toInt(),
                    )
                )
            }
            frames
        } else {
            emptyList()
        }

        // filePath holds the local cached path, not a remote URL.
        return PlayDecision.Success(
            creative = Creative(
                id = play.creativeId,
                campaignId = play.campaignId,
                advertiserId = play.advertiserId,
                filePath = cached.filePath,
                format = CreativeFormat.fromString(play.creative.format),
                durationSeconds = duration,
                category = play.category,
                components = components,
            ),
            source = PlaySource.SERVER,
            decisionToken = play.decisionToken,
            expectedRevenueKobo = play.expectedRevenueKobo,
            scheduledPlayId = play.id,
        )
    }
}
