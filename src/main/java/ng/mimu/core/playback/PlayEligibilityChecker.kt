package ng.mimu.core.playback

/**
 * Checks if the currently-playing creative is still eligible to finish.
 * Returns true if current play can finish.
 */
interface PlayEligibilityChecker {
    /**
     * False means the current play must not finish.
     */
    suspend fun isStillAllowed(currentPlay: CurrentPlay): Boolean
}
