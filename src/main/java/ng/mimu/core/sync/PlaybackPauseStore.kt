package ng.mimu.core.sync

import android.content.Context

/**
 * Whether paid playback is paused by a remote command. The decision chain and the eligibility
 * checker read one shared instance; the IoT command dispatcher sets it. Kept across restarts.
 */
class PlaybackPauseStore(context: Context) {

    private val prefs = context.getSharedPreferences("mimu_playback_pause", Context.MODE_PRIVATE)

    fun isPaused(): Boolean = prefs.getBoolean(KEY_PAUSED, false)

    fun setPaused(paused: Boolean) {
        prefs.edit().putBoolean(KEY_PAUSED, paused).apply()
    }

    private companion object {
        const val KEY_PAUSED = "paused"
    }
}
