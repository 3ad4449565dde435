/*
 * Checks a server for a newer build of the running app and, if one is offered, downloads it,
 * verifies it and hands it to the platform PackageInstaller as a background WorkManager job.
 * doWork drives the whole path in order: it reads the versionCode, makes the update check, runs
 * downloadApk, then verifySha256, then installApk. Each step signals failure by throwing, and
 * doWork maps each exception type to a retry or a hard failure. The APK file in updatesDir is the
 * only state shared between the steps. That file is written by the download, read by the hash
 * check and streamed into the install session.
 */
package ng.mimu.core.sync

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.api.HttpException
import ng.mimu.core.sync.api.models.UpdateCheckResponse
import timber.log.Timber

/**
 * [SelfUpdateWorker] — Mimu app-update pull via PackageInstaller.
 *
 * The flow:
 *
 *  1. Read the running app's versionCode from the package manager.
 *  2. Ask the [ApiClient] for an update with that versionCode and
 *     the `channel` input (defaults to "field").
 *  3. If `available == false` → success and return.
 *  4. Otherwise → download the APK into the private `updates` dir,
 *     check its size and `sha256`, and commit it to a PackageInstaller
 *     session. The outcome is broadcast to the app's install-result
 *     receiver.
 */
class SelfUpdateWorker(
    val context: Context,
    params: WorkerParameters,
    val apiClient: ApiClient,
) : CoroutineWorker(context, params) {

    /**
     * Runs on every construction, so the directory exists before doWork builds the APK path inside
     * it. The Boolean result of mkdirs is ignored.
     */
    val updatesDir: File = File(context.filesDir, "updates").also {
        it.mkdirs()
    }

    /**
     * Returns success both when no update exists and when a session is committed. The real install
     * outcome arrives later as a broadcast, not through this Result.
     */
    override suspend fun doWork(): Result {
        Timber.i("SelfUpdateWorker starting")

        val currentVersionCode = readCurrentVersionCode()
        // Input data without a "channel" string falls back to "field".
        val channel = inputData.getString("channel") ?: "field"

        val response = try {
            apiClient.checkForUpdate(
                currentVersionCode = currentVersionCode,
                channel = channel,
            )
        } catch (e: IOException) {
            Timber.w(e, "Network error during update check")
            return Result.retry()
        } catch (e: HttpException) {
            Timber.w(e, "HTTP ${e.code} during update check")
            return when (e.code) {
                // 5xx and 429 are worth a retry; everything else is a
                // hard fail (don't loop on a 401 / 4xx).
                429, 500, 502, 503, 504 -> Result.retry()
                else -> Result.failure()
            }
        }

        if (!response.available) {
            Timber.i("SelfUpdateWorker: no update available (current=$currentVersionCode)")
            return Result.success()
        }
        if (response.latestVersionCode <= currentVersionCode) {
            // Defensive: the server claims available=true but the
            // versionCode isn't actually greater. Log the contradiction
            // and skip the update.
            Timber.w(
                "SelfUpdateWorker: server returned available=true but latest=" +
                    "${response.latestVersionCode} <= current=$currentVersionCode; ignoring",
            )
            return Result.success()
        }

        Timber.i(
            "SelfUpdateWorker: pulling v${response.latestVersion} " +
                "(code ${response.latestVersionCode}) mandatory=${response.mandatory}",
        )

        // The name is keyed by the target versionCode, so code 42 gives pending-42.apk. Any
        // earlier attempt at the same version is overwritten.
        val apkFile = File(updatesDir, "pending-${response.latestVersionCode}.apk")
        return try {
            downloadApk(response, apkFile)
            verifySha256(apkFile, response.sha256)
            installApk(apkFile, response.latestVersionCode)
            Result.success()
        } catch (e: IOException) {
            Timber.e(e, "SelfUpdateWorker download failed")
            // Discard partial and let the scheduler retry.
            runCatching { apkFile.delete() }
            // This branch also covers the non-2xx and size-mismatch errors raised by downloadApk,
            // and read errors in verifySha256. A bad transfer is therefore retried rather than
            // failed.
            Result.retry()
        } catch (e: HashMismatchException) {
            Timber.e(e, "SelfUpdateWorker hash mismatch")
            runCatching { apkFile.delete() }
            // A wrong digest is treated as permanent. The file is deleted and no retry is
            // scheduled.
            Result.failure()
        } catch (e: InstallException) {
            Timber.e(e, "SelfUpdateWorker install failed")
            // The APK is kept on install failure.
            Result.failure()
        }
    }

    fun readCurrentVersionCode(): Int {
        val pkgInfo = context.packageManager
            .getPackageInfo(context.packageName, 0)
        // Only the low 32 bits of the long code are kept. For example, 0x1_0000_002A becomes 42,
        // because the upper half is dropped.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (pkgInfo.longVersionCode and 0xFFFFFFFFL).toInt()
        } else {
            @Suppress("DEPRECATION")
            pkgInfo.versionCode
        }
    }

    suspend fun downloadApk(
        response: UpdateCheckResponse,
        dest: File,
    ) = withContext(Dispatchers.IO) {
        // Removes any leftover partial file so that the copy below starts from an empty file.
        if (dest.exists()) dest.delete()
        val conn = URL(response.apkUrl).openConnection() as HttpURLConnection
        conn.connectTimeout = 30_000
        conn.readTimeout = 60_000
        conn.requestMethod = "GET"
        try {
            val code = conn.responseCode
            // Any code outside 2xx becomes an IOException. Unlike the update check, a 4xx here is
            // therefore retried by doWork.
            if (code !in 200..299) {
                throw IOException("APK fetch returned HTTP $code")
            }
            conn.inputStream.use { input ->
                dest.outputStream().use { output ->
                    input.copyTo(output, bufferSize = 65536)
                }
            }
        } finally {
            conn.disconnect()
        }

        // The length is checked only after the whole body has been copied and the connection has
        // closed. A short or long body, e.g. 900 bytes against an expected 1000, throws and is
        // retried.
        if (dest.length() != response.sizeBytes) {
            throw IOException(
                "APK size mismatch: got ${dest.length()}, expected ${response.sizeBytes}",
            )
        }
    }

    suspend fun verifySha256(file: File, expectedHex: String) =
        withContext(Dispatchers.IO) {
            // The digest reads the file in 64 KiB chunks, so the APK is never held in memory as a
            // whole.
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buf = ByteArray(65536)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    digest.update(buf, 0, n)
                }
            }
            // Each byte is formatted as two lowercase hex digits. The case-insensitive compare
            // lets an uppercase expected digest still match.
            val actualHex = digest.digest().joinToString("") { "%02x".format(it) }
            if (!actualHex.equals(expectedHex, ignoreCase = true)) {
                throw HashMismatchException(
                    "APK sha256 mismatch: expected=$expectedHex actual=$actualHex",
                )
            }
        }

    suspend fun installApk(apkFile: File, versionCode: Int) =
        withContext(Dispatchers.IO) {
            val packageInstaller = context.packageManager.packageInstaller
            val sessionParams = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL,
            ).apply {
                // The declared session size is the verified file length, which the openWrite call
                // below repeats.
                setSize(apkFile.length())
                // The same package re-installs over itself with a
                // higher versionCode (PackageInstaller treats this as
                // an upgrade by default).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On Android 12 and later, this asks that the update proceed without a user
                    // confirmation prompt. Older versions get no such request.
                    setRequireUserAction(
                        PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED,
                    )
                }
            }
            // The session id is needed in the catch block so that a failed session can be
            // abandoned.
            val sessionId = packageInstaller.createSession(sessionParams)
            try {
                val session = packageInstaller.openSession(sessionId)
                session.use { activeSession ->
                    activeSession.openWrite("base.apk", 0L, apkFile.length()).use { out ->
                        apkFile.inputStream().use { input ->
                            input.copyTo(out, bufferSize = 65536)
                        }
                        // fsync flushes the written bytes to the session before commit is called.
                        activeSession.fsync(out)
                    }

                    // The PendingIntent receives the install outcome.
                    val callback = PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        Intent("ng.mimu.core.sync.action.INSTALL_RESULT")
                            .setPackage(context.packageName)
                            .putExtra("version_code", versionCode),
                        PendingIntent.FLAG_UPDATE_CURRENT or
                            @Suppress("INLINED_API")
                            PendingIntent.FLAG_MUTABLE,
                    )
                    // commit returns before the install finishes. The PendingIntent is built with
                    // the session id as its request code and the target versionCode as an extra,
                    // so the receiver can tell which attempt reported.
                    activeSession.commit(callback.intentSender)
                }
                Timber.i("SelfUpdateWorker: install session committed (v$versionCode)")
            } catch (t: Throwable) {
                // Any error, including one from commit, abandons the session. runCatching keeps a
                // failing abandon from hiding the original cause.
                runCatching { packageInstaller.abandonSession(sessionId) }
                throw InstallException("PackageInstaller session failed: ${t.message}", t)
            }
        }

    companion object

    /**
     * These two types are distinct so that doWork can map each of them to Result.failure instead
     * of a retry.
     */
    class HashMismatchException(message: String) : Exception(message)
    class InstallException(message: String, cause: Throwable) : Exception(message, cause)
}
