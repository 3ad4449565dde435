/*
 * Stores the screen config as one JSON string in private SharedPreferences and decodes it again on
 * every read.
 */
package ng.mimu.core.sync.config

import android.content.Context
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ng.mimu.core.sync.api.models.AudioConfigDto
import ng.mimu.core.sync.api.models.ScreenConfigResponse

/**
 * The last screen config fetched by ConfigSyncWorker, kept across restarts. Until one arrives the
 * model's defaults apply.
 */
class ConfigStore(context: Context) {

    private val prefs = context.getSharedPreferences("mimu_screen_config", Context.MODE_PRIVATE)
    /**
     * Unknown keys are ignored, so stored or fetched JSON with extra fields still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun set(config: ScreenConfigResponse) {
        // apply() writes to disk asynchronously, and later reads in this process see the new value
        // at once.
        prefs.edit().putString(KEY_CONFIG, json.encodeToString(config)).apply()
    }

    fun currentAudio(): AudioConfigDto = current().audio

    /**
     * With no saved string this returns a default ScreenConfigResponse; a saved string that fails
     * to decode throws.
     */
    private fun current(): ScreenConfigResponse =
        prefs.getString(KEY_CONFIG, null)?.let { json.decodeFromString<ScreenConfigResponse>(it) }
            ?: ScreenConfigResponse()

    private companion object {
        const val KEY_CONFIG = "screen_config"
    }
}
