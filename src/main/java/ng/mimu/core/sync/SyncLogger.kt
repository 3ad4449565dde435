/*
 * Records each sync-down or sync-up attempt as a SyncLog row. The row carries the state machine's
 * current state name and a duration of end minus start. Each method builds the row, inserts it
 * through the sync-log DAO, then writes a debug line. Any Exception is caught and logged, not
 * thrown to the calling worker.
 */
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
    startTime: Long,
    endTime: Long,
    status: String,
    playsReceived: Int?,
    creativesQueued: Int?,
    errorMessage: String? = null,
    errorCode: String? = null,
    retryAttempt: Int = 0,
  ) {
    try {
      // playerState is read when the log is written, not at startTime. For example,
      // startTime 1000 and endTime 3500 give durationMs 2500. It is negative if endTime is
      // earlier.
      val syncLog =
        SyncLog(
          syncType = SyncLog.TYPE_DOWN,
          startedAt = startTime,
          finishedAt = endTime,
          durationMs = endTime - startTime,
          status = status,
          playerState = stateMachine.currentState().name,
          playsPulled = playsReceived,
          creativesQueued = creativesQueued,
          errorMessage = errorMessage,
          errorCode = errorCode,
          retryAttempt = retryAttempt,
        )

      // A DAO failure here is caught below, so the caller's own result is unaffected, such as
      // SyncUpWorker's retry or success.
      database.syncLogDao().insert(syncLog)
      Timber.d("Logged sync down: status=$status, playsPulled=$playsReceived")
    } catch (e: Exception) {
      Timber.e(e, "Failed to log sync down")
    }
  }

  /**
   * Log a sync up attempt.
   */
  suspend fun logSyncUp(
    startTime: Long,
    endTime: Long,
    status: String,
    pushed: Int?,
    synced: Int?,
    failed: Int?,
    error: String? = null,
    errorCode: String? = null,
    retryAttempt: Int = 0,
  ) {
    try {
      // Null counts go straight into the row. SyncUpWorker passes null for pushed, synced and
      // failed on an unexpected error. On a network or HTTP error it passes synced 0 and failed
      // equal to pushed.
      val syncLog =
        SyncLog(
          syncType = SyncLog.TYPE_UP,
          startedAt = startTime,
          finishedAt = endTime,
          durationMs = endTime - startTime,
          status = status,
          playerState = stateMachine.currentState().name,
          playsPushed = pushed,
          playsSynced = synced,
          playsFailed = failed,
          errorMessage = error,
          errorCode = errorCode,
          retryAttempt = retryAttempt,
        )

      database.syncLogDao().insert(syncLog)
      Timber.d("Logged sync up: status=$status, playsSynced=$synced")
    } catch (e: Exception) {
      // This covers the state read, the row build and the insert alike.
      Timber.e(e, "Failed to log sync up")
    }
  }
}
