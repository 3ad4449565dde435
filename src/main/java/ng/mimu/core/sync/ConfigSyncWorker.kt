/*
 * Fetches this screen's config from the API as a WorkManager job and saves it to ConfigStore.
 * doWork reads the paired screenId and calls getScreenConfig. Network errors and transient HTTP
 * codes return retry, and other HTTP codes return failure.
 */
package ng.mimu.core.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.IOException
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.api.HttpException
import ng.mimu.core.sync.config.ConfigStore
import timber.log.Timber

class ConfigSyncWorker(
    context: Context,
    params: WorkerParameters,
    private val apiClient: ApiClient,
    private val secretStore: PairingSecretStore,
    private val configStore: ConfigStore,
) : CoroutineWorker(context, params) {

    /**
     * Throws IllegalStateException when no screenId is stored. doWork catches only IOException and
     * HttpException, so this exception escapes it.
     */
    val screenId: String
        get() = secretStore.screenId()
            ?: error("ConfigSyncWorker started without a paired screenId")

    override suspend fun doWork(): Result {
        Timber.i("ConfigSyncWorker starting")
        val config = try {
            apiClient.getScreenConfig(screenId)
        } catch (e: IOException) {
            Timber.w(e, "Network error during screen-config sync")
            return Result.retry()
        } catch (e: HttpException) {
            Timber.w(e, "HTTP ${e.code} during screen-config sync")
            return when (e.code) {
                // 429 and these 5xx codes count as transient; any other status, such as 404,
                // returns failure and is not retried.
                429, 500, 502, 503, 504 -> Result.retry()
                else -> Result.failure()
            }
        }
        // Reached only after a successful fetch, so a failed sync keeps the previously stored
        // config.
        configStore.set(config)
        Timber.i("ConfigSyncWorker done: audio.enabled=${config.audio.enabled} volume=${config.audio.volume0to100}")
        return Result.success()
    }
}
