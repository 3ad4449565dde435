package ng.mimu.core.auth.di

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID
import ng.mimu.core.auth.DeviceInfoProvider

/**
 * Default [DeviceInfoProvider] backed by `Build.*` fields and `ANDROID_ID`.
 *
 * - `deviceId()` reads `Settings.Secure.ANDROID_ID`, falling back to a
 *   stored random UUID.
 * - `hardwareFingerprint()` joins the non-blank build fields.
 * - `appVersion()` returns the passed-in versionName string.
 */
class DefaultDeviceInfoProvider(
    private val context: Context,
    private val appVersionName: String,
) : DeviceInfoProvider {

    @SuppressLint("HardwareIds")
    override fun deviceId(): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        )
        return if (!androidId.isNullOrBlank() && androidId != "9774d56d682e549c") {
            // 9774d56d682e549c is the well-known broken ANDROID_ID on some
            // emulators / older builds. Fall back to a stored random UUID
            // in that case so each install on a broken device still gets
            // a unique slot.
            androidId
        } else {
            fallbackDeviceId()
        }
    }

    override fun hardwareFingerprint(): String {
        // Non-blank build fields joined with "|".
        val socModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else ""
        // Blank fields are dropped rather than kept as empty segments, so the segment count varies
        // by device, e.g. three when socModel is blank.
        return listOf(
            Build.FINGERPRINT,
            Build.HARDWARE,
            Build.BOARD,
            socModel,
        ).filter { it.isNotBlank() }.joinToString(separator = "|")
    }

    override fun appVersion(): String = appVersionName

    /**
     * Generates and persists a random device id on first call. Subsequent calls
     * read from `SharedPreferences`. This is the fallback when ANDROID_ID is
     * unavailable.
     */
    fun fallbackDeviceId(): String {
        // Renaming this file or the key below orphans stored ids, so every fallback device would
        // get a new one.
        val prefs = context.getSharedPreferences("mimu_device_id", Context.MODE_PRIVATE)
        return prefs.getString(KEY_DEVICE_ID, null) ?: run {
            val generated = UUID.randomUUID().toString()
            // apply() writes in the background; this call returns the generated value directly.
            prefs.edit().putString(KEY_DEVICE_ID, generated).apply()
            generated
        }
    }

    companion object {
        private const val KEY_DEVICE_ID = "fallback_device_id"
    }
}
