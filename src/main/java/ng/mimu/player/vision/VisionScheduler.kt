/*
 * Registers one periodic WorkManager job that runs VisionObservationWorker every 20 minutes while
 * a network connection exists; failed runs retry with exponential backoff starting at 10 seconds.
 */
package ng.mimu.player.vision

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Schedules the vision observation worker on a fixed 20-minute cadence.
 */
class VisionScheduler(
  private val context: Context,
) {

  fun schedule() {
    val constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    val request =
        PeriodicWorkRequestBuilder<VisionObservationWorker>(20, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .setBackoffCriteria(
              BackoffPolicy.EXPONENTIAL,
              10_000,
              TimeUnit.MILLISECONDS,
            )
            .addTag("vision")
            .addTag("vision_observe")
            .build()

    // The unique name with KEEP leaves an already enqueued job untouched, so calling schedule()
    // again neither adds a second job nor restarts its 20-minute period.
    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork(
            "vision_observe_periodic",
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
    Timber.d("Scheduled vision observation worker (every 20min)")
  }
}
