package ng.mimu.core.playback

import java.io.File

import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.playback.models.PlaySource
import ng.mimu.core.sync.PlaybackPauseStore

import timber.log.Timber

/**
 * Re-reads Room/state to decide whether a play already on screen is still
 * allowed: if a revocation/pause is visible, end the play; if the check
 * itself throws, keep the play running.
 */
class DefaultPlayEligibilityChecker(
    val database: MimuDatabase,
    val pauseStore: PlaybackPauseStore
) : PlayEligibilityChecker {

    override suspend fun isStillAllowed(play: CurrentPlay): Boolean {
        return try {
            val creative = play.creative
            // Pause state is read once, before the branch. If this read throws, the catch below
            // keeps the play running, whatever its source.
            val paused = pauseStore.isPaused()
            when (play.source) {
                // Fallback creatives are never revoked or paused.
                PlaySource.FALLBACK -> true
                // Built-in house defaults need no file; other house plays
                // need their file still on disk.
                PlaySource.HOST_PROMO, PlaySource.HOUSE_AD ->
                    creative.id.startsWith("house:default:") || File(creative.filePath).exists()
                // Scheduled plays stay while the creative is verified or
                // still has an uncompleted scheduled play nearby.
                PlaySource.SCHEDULE ->
                    !paused && creativeStillScheduledOrCached(creative.id)
                PlaySource.SERVER, PlaySource.HINTS ->
                    !paused && creativeVerified(creative.id)
            }
        } catch (t: Throwable) {
            Timber.w(t, "eligibility check threw for ${play.creative.id}; keeping on screen")
            true
        }
    }

    suspend fun creativeStillScheduledOrCached(creativeId: String): Boolean {
        // A verified cache row short-circuits the scheduled-play query.
        if (creativeVerified(creativeId)) return true
        // The window runs from 86,400,000 ms before now to 604,800,000 ms after it, and only
        // uncompleted plays in it count.
        val now = System.currentTimeMillis()
        return database.scheduledPlayDao()
            .getPlaysByCreative(creativeId, now - 24 * 60 * 60 * 1000L, now + 7 * 24 * 60 * 60 * 1000L)
            .any { !it.completed }
    }

    suspend fun creativeVerified(creativeId: String): Boolean {
        val cached = database.creativeCacheDao().getById(creativeId)
        // A missing cache row gives null, which never equals "verified", so the creative counts as
        // revoked.
        return cached?.downloadStatus == "verified"
    }

    companion object
}
