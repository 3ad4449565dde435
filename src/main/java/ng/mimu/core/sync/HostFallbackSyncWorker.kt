package ng.mimu.core.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.io.IOException
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.storage.CreativeDownloader
import ng.mimu.core.storage.models.DownloadResult
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.api.HttpException
import ng.mimu.core.sync.api.models.HostFallbackManifestResponse
import ng.mimu.core.sync.api.models.HostFallbackVariant
import timber.log.Timber

/**
 * WorkManager job that mirrors the backend's host-fallback playlist onto disk.
 * Idempotent: re-running only downloads variants whose on-disk size doesn't
 * match, and removes files no longer in the manifest.
 */
class HostFallbackSyncWorker(
    private val context: Context,
    params: WorkerParameters,
    private val apiClient: ApiClient,
    private val secretStore: PairingSecretStore,
    private val creativeDownloader: CreativeDownloader,
    private val hostContentSignal: HostContentSignal,
) : CoroutineWorker(context, params) {

    /** Host content lives under `host-fallback-content/` in the app's files dir. */
    private val overlayDir: File = File(context.filesDir, "host-fallback-content").apply { mkdirs() }

    override suspend fun doWork(): Result {
        Timber.i("HostFallbackSyncWorker starting")

        // A missing screen id throws from here and is not caught by these handlers.
        val manifest = try {
            apiClient.getHostFallbackManifest(getScreenId())
        } catch (e: IOException) {
            Timber.w(e, "Network error during host-fallback sync")
            return Result.retry()
        } catch (e: HttpException) {
            Timber.w(e, "HTTP ${e.code} during host-fallback sync")
            return when (e.code) {
                // Only rate limiting and these server errors retry; other codes fail the job for
                // good.
                429, 500, 502, 503 -> Result.retry()
                else -> Result.failure()
            }
        }

        // 1. Remove files no longer listed in the manifest, except the
        //    on-disk manifest mirror itself.
        val keepFiles = manifest.variants.associateBy { it.file }
        var removed = 0
        // listFiles() returns null if the dir cannot be read, and cleanup is then skipped.
        overlayDir.listFiles()
            ?.filter { it.isFile && it.name != "manifest.json" }
            ?.forEach { file ->
                if (file.name !in keepFiles) {
                    runCatching { file.delete() }
                    removed++
                }
            }

        // 2. Download any variant file that's missing or wrong size,
        //    using the backend `id` as the assetId.
        var downloaded = 0
        var failed = 0
        manifest.variants.forEach { v ->
            val outFile = resolveInOverlay(v.file) ?: run {
                // A skipped variant counts as neither downloaded nor failed, so it never causes a
                // retry.
                Timber.w("Skipping host-fallback variant ${v.id} with file name outside content dir")
                return@forEach
            }
            // A matching size alone counts as up to date; the sha256 is only passed on download.
            if (outFile.exists() && outFile.length() == v.sizeBytes) return@forEach
            val result = runCatching {
                creativeDownloader.downloadCreative(
                    creativeId = "host-fallback:${v.id}",
                    url = v.url,
                    destination = outFile,
                    expectedSha256 = v.sha256,
                )
            }.getOrNull()
            if (result is DownloadResult.Success || result is DownloadResult.AlreadyExists) {
                downloaded++
            } else {
                // Drops any partial file so a later run downloads it again.
                failed++
                runCatching { outFile.delete() }
            }
        }

        // 3. Persist an on-disk manifest mirror built from the typed shape.
        val diskManifest = OnDiskManifest(
            variants = manifest.variants.map(::toOnDiskShape),
            slotRatePercent = manifest.slotRatePercent,
        )
        // Written even when downloads failed, so it can list files that are not on disk.
        runCatching {
            File(overlayDir, "manifest.json").writeText(JSON.encodeToString(diskManifest))
        }.onFailure { Timber.w(it, "Failed to write host-fallback manifest") }

        Timber.i("HostFallbackSyncWorker done: variants=${manifest.variants.size} downloaded=$downloaded failed=$failed deleted=$removed")

        // Fire only if disk content changed.
        if (downloaded > 0 || removed > 0) {
            // Rewriting the manifest alone does not fire this.
            hostContentSignal.signalChanged()
        }

        // One failed download retries the whole job; finished files are skipped next time by the
        // size check.
        return if (failed == 0) Result.success() else Result.retry()
    }

    /**
     * Resolve the screen id from [PairingSecretStore]. Throws if absent.
     */
    private fun getScreenId(): String =
        secretStore.screenId() ?: error("HostFallbackSyncWorker started without a paired screenId")

    /**
     * Resolve a manifest file name under [overlayDir], or null if it would
     * land outside that directory.
     */
    private fun resolveInOverlay(name: String): File? {
        val base = overlayDir.canonicalFile
        val candidate = File(base, name).canonicalFile
        // Canonical paths resolve "..", so a name that climbs out is rejected; the trailing
        // separator also rejects sibling dirs sharing the prefix and names resolving to the dir
        // itself.
        return if (candidate.path.startsWith(base.path + File.separator)) candidate else null
    }

    /**
     * slotRatePercent falls back to 10 when the key is missing on read.
     */
    @Serializable
    data class OnDiskManifest(
        val variants: List<OnDiskVariant>,
        val slotRatePercent: Int = HostFallbackManifestResponse.HOST_PROMO_DEFAULT_SLOT_RATE_PERCENT,
    )

    @Serializable
    data class OnDiskVariant(
        val id: String,
        val file: String,
        val width: Int,
        val height: Int,
        val durationSeconds: Int,
        // A missing format is read as a video.
        val format: String = "video",
    )

    fun toOnDiskShape(v: HostFallbackVariant): OnDiskVariant = OnDiskVariant(
        id = v.id,
        file = v.file,
        width = v.width,
        height = v.height,
        durationSeconds = v.durationSeconds,
        format = v.format,
    )

    companion object {
        // Lenient JSON for the on-disk manifest; unknown keys are ignored.
        private val JSON = Json { ignoreUnknownKeys = true }
    }
}
