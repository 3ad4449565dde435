/*
 * Handles boot broadcasts: it ignores any action other than three boot-related ones, then starts
 * MainActivity in a new task. A failed start is logged instead of thrown.
 */
package ng.mimu.player.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import ng.mimu.player.MainActivity
import timber.log.Timber

/**
 * Launches [MainActivity] after device boot.
 *
 * Uses [Intent.FLAG_ACTIVITY_NEW_TASK] so the activity starts correctly from a
 * BroadcastReceiver context.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        // Every other action returns here without logging or launching.
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != "android.intent.action.QUICKBOOT_POWERON" &&
            action != Intent.ACTION_LOCKED_BOOT_COMPLETED
        ) return

        Timber.i("BootReceiver: launching MainActivity (action=$action)")

        val launch = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP clears activities above an existing MainActivity in its task instead of
            // stacking another copy on top.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // runCatching catches an exception from the start so it is logged rather than propagated
        // out of onReceive.
        runCatching { ContextCompat.startActivity(context, launch, null) }
            .onFailure { Timber.e(it, "Failed to launch MainActivity from BootReceiver") }
    }

    companion object
}
