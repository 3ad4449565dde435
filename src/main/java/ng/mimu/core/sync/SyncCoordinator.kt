package ng.mimu.core.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import ng.mimu.core.statemachine.PlayerState
import timber.log.Timber

/**
 * Orchestrates sync workers based on device state and connectivity.
 * - Schedules periodic sync down (6h), sync up (15m), host fallback (24h)
 * - Cancels workers when bootstrapping or safe mode
 * - Provides triggers for immediate sync
 */
class SyncCoordinator(
  private val context: Context,
  private val selfUpdateEnabled: Boolean,
) {

  companion object {
    private const val SYNC_DOWN_WORK = "sync_down_periodic"
    private const val SYNC_UP_WORK = "sync_up_periodic"
    private const val HOST_FALLBACK_WORK = "host_fallback_periodic"
    private const val SCREEN_CONFIG_WORK = "screen_config_periodic"
    private const val SELF_UPDATE_WORK = "self_update_periodic"
    private const val MANIFEST_SYNC_WORK = "manifest_sync_periodic"

    // Unique name for the one-shot sync-up, separate from the periodic schedule.
    private const val SYNC_UP_ONESHOT = "sync_up_oneshot"

    /**
     * Initial retry delay for every periodic worker here. With EXPONENTIAL backoff WorkManager
     * doubles it per retry (10 s, 20 s, 40 s, 80 s…) up to its five-hour cap. 10 s is also
     * WorkManager's minimum backoff, so a smaller value would be raised to it.
     */
    private const val DEVICE_SYNC_FREQUENCY_BACKOFF_MS = 10000L
  }

  private val workManager = WorkManager.getInstance(context)

  /**
   * Called when state changes. Reconfigures sync workers based on new state.
   */
  fun scheduleSyncWorkers(playerState: PlayerState) {
    // Every branch either reschedules all periodic workers or cancels them, so calling this again
    // with the same state reapplies that state's intervals.
    when (playerState) {
      PlayerState.SYNCED -> {
        // Normal operations: sync down every 6h, sync up every 15m, host fallback every 24h,
        // screen config every 6h, self-update every 24h, manifest fetch every 2h
        scheduleSyncDown(6, TimeUnit.HOURS)
        // 15 minutes is WorkManager's minimum periodic interval, and anything shorter is raised to
        // it, so SYNCED cannot sync up more often than this.
        scheduleSyncUp(15, TimeUnit.MINUTES)
        scheduleHostFallback(24, TimeUnit.HOURS)
        scheduleScreenConfig(6, TimeUnit.HOURS)
        scheduleSelfUpdate(24, TimeUnit.HOURS)
        scheduleManifestSync(2, TimeUnit.HOURS)
        Timber.d("Scheduled sync workers for SYNCED state")
      }

      // Host fallback and self-update keep the same 24 h as SYNCED. Only sync down, sync up,
      // screen config and manifest slow down.
      PlayerState.DEGRADED -> {
        // Degraded: reduce sync frequency, config every 24h
        scheduleSyncDown(24, TimeUnit.HOURS)
        scheduleSyncUp(1, TimeUnit.HOURS)
        scheduleHostFallback(24, TimeUnit.HOURS)
        scheduleScreenConfig(24, TimeUnit.HOURS)
        scheduleSelfUpdate(24, TimeUnit.HOURS)
        scheduleManifestSync(6, TimeUnit.HOURS)
        Timber.d("Scheduled sync workers for DEGRADED state")
      }

      // Only the six periodic unique works are cancelled. One-shot requests from the trigger
      // methods, including SYNC_UP_ONESHOT, stay queued or running.
      PlayerState.BOOTSTRAPPING, PlayerState.OFFLINE,
      PlayerState.RECOVERING, PlayerState.SAFE_MODE -> {
        // Cancel all workers during bootstrap, safe mode, or bad network
        cancelSyncWorkers()
        Timber.d("Cancelled sync workers for $playerState state")
      }
    }
  }

  /**
   * Immediate trigger: sync host fallback now.
   */
  fun triggerHostFallback() {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    // No backoff criteria are set on the one-shot requests, so WorkManager's default applies
    // (exponential, starting at 30 s). The "manual" tag separates these runs from periodic ones
    // with the same worker tags.
    val workRequest = OneTimeWorkRequestBuilder<HostFallbackSyncWorker>()
      .setConstraints(constraints)
      .addTag("sync")
      .addTag("host_fallback")
      .addTag("manual")
      .build()

    // Plain enqueue, so repeated calls queue several host-fallback runs.
    workManager.enqueue(workRequest)
    Timber.d("Triggered immediate host-fallback sync")
  }

  /**
   * Immediate trigger: fetch manifest now.
   */
  fun triggerManifestSync() {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = OneTimeWorkRequestBuilder<ManifestSyncWorker>()
      .setConstraints(constraints)
      .addTag("sync")
      .addTag("manifest_sync")
      .addTag("manual")
      .build()

    workManager.enqueue(workRequest)
    Timber.d("Triggered immediate manifest sync")
  }

  /**
   * Immediate trigger: run screen-config sync now.
   */
  fun triggerScreenConfig() {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = OneTimeWorkRequestBuilder<ConfigSyncWorker>()
      .setConstraints(constraints)
      .addTag("sync")
      .addTag("screen_config")
      .addTag("manual")
      .build()

    workManager.enqueue(workRequest)
    Timber.d("Triggered immediate screen-config sync")
  }

  /**
   * Immediate trigger: check and apply updates now.
   */
  fun triggerSelfUpdate() {
    // When disabled, nothing is enqueued and the caller gets no signal.
    if (!selfUpdateEnabled) {
      Timber.d("Self-update disabled for this build; ignoring immediate trigger")
      return
    }
    // Only CONNECTED is required here. The periodic self-update also waits for an unmetered
    // network and a battery that is not low.
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = OneTimeWorkRequestBuilder<SelfUpdateWorker>()
      .setConstraints(constraints)
      .addTag("sync")
      .addTag("self_update")
      .addTag("manual")
      .build()

    workManager.enqueue(workRequest)
    Timber.d("Triggered immediate self-update")
  }

  /**
   * Immediate trigger: sync down now.
   */
  fun triggerSyncDown() {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = OneTimeWorkRequestBuilder<SyncDownWorker>()
      .setConstraints(constraints)
      .addTag("sync")
      .addTag("sync_down")
      .addTag("manual")
      .build()

    workManager.enqueue(workRequest)
    Timber.d("Triggered immediate sync down")
  }

  /**
   * Immediate trigger: sync up pending plays now.
   *
   * Enqueued as unique work with KEEP, so a repeated trigger while one is
   * pending or running does not start a second run.
   */
  fun triggerSyncUp() {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = OneTimeWorkRequestBuilder<SyncUpWorker>()
      .setConstraints(constraints)
      .addTag("sync")
      .addTag("sync_up")
      .addTag("manual")
      .build()

    // KEEP drops the new request only while the earlier one is enqueued or running. Once that
    // finishes, the next call enqueues again.
    workManager.enqueueUniqueWork(SYNC_UP_ONESHOT, ExistingWorkPolicy.KEEP, workRequest)
    Timber.d("Triggered immediate sync up")
  }

  /**
   * Schedule periodic sync down with exponential backoff on failure.
   * Re-scheduling under the same unique name updates the existing work.
   */
  private fun scheduleSyncDown(interval: Long, timeUnit: TimeUnit) {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = PeriodicWorkRequestBuilder<SyncDownWorker>(interval, timeUnit)
      .setConstraints(constraints)
      .setBackoffCriteria(
        BackoffPolicy.EXPONENTIAL,
        DEVICE_SYNC_FREQUENCY_BACKOFF_MS,
        TimeUnit.MILLISECONDS,
      )
      .addTag("sync")
      .addTag("sync_down")
      .build()

    // UPDATE changes the existing periodic work in place instead of cancelling and re-enqueueing
    // it, so reapplying a state does not restart the interval or stop a run in progress.
    workManager.enqueueUniquePeriodicWork(
      SYNC_DOWN_WORK,
      ExistingPeriodicWorkPolicy.UPDATE,
      workRequest,
    )
  }

  /**
   * Schedule periodic sync up with exponential backoff on failure.
   */
  private fun scheduleSyncUp(interval: Long, timeUnit: TimeUnit) {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = PeriodicWorkRequestBuilder<SyncUpWorker>(interval, timeUnit)
      .setConstraints(constraints)
      .setBackoffCriteria(
        BackoffPolicy.EXPONENTIAL,
        DEVICE_SYNC_FREQUENCY_BACKOFF_MS,
        TimeUnit.MILLISECONDS,
      )
      .addTag("sync")
      .addTag("sync_up")
      .build()

    workManager.enqueueUniquePeriodicWork(
      SYNC_UP_WORK,
      ExistingPeriodicWorkPolicy.UPDATE,
      workRequest,
    )
  }

  /**
   * Schedule host-fallback sync.
   * Runs even in DEGRADED state.
   */
  private fun scheduleHostFallback(interval: Long, timeUnit: TimeUnit) {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = PeriodicWorkRequestBuilder<HostFallbackSyncWorker>(interval, timeUnit)
      .setConstraints(constraints)
      .setBackoffCriteria(
        BackoffPolicy.EXPONENTIAL,
        DEVICE_SYNC_FREQUENCY_BACKOFF_MS,
        TimeUnit.MILLISECONDS,
      )
      .addTag("sync")
      .addTag("host_fallback")
      .build()

    workManager.enqueueUniquePeriodicWork(
      HOST_FALLBACK_WORK,
      ExistingPeriodicWorkPolicy.UPDATE,
      workRequest,
    )
  }

  /**
   * Schedule periodic screen-config sync with exponential backoff on failure.
   */
  private fun scheduleScreenConfig(interval: Long, timeUnit: TimeUnit) {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = PeriodicWorkRequestBuilder<ConfigSyncWorker>(interval, timeUnit)
      .setConstraints(constraints)
      .setBackoffCriteria(
        BackoffPolicy.EXPONENTIAL,
        DEVICE_SYNC_FREQUENCY_BACKOFF_MS,
        TimeUnit.MILLISECONDS,
      )
      .addTag("sync")
      .addTag("screen_config")
      .build()

    workManager.enqueueUniquePeriodicWork(
      SCREEN_CONFIG_WORK,
      ExistingPeriodicWorkPolicy.UPDATE,
      workRequest,
    )
  }

  /**
   * Schedule periodic self-update check with exponential backoff on failure.
   * Requires an unmetered network and a battery that is not low.
   */
  private fun scheduleSelfUpdate(interval: Long, timeUnit: TimeUnit) {
    // Returns before any WorkManager call, so a SELF_UPDATE_WORK enqueued earlier is left as it
    // is. Among these methods, only cancelSyncWorkers removes it.
    if (!selfUpdateEnabled) {
      Timber.d("Self-update disabled for this build; skipping periodic schedule")
      return
    }
    // On a metered or low-battery device, runs can wait well past the 24 h period.
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.UNMETERED)
      .setRequiresBatteryNotLow(true)
      .build()

    val workRequest = PeriodicWorkRequestBuilder<SelfUpdateWorker>(interval, timeUnit)
      .setConstraints(constraints)
      .setBackoffCriteria(
        BackoffPolicy.EXPONENTIAL,
        DEVICE_SYNC_FREQUENCY_BACKOFF_MS,
        TimeUnit.MILLISECONDS,
      )
      .addTag("sync")
      .addTag("self_update")
      .build()

    workManager.enqueueUniquePeriodicWork(
      SELF_UPDATE_WORK,
      ExistingPeriodicWorkPolicy.UPDATE,
      workRequest,
    )
  }

  /**
   * Schedule periodic manifest fetch with exponential backoff on failure.
   */
  private fun scheduleManifestSync(interval: Long, timeUnit: TimeUnit) {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val workRequest = PeriodicWorkRequestBuilder<ManifestSyncWorker>(interval, timeUnit)
      .setConstraints(constraints)
      .setBackoffCriteria(
        BackoffPolicy.EXPONENTIAL,
        DEVICE_SYNC_FREQUENCY_BACKOFF_MS,
        TimeUnit.MILLISECONDS,
      )
      .addTag("sync")
      .addTag("manifest_sync")
      .build()

    workManager.enqueueUniquePeriodicWork(
      MANIFEST_SYNC_WORK,
      ExistingPeriodicWorkPolicy.UPDATE,
      workRequest,
    )
  }

  /**
   * Cancel all sync workers (used during bootstrap or safe mode).
   */
  fun cancelSyncWorkers() {
    // Each unique name is cancelled independently, and cancelling a name that was never enqueued
    // does nothing.
    workManager.cancelUniqueWork(SYNC_DOWN_WORK)
    workManager.cancelUniqueWork(SYNC_UP_WORK)
    workManager.cancelUniqueWork(HOST_FALLBACK_WORK)
    workManager.cancelUniqueWork(SCREEN_CONFIG_WORK)
    workManager.cancelUniqueWork(SELF_UPDATE_WORK)
    workManager.cancelUniqueWork(MANIFEST_SYNC_WORK)
    Timber.d("Cancelled all sync workers")
  }
}
