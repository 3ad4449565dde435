package ng.mimu.core.storage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.storage.models.DownloadResult

import timber.log.Timber

/**
 * Downloads creatives with resume capability and atomic writes.
 *
 * Features:
 * - Resume from last byte offset
 * - Atomic file writes (.part → verify → rename)
 * - Progress tracking
 */
class CreativeDownloader(
    private val database: MimuDatabase,
    private val logger: StructuredLogger,
    private val fileVerifier: FileVerifier = FileVerifier()
) {
    private val lastFailureEmitMs = ConcurrentHashMap<String, Long>()

    // Moves the part file into place, falling back to copy-and-delete when rename fails.
    private fun publishAtomically(from: File, to: File): Boolean {
        // The target is cleared first because renameTo does not reliably replace an existing file
        // on every platform.
        if (to.exists()) {
            to.delete()
        }
        if (from.renameTo(to)) return true
        // If the copy throws, the result is false. Success is judged by the destination existing,
        // even if deleting the source fails.
        return runCatching {
            from.copyTo(to, overwrite = true)
            from.delete()
            to.exists()
        }.getOrDefault(false)
    }

    /**
     * Emits creative_download_failed at most once per creative per 5 minutes.
     *
     * @param creativeId The creative that failed to download
     * @param url The source URL of the failed download
     * @param reason The failure reason string
     * @param httpStatus The HTTP status code, if available; null otherwise
     */
    private fun emitDownloadFailed(
        creativeId: String,
        url: String,
        reason: String,
        httpStatus: Int? = null
    ) {
        val now = System.currentTimeMillis()
        val last = lastFailureEmitMs[creativeId] ?: 0L
        // The first failure for an id always emits, because last defaults to 0. 300_000 ms is 5
        // minutes. Entries are kept per creative id and never removed.
        if (now - last < 300_000L) return // rate-limited
        lastFailureEmitMs[creativeId] = now

        val tags = mutableMapOf<String, Any>(
            "creative_id" to creativeId,
            "url" to url,
            "reason" to reason
        )
        if (httpStatus != null) {
            tags["http_status"] = httpStatus
        }

        logger.warn("playback.creative.download_failed", tags)
    }

    companion object {
        // Matches "HTTP error: 404" / "HTTP error: 403" etc. — must stay in sync with the format in downloadWithResume.
        private val HTTP_STATUS_REGEX = Regex("""HTTP error: (\d+)""")
    }

    /**
     * Downloads a creative file with resume capability.
     *
     * @param creativeId Creative ID
     * @param url Download URL
     * @param destination Target file
     * @param expectedSha256 Expected SHA-256 hash
     * @param onProgress Progress callback (downloaded bytes, total bytes)
     * @return DownloadResult
     */
    suspend fun downloadCreative(
        creativeId: String,
        url: String,
        destination: File,
        expectedSha256: String,
        onProgress: ((Long, Long) -> Unit)? = null
    ): DownloadResult {
        // The part file sits beside the destination and is found by path alone, so a later call
        // resumes whatever an earlier failed call left behind.
        val partFile = File("${destination.absolutePath}.part")

        try {
            // Check if file already exists and verify
            if (destination.exists()) {
                Timber.d("Final file exists, verifying: ${destination.name}")
                // A destination that passes the hash check skips the network entirely. One that
                // fails is deleted and downloaded again.
                if (fileVerifier.verify(destination, expectedSha256)) {
                    Timber.i("File already verified: ${destination.name}")
                    // Use actual file size
                    val actualSize = destination.length()
                    updateDownloadStatus(creativeId, "verified", actualSize)

                    // Clean up any orphan .part file
                    if (partFile.exists()) {
                        partFile.delete()
                    }

                    return DownloadResult.AlreadyExists
                } else {
                    Timber.w("Final file failed verification, deleting: ${destination.name}")
                    destination.delete()
                }
            }

            // Create parent directories
            destination.parentFile?.mkdirs()

            // Prepare for download
            val startByte = if (partFile.exists()) partFile.length() else 0L

            Timber.d("Starting download: url=$url, startByte=$startByte -> ${partFile.name}")

            // Update status
            updateDownloadStatus(creativeId, "downloading", startByte)

            // Download with resume
            val progressSink: suspend (Long, Long) -> Unit = { downloaded, total ->
                onProgress?.invoke(downloaded, total)
                if (downloaded % 1_000_000 < 8192) { // Update DB every MB
                    // Reads return at most 8192 bytes, so the running total cannot step over a
                    // window 8192 wide. For example, 1_003_000 % 1_000_000 = 3_000 triggers a
                    // write. Short reads can trigger it more than once per megabyte.
                    updateDownloadProgress(creativeId, downloaded)
                }
            }
            // This exception extends IOException. If the restart from zero also throws it, nothing
            // retries and the outer IOException handler reports the failure.
            val downloadedBytes = try {
                downloadWithResume(url, partFile, startByte, progressSink)
            } catch (e: RangeNotSatisfiableException) {
                // The part file no longer fits the server's content: delete it and restart once.
                // No recursion — second call always uses startByte=0.
                Timber.w(e, "Resume not satisfiable, restarting from zero: $creativeId")
                runCatching { partFile.delete() }
                updateDownloadStatus(creativeId, "downloading", 0L)
                downloadWithResume(url, partFile, 0L, progressSink)
            }

            Timber.d("Download completed: ${partFile.name}, size=$downloadedBytes bytes")

            // Verify downloaded file BEFORE marking as verified
            if (!fileVerifier.verify(partFile, expectedSha256)) {
                Timber.e("File verification failed: ${partFile.name}")
                partFile.delete()
                updateDownloadStatus(creativeId, "failed", 0L, "Verification failed")
                emitDownloadFailed(creativeId, url, "sha256_mismatch")
                return DownloadResult.Failed("File verification failed")
            }

            // If verification passes, atomically rename to destination
            if (!publishAtomically(partFile, destination)) {
                Timber.e("Failed to publish ${partFile.name} -> ${destination.name}")
                partFile.delete()
                updateDownloadStatus(creativeId, "failed", 0L, "Publish failed")
                return DownloadResult.Failed("Failed to publish downloaded file")
            }

            // Now update as verified (after file is safely at destination)
            updateDownloadStatus(creativeId, "verified", downloadedBytes)

            Timber.i("Creative downloaded and verified: $creativeId")
            return DownloadResult.Success

        } catch (e: IOException) {
            Timber.w(e, "Download failed: $creativeId")

            val currentSize = if (partFile.exists()) partFile.length() else 0L
            updateDownloadStatus(creativeId, "failed", currentSize, e.message)

            // Extract HTTP status from message, e.g. "HTTP error: 404"
            val httpStatus = HTTP_STATUS_REGEX.find(e.message ?: "")
                ?.groupValues?.getOrNull(1)?.toIntOrNull()

            // httpStatus is non-null only when the message matches the "HTTP error: N" format
            // thrown in downloadWithResume.
            emitDownloadFailed(creativeId, url, e.message ?: "io_error", httpStatus)
            return DownloadResult.Failed("Network error: ${e.message}", e)

        } catch (e: Exception) {
            Timber.e(e, "Unexpected error during download: $creativeId")
            runCatching { partFile.delete() }

            updateDownloadStatus(creativeId, "failed", 0L, e.message)

            // Falls back to the exception class name when there is no message.
            val reason = e.message ?: e::class.simpleName ?: ""
            emitDownloadFailed(creativeId, url, reason)
            return DownloadResult.Failed("Unexpected error: ${e.message}", e)
        }
    }

    /**
     * Downloads with resume using HTTP Range headers.
     */
    private suspend fun downloadWithResume(
        url: String,
        file: File,
        startByte: Long,
        onProgress: suspend (Long, Long) -> Unit
    ): Long {
        var connection: HttpURLConnection? = null

        try {
            val urlObj = URL(url)
            connection = urlObj.openConnection() as HttpURLConnection

            // If resuming, send Range header
            if (startByte > 0) {
                connection.setRequestProperty("Range", "bytes=$startByte-")
                Timber.d("Resuming download from byte $startByte")
            }

            // Connect timeout 30 s. The read timeout of 60 s applies to each blocking read, not to
            // the whole transfer.
            connection.connectTimeout = 30_000
            connection.readTimeout = 60_000
            connection.connect()

            val responseCode = connection.responseCode
            // 416 is checked before the generic status check so the caller can tell it apart and
            // restart from zero.
            if (responseCode == 416) {
                throw RangeNotSatisfiableException("Range not satisfiable at byte $startByte (HTTP 416)")
            }
            if (responseCode != HttpURLConnection.HTTP_OK &&
                responseCode != HttpURLConnection.HTTP_PARTIAL
            ) {
                throw IOException("HTTP error: $responseCode")
            }

            val isPartial = responseCode == HttpURLConnection.HTTP_PARTIAL
            // Resume only when the server honoured the Range header with a 206. A 200 means the
            // whole body is coming again, so the part file is truncated and counting restarts at
            // zero.
            val resuming = startByte > 0 && isPartial
            // Total length for progress. For example, "Content-Range: bytes 1000-4999/5000" gives
            // 5000. Without that header, startByte 1000 plus Content-Length 4000 also gives 5000.
            // The value is -1 when unknown, and a 200 may report -1 too.
            val expectedTotal = if (isPartial) {
                val contentRange = connection.getHeaderField("Content-Range")
                if (contentRange != null && contentRange.contains("/")) {
                    contentRange.substringAfterLast("/").toLongOrNull() ?: -1L
                } else {
                    val contentLength = connection.contentLengthLong
                    if (contentLength >= 0L) startByte + contentLength else -1L
                }
            } else {
                connection.contentLengthLong
            }

            Timber.d(
                "responseCode=$responseCode resuming=$resuming startByte=$startByte " +
                "expectedTotal=$expectedTotal"
            )

            // Defensive: if we are resuming and the part file is already >= the total we expect, discard
            // the part and restart — do NOT spin. expectedTotal >= 1 skips unknown (-1) and empty (0) totals.
            if (resuming && expectedTotal in 1..startByte) {
                Timber.w(
                    "Part file ($startByte B) >= expected total ($expectedTotal B); " +
                    "discarding and restarting from zero"
                )
                // Signal the caller to delete the part and restart fresh
                throw RangeNotSatisfiableException(
                    "Part file longer than content-length; restart required"
                )
            }

            // When resuming, the count includes the bytes already on disk, so progress and the
            // return value reflect the whole file, not just this request.
            var totalDownloaded = if (resuming) startByte else 0L

            // Download bytes
            FileOutputStream(file, resuming).use { output ->
                connection.inputStream.use { input ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int

                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        totalDownloaded += bytesRead

                        onProgress(totalDownloaded, expectedTotal)
                    }
                }
            }

            return totalDownloaded

        } finally {
            // Runs on every path, including the restart exceptions.
            connection?.disconnect()
        }
    }

    /** Thrown when the HTTP server responds 416 or when the part file is longer than the expected total. */
    class RangeNotSatisfiableException(message: String) : IOException(message)

    /**
     * Updates download status in database.
     */
    private suspend fun updateDownloadStatus(
        creativeId: String,
        status: String,
        downloadedBytes: Long,
        errorMessage: String? = null
    ) {
        /**
         * Database errors are logged and swallowed, so a failed status write never changes the
         * download result.
         */
        try {
            database.creativeCacheDao().updateDownloadStatus(
                creativeId,
                status,
                downloadedBytes,
                errorMessage
            )
        } catch (e: Exception) {
            Timber.e(e, "Failed to update download status")
        }
    }

    /**
     * Updates download progress in database.
     */
    private suspend fun updateDownloadProgress(creativeId: String, downloadedBytes: Long) {
        try {
            database.creativeCacheDao().updateDownloadProgress(creativeId, downloadedBytes)
        } catch (e: Exception) {
            Timber.e(e, "Failed to update download progress")
        }
    }
}
