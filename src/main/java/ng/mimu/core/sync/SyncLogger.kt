package ng.mimu.core.sync

import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.entities.SyncLog
import ng.mimu.core.statemachine.StateMachine
import timber.log.Timber

/**
 * Logs sync attempts to the database.
 */
class SyncLogger(
  private val database: MimuDatabase,
  private val stateMachine: StateMachine,
) {

  /**
   * Log a sync down attempt.
   */
  suspend fun logSyncDown(
    startedAt: Long,
    finishedAt: Long,
    status: String?,
    playsPulled: Int?,
    creativesQueued: Int?,
    errorMessage: String? = null,
    errorCode: String? = null,
    retryAttempt: Int = 0,
  ) {
    // Any exception, including a failed insert, is logged and swallowed, so recording a sync never
    // fails the sync itself.
    try {
      // deviceStateAtTime is read when the log is written, not at startedAt. For example,
      // startedAt 1000 and finishedAt 3500 give durationMs 2500. It is negative if finishedAt is
      // earlier.
      val syncLog =
        SyncLog(
          direction = "down",
          startedAt = startedAt,
          finishedAt = finishedAt,
          durationMs = finishedAt - startedAt,
          status = status,
          deviceStateAtTime = stateMachine.currentState().name,
          playsPulled = playsPulled,
          creativesQueued = creativesQueued,
          errorMessage = errorMessage,
          errorCode = errorCode,
          attempt = retryAttempt,
        )

      database.syncLogDao().insert(syncLog)
      Timber.d("Logged sync down: status=$status, playsPulled=$playsPulled")
    } catch (e: Exception) {
      Timber.e(e, "Failed to log sync down")
    }
  }

  /**
   * Log a sync up attempt.
   */
  suspend fun logSyncUp(
    startedAt: Long,
    finishedAt: Long,
    status: String?,
    playsPushed: Int?,
    playsSynced: Int?,
    playsFailed: Int?,
    errorMessage: String? = null,
    errorCode: String? = null,
    retryAttempt: Int = 0,
  ) {
    // Same swallow-and-log rule as logSyncDown. The three play counts are stored as given, with no
    // check that they add up.
    try {
      val syncLog =
        SyncLog(
          direction = "up",
          startedAt = startedAt,
          finishedAt = finishedAt,
          durationMs = finishedAt - startedAt,
          status = status,
          deviceStateAtTime = stateMachine.currentState().name,
          playsPushed = playsPushed,
          playsSynced = playsSynced,
          playsFailed = playsFailed,
          errorMessage = errorMessage,
          errorCode = errorCode,
          attempt = retryAttempt,
        )

      database.syncLogDao().insert(syncLog)
      Timber.d("Logged sync up: status=$status, playsSynced=$playsSynced")
    } catch (e: Exception) {
      Timber.e(e, "Failed to log sync up")
    }
  }
}
