package ng.mimu.core.auth

import android.content.Context

/** MQTT control-channel credentials as stored at pairing; PEM strings. */
data class IotCredentials(
    val endpoint: String,
    val certPem: String,
    val privateKeyPem: String,
    val rootCaPem: String,
    val topicPrefix: String,
)

/** Keeps the IoT credentials from pairing; without them the control channel stays dormant. */
class IotCredentialsStore(context: Context) {

    private val prefs = context.getSharedPreferences("mimu_iot", Context.MODE_PRIVATE)

    fun saveCredentials(
        endpoint: String,
        certPem: String,
        privateKeyPem: String,
        rootCaPem: String,
        topicPrefix: String,
    ) {
        check(
            prefs.edit()
                .putString("endpoint", endpoint)
                .putString("cert_pem", certPem)
                .putString("private_key_pem", privateKeyPem)
                .putString("root_ca_pem", rootCaPem)
                .putString("topic_prefix", topicPrefix)
                .commit(),
        ) { "Could not persist the IoT credentials" }
    }

    /** The stored credentials, or null when pairing delivered none. */
    fun load(): IotCredentials? {
        return IotCredentials(
            endpoint = prefs.getString("endpoint", null) ?: return null,
            certPem = prefs.getString("cert_pem", null) ?: return null,
            privateKeyPem = prefs.getString("private_key_pem", null) ?: return null,
            rootCaPem = prefs.getString("root_ca_pem", null) ?: return null,
            topicPrefix = prefs.getString("topic_prefix", null) ?: return null,
        )
    }
}
