/*
 * Keeps the on-device vision model bundle current. checkAndUpdate fetches a manifest and skips the
 * update when the manifest has no URL or hash, or when its version equals the one stored in shared
 * preferences. Otherwise it calls downloadVerifyInstall, which hashes the zip while downloading
 * and flattens it into staging through extractBundle. That method then swaps the result into
 * filesDir/vision-models and records the version. checkAndUpdate turns any thrown error into
 * false.
 */
package ng.mimu.player.vision

import android.content.Context

import java.io.File
import java.io.IOException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipInputStream

import ng.mimu.core.sync.api.ApiClient

import timber.log.Timber

class VisionModelUpdater(
    private val context: Context,
    private val apiClient: ApiClient,
) {
    private val prefs = context.getSharedPreferences("vision_model", Context.MODE_PRIVATE)

    fun installedVersion(): String? = prefs.getString("installed_version", null)

    suspend fun checkAndUpdate(): Boolean {
        val manifest = runCatching { apiClient.getCurrentVisionModel() }
            .onFailure { Timber.w(it, "VisionModelUpdater: model check failed") }
            .getOrElse { return false }

        if (!manifest.available) return false

        val downloadUrl = manifest.downloadUrl
        if (downloadUrl.isNullOrBlank()) return false

        val expectedSha = manifest.sha256Hash
        if (expectedSha.isNullOrBlank()) return false

        val newVersion = manifest.versionString
        // Both sides may be null: a null manifest version matches only a device with no stored
        // version, and it never matches a stored "unknown".
        if (newVersion == installedVersion()) return false

        return runCatching { downloadVerifyInstall(downloadUrl, expectedSha, newVersion) }
            .onFailure { Timber.e(it, "VisionModelUpdater: install failed; keeping current model") }
            .getOrElse { false }
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun downloadVerifyInstall(url: String, expectedSha: String, version: String?): Boolean {
        // The timestamped name keeps leftover downloads apart, and the finally block deletes the
        // file whether the install succeeds, returns false or throws.
        val tmpZip = File(context.cacheDir, "vision-model-${System.currentTimeMillis()}.zip")
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            URL(url).openStream().use { input ->
                tmpZip.outputStream().use { out ->
                    val buf = ByteArray(65536)
                    var n: Int
                    // read returns -1 at end of stream, and each chunk goes to both digest and
                    // file, so the hash covers exactly the bytes written.
                    while (input.read(buf).also { n = it } >= 0) {
                        digest.update(buf, 0, n)
                        out.write(buf, 0, n)
                    }
                }
            }
            // This gives lowercase hex with two digits per byte, so byte 0x0A becomes "0a"; the
            // case-insensitive compare also accepts an uppercase expected hash.
            val actualSha = digest.digest().joinToString("") { "%02x".format(it) }
            if (!actualSha.equals(expectedSha, ignoreCase = true)) {
                Timber.w("VisionModelUpdater: bundle checksum mismatch (expected $expectedSha, got $actualSha)")
                return false
            }

            // Extract into a staging dir, then move it into place
            val staging = File(context.cacheDir, "vision-model-staging-${System.currentTimeMillis()}")
            staging.deleteRecursively()
            staging.mkdirs()
            if (!extractBundle(tmpZip, staging)) {
                staging.deleteRecursively()
                return false
            }

            val manifest = File(staging, "model_manifest.json")
            if (!manifest.exists()) {
                Timber.w("VisionModelUpdater: bundle missing model_manifest.json")
                staging.deleteRecursively()
                return false
            }

            val dest = File(context.filesDir, "vision-models")
            // The old tree is removed first because renaming onto an existing populated directory
            // fails.
            dest.deleteRecursively()
            // When renameTo returns false, for example across filesystems, the tree is copied and
            // staging is deleted instead.
            staging.renameTo(dest) || run {
                staging.copyRecursively(dest, overwrite = true)
                staging.deleteRecursively()
            }

            // The version is written only after the files are in place, so an earlier failure
            // leaves the old version recorded and the next check tries again.
            prefs.edit().putString("installed_version", version ?: "unknown").apply()
            Timber.i("VisionModelUpdater: installed vision model version=$version")
            return true
        } finally {
            tmpZip.delete()
        }
    }

    fun extractBundle(zip: File, dir: File): Boolean {
        return runCatching {
            ZipInputStream(zip.inputStream().buffered()).use { zin ->
                var entry = zin.nextEntry
                var any = false
                while (entry != null) {
                    if (!entry.isDirectory) {
                        // Only the base name is kept, so entries cannot escape the target dir
                        val name = File(entry.name).name
                        // Entries with the same base name in different folders land on one file,
                        // and the later entry wins.
                        if (name.isNotBlank()) {
                            File(dir, name).outputStream().use { zin.copyTo(it) }
                            any = true
                        }
                    }
                    zin.closeEntry()
                    entry = zin.nextEntry
                }
                // An archive with no usable file entries counts as failure, and so does any
                // exception, which runCatching turns into false.
                any
            }
        }.onFailure { Timber.w(it, "VisionModelUpdater: bundle extraction failed") }
            .getOrDefault(false)
    }

    companion object
}
