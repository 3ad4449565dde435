package ng.mimu.core.playback

/**
 * Interface for fetching scheduled plays from the server.
 */
interface ScheduleProvider {
    /**
     * The return type is Any?, so callers must check the type and handle null.
     */
    suspend fun getNextScheduledPlay(screenId: String): Any?
}
