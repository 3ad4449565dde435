package ng.mimu.core.playback

/**
 * Exception for play recording failures.
 */
class PlayRecordingException(message: String, cause: Throwable?) : Exception(message, cause)
