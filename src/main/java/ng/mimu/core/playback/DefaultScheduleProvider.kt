package ng.mimu.core.playback

import java.io.File

import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.entities.ScheduledPlay
import ng.mimu.core.playback.models.CarouselComponent
import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.CreativeFormat
import ng.mimu.core.playback.models.PlayDecision
import ng.mimu.core.playback.models.PlaySource

import org.json.JSONArray

import timber.log.Timber

/**
 * Default schedule provider that reads from scheduled_plays table.
 * Queries upcoming plays within the next two hours and returns the first one
 * whose creative files are ready.
 */
class DefaultScheduleProvider(
    private val database: MimuDatabase,
    private val onMissingFiles: (() -> Unit)? = null
) : ScheduleProvider {

    companion object {
        // Window of upcoming plays to inspect.
        private const val WINDOW_MS = 2L * 60L * 60L * 1000L
        // How far back to look for plays that are still pending.
        private const val LOOKBACK_MS = 24L * 60L * 60L * 1000L
        // Min interval between kicking a sync when files are missing.
        private const val SYNC_KICK_INTERVAL_MS = 5L * 60L * 1000L
    }

    @Volatile private var lastSyncTriggerMs: Long = 0

    /**
     * Returns the first ready play in the order the DAO gives, so that ordering decides which slot
     * is served.
     */
    override suspend fun getNextScheduledPlay(screenId: String): PlayDecision {
        val now = System.currentTimeMillis()
        // The window spans 24h back to 2h ahead, so earlier plays that are still pending compete
        // with upcoming ones.
        val startTime = now - LOOKBACK_MS
        val endTime = now + WINDOW_MS

        // The DAO returns rows of every status; a slot already played is not served again.
        val plays = database.scheduledPlayDao().getUpcomingPlays(startTime, endTime).filterNot { it.completed }

        if (plays.isEmpty()) {
            // WINDOW_MS / 3600000 is 2, so the reason reads "next 2h".
            return PlayDecision.NoAd(reason = "No scheduled plays in next ${WINDOW_MS / 3600000}h")
        }

        // Ids of verified creatives, used to check readiness by creativeId.
        val readyIds: Set<String> = database.creativeCacheDao()
            .getVerifiedCreatives()
            .map { it.creativeId }
            .toHashSet()

        // Pick the first upcoming play whose creative file(s) actually exist.
        // Plays with missing files are skipped (not returned) so we can fall
        // through to the next slot instead of failing playback.
        var missingFileCount = 0
        for (play in plays) {
            val components = parseCarouselFrames(play)
            // Null components means a single creative or unparseable JSON; an empty frame list
            // counts as not ready.
            val allReady = if (components != null) {
                components.isNotEmpty() && components.all { c ->
                    c.id in readyIds && File(c.filePath).exists()
                }
            } else {
                play.creativeId in readyIds && File(play.creativePath).exists()
            }
            if (!allReady) {
                Timber.w("Schedule: creative not ready for play ${play.id} (${play.creativeId}); skipping slot")
                missingFileCount++
                continue
            }

            // A sync is requested even when a later slot is served, as long as an earlier one was
            // skipped.
            if (missingFileCount > 0) {
                Timber.i("Schedule: skipped $missingFileCount slot(s) with missing files; serving play ${play.id}")
                maybeKickSync(now)
            }

            val creative = Creative(
                id = play.creativeId,
                campaignId = play.campaignId,
                advertiserId = play.advertiserId,
                filePath = play.creativePath,
                format = CreativeFormat.fromString(play.format),
                durationSeconds = play.durationSeconds,
                category = play.category,
                components = components ?: emptyList()
            )

            return PlayDecision.Success(
                creative = creative,
                source = PlaySource.SCHEDULE,
                decisionToken = play.decisionToken,
                expectedRevenueKobo = play.expectedRevenueKobo,
                scheduledPlayId = play.id
            )
        }

        // Every upcoming play had missing files — fall through to house ads.
        Timber.w("Schedule: all $missingFileCount upcoming play(s) in 2h window have missing creative files; falling back to house ads")
        // Reached only when every fetched play was skipped, so missingFileCount equals the number
        // of plays.
        maybeKickSync(now)
        return PlayDecision.NoAd(reason = "All $missingFileCount upcoming plays have missing creative files")
    }

    private fun maybeKickSync(now: Long) {
        // Throttles sync requests to at most one per 5 minutes. The first call always fires
        // because lastSyncTriggerMs starts at 0.
        if (now - lastSyncTriggerMs > SYNC_KICK_INTERVAL_MS) {
            // Set before the callback runs, so a failing callback still uses up the interval.
            lastSyncTriggerMs = now
            runCatching { onMissingFiles?.invoke() }
                .onFailure { Timber.w(it, "Schedule: failed to kick sync on missing files") }
        }
    }

    /**
     * Frame files are looked for in the same directory as creativePath.
     */
    private fun parseCarouselFrames(entity: ScheduledPlay): List<CarouselComponent>? {
        val json = entity.componentsJson ?: return null
        return try {
            val arr = JSONArray(json)
            val dir = File(entity.creativePath).parentFile
            (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                val frameId = obj.getString("id")
                val format = obj.getString("format")
                // For example, id "f1" with format "VIDEO" becomes creative_f1.mp4 next to the
                // main creative.
                val framePath = File(dir, "creative_${frameId}.${frameExt(format)}").absolutePath
                CarouselComponent(
                    id = frameId,
                    filePath = framePath,
                    format = CreativeFormat.fromString(format),
                    dwellSeconds = obj.getInt("dwellSeconds")
                )
            }
        } catch (e: Throwable) {
            Timber.w(e, "Schedule: bad carousel components_json for ${entity.id}")
            // Any parse failure makes the play be checked as a single creative through
            // creativePath.
            null
        }
    }

    private fun frameExt(format: String): String = when (format.lowercase()) {
        "video" -> "mp4"
        "image" -> "jpg"
        else -> "dat"
    }
}
