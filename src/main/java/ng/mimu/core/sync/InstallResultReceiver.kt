/*
 * Logs the PackageInstaller session result at a level matching its status: info on success,
 * warning when user action is pending, error otherwise.
 */
package ng.mimu.core.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import timber.log.Timber

/**
 * Receives the outcome of the PackageInstaller session that [SelfUpdateWorker] commits
 * (`ng.mimu.core.sync.action.INSTALL_RESULT`, with the `version_code` it installs) and logs it.
 */
class InstallResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra logs as v0.
        val versionCode = intent.getIntExtra("version_code", 0)
        // A missing status falls back to STATUS_FAILURE, so it is logged as a failure.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        when (status) {
            PackageInstaller.STATUS_SUCCESS -> Timber.i("Self-update v%d installed", versionCode)
            // Only logged; the receiver does not launch the confirmation prompt.
            PackageInstaller.STATUS_PENDING_USER_ACTION ->
                Timber.w("Self-update v%d waits for user action", versionCode)
            else -> Timber.e("Self-update v%d failed: status %d (%s)", versionCode, status, message)
        }
    }
}
