package ng.mimu.core.auth

import android.content.Context

/**
 * The screen's identity after pairing: its id and the long-lived secret (URL-safe base64, no
 * padding) that the API client sends as its bearer key.
 */
class PairingSecretStore(context: Context) {

    private val prefs = context.getSharedPreferences("mimu_pairing", Context.MODE_PRIVATE)

    fun screenId(): String? = prefs.getString(KEY_SCREEN_ID, null)

    fun secret(): String? = prefs.getString(KEY_SECRET, null)

    /** Paired while both values are stored and the session has not run out. */
    fun isPaired(): Boolean =
        screenId() != null && secret() != null &&
            System.currentTimeMillis() < prefs.getLong(KEY_SESSION_EXPIRES, 0L)

    fun savePairing(screenId: String, secretBase64: String, sessionExpiresAtEpochMs: Long) {
        // commit(), not apply(): PairingService reports Paired only after this returns.
        check(
            prefs.edit()
                .putString(KEY_SCREEN_ID, screenId)
                .putString(KEY_SECRET, secretBase64)
                .putLong(KEY_SESSION_EXPIRES, sessionExpiresAtEpochMs)
                .commit(),
        ) { "Could not persist the pairing" }
    }

    private companion object {
        const val KEY_SCREEN_ID = "screen_id"
        const val KEY_SECRET = "secret"
        const val KEY_SESSION_EXPIRES = "session_expires_at"
    }
}
