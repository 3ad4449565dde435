package ng.mimu.core.auth

import kotlinx.serialization.Serializable

/** Body of pair/init; [publicKey] is the raw 32-byte X25519 key in padded standard base64. */
@Serializable
data class PairingInitRequest(
    val publicKey: String,
    val hardwareFingerprint: String,
    val deviceId: String,
    val manufacturer: String,
    val model: String,
    val androidVersion: String,
    val appVersion: String,
)

/** [expiresAt] is an ISO-8601 instant. */
@Serializable
data class PairingInitResponse(
    val pairingId: String,
    val pairingCode: String,
    val expiresAt: String,
)

/**
 * [status] is one of pending, confirmed, claimed, expired, revoked. Once confirmed or claimed,
 * [encryptedSecret] holds the sealed-box envelope (standard base64) that [SealedBox.open] reads.
 */
@Serializable
data class PairingPollResponse(
    val status: String,
    val encryptedSecret: String? = null,
    val screenId: String? = null,
    val iot: IotProvisioning? = null,
)

/** MQTT control-channel credentials delivered at confirm-time (PEM strings). */
@Serializable
data class IotProvisioning(
    val endpoint: String,
    val certPem: String,
    val privateKey: String,
    val rootCa: String,
    val topicPrefix: String,
)
