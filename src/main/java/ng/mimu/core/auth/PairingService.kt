package ng.mimu.core.auth

import android.os.Build
import java.security.KeyPair
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * State machine for the screen pairing flow.
 *
 * Orchestrates:
 *   1. Generate an X25519 keypair
 *   2. Call pair/init with the public key
 *   3. Show the pairingCode in the UI (handled by the caller)
 *   4. Poll every [POLL_INTERVAL_MS] until the status becomes `confirmed`,
 *      `claimed`, `revoked` or `expired`, or the pairing TTL runs out
 *   5. On confirm — decrypt `encryptedSecret` with the private key and
 *      persist the long-lived secret
 *
 * Reactive callers consume [state] to drive UI updates.
 */
class PairingService(
    private val api: PairingApi,
    private val store: PairingSecretStore,
    /**
     * Persists the AWS IoT credentials delivered in [PairingPollResponse.iot]
     * at confirm-time. When `iot` is null nothing is stored and the MQTT
     * control channel stays dormant.
     */
    private val iotStore: IotCredentialsStore,
    private val deviceInfo: DeviceInfoProvider,
) {
    /**
     * StateFlow drops a value equal to the current one, so a repeated Expired, or a Failed with
     * the same reason and no throwable, is not emitted again.
     */
    private val _state = MutableStateFlow<PairingState>(PairingState.Idle)
    val state: StateFlow<PairingState> = _state.asStateFlow()

    /** Active keypair while a pair/init is in flight; null otherwise. */
    private var activeKeyPair: KeyPair? = null

    /**
     * Starts the pairing flow. Caller is responsible for
     * displaying the [PairingState.AwaitingConfirmation.pairingCode].
     *
     * Suspends until the flow reaches a terminal state (Paired / Failed /
     * Expired).
     */
    suspend fun start() {
        Timber.tag("PairingService").i("start() invoked, state=${_state.value}")
        // Only Idle, Failed and Expired let a new run begin; once Paired, start() does nothing
        // until cancel() resets the state to Idle.
        if (_state.value is PairingState.Initialising ||
            _state.value is PairingState.AwaitingConfirmation ||
            _state.value is PairingState.Confirming ||
            _state.value is PairingState.Paired
        ) {
            Timber.tag("PairingService").d("start() ignored — already in ${_state.value}")
            return
        }

        _state.value = PairingState.Initialising
        Timber.tag("PairingService").i("Generating X25519 keypair for sealed-box envelope")
        // The private half is needed at confirm-time, because only it can open the sealed-box
        // envelope returned by poll.
        val kp = SealedBox.generateDeviceKeyPair()
        activeKeyPair = kp
        Timber.tag("PairingService").i("Keypair generated; calling pair/init")

        // Standard base64 with padding, unlike the URL-safe unpadded form used for the stored
        // secret.
        val pubKeyB64 = base64(SealedBox.rawPublicKey(kp.public))
        val initResult = api.init(
            PairingInitRequest(
                publicKey = pubKeyB64,
                hardwareFingerprint = deviceInfo.hardwareFingerprint(),
                deviceId = deviceInfo.deviceId(),
                manufacturer = Build.MANUFACTURER,
                model = Build.MODEL,
                androidVersion = Build.VERSION.RELEASE,
                appVersion = deviceInfo.appVersion(),
            ),
        )

        initResult.onFailure {
            Timber.tag("PairingService").e(it, "pair/init failed: ${it.message}")
            _state.value = PairingState.Failed(
                reason = "Couldn't reach the pairing server. Check the network and retry.",
                throwable = it,
            )
            return
        }

        // Cannot throw here: the failure branch above has already returned.
        val init = initResult.getOrThrow()
        Timber.tag("PairingService")
            .i("pair/init success: pairingId=${init.pairingId}, code=${init.pairingCode}")

        // An unparseable expiresAt still gives a finite deadline (see parseIsoToEpochMs), so
        // polling always ends.
        val expiresEpochMs = parseIsoToEpochMs(init.expiresAt)
        _state.value = PairingState.AwaitingConfirmation(
            pairingCode = init.pairingCode,
            pairingId = init.pairingId,
            expiresAtEpochMs = expiresEpochMs,
        )
        Timber.tag("PairingService")
            .i("Pairing started: code=${init.pairingCode} expires=${init.expiresAt}")

        pollUntilTerminal(init.pairingId, kp, expiresEpochMs)
    }

    /** Cancel a pending pairing locally. */
    fun cancel() {
        // This only resets local state; a poll loop already running in start() keeps going until
        // its coroutine is cancelled, and a later result can replace Idle.
        activeKeyPair = null
        _state.value = PairingState.Idle
    }

    /**
     * Internal polling loop. Delays between attempts and short-circuits when
     * the TTL has been exceeded.
     */
    private suspend fun pollUntilTerminal(
        pairingId: String,
        kp: KeyPair,
        expiresAtEpochMs: Long,
    ) {
        // The wall-clock deadline is checked before each poll, and failed polls are retried, not
        // failed. With 2 s between attempts, a 4-minute window allows about 120 polls. A status
        // that arrives after the deadline is never read.
        while (System.currentTimeMillis() < expiresAtEpochMs) {
            val pollResult = api.poll(pairingId)
            // fold is inline, so the lambdas may call delay, and each return leaves
            // pollUntilTerminal rather than just the lambda.
            pollResult.fold(
                onSuccess = { resp ->
                    when (resp.status) {
                        "pending" -> delay(POLL_INTERVAL_MS)
                        "confirmed", "claimed" -> {
                            // savePairing needs both values, so either one being null ends the
                            // flow instead of storing a partial pairing.
                            if (resp.encryptedSecret == null || resp.screenId == null) {
                                _state.value = PairingState.Failed(
                                    "The server confirmed pairing but didn't return the secret.",
                                )
                                activeKeyPair = null
                                return
                            }
                            finalisePairing(resp.screenId, resp.encryptedSecret, resp.iot, kp)
                            return
                        }
                        "expired" -> {
                            _state.value = PairingState.Expired
                            activeKeyPair = null
                            return
                        }
                        "revoked" -> {
                            _state.value = PairingState.Failed(
                                reason = "The pairing was cancelled by an admin. Start over.",
                            )
                            activeKeyPair = null
                            return
                        }
                        else -> {
                            _state.value = PairingState.Failed(
                                reason = "Unexpected server status: ${resp.status}",
                            )
                            activeKeyPair = null
                            return
                        }
                    }
                },
                onFailure = {
                    Timber.tag("PairingService")
                        .w(it, "poll failed; retrying in ${POLL_INTERVAL_MS}ms")
                    delay(POLL_INTERVAL_MS)
                },
            )
        }
        // Reached only when the deadline passes without a terminal status, including when every
        // poll failed.
        _state.value = PairingState.Expired
        activeKeyPair = null
    }

    private fun finalisePairing(
        screenId: String,
        encryptedSecretB64: String,
        iot: IotProvisioning?,
        kp: KeyPair,
    ) {
        _state.value = PairingState.Confirming
        // Any exception from decoding, opening or savePairing ends in Failed with the decrypt
        // message.
        runCatching {
            // Expects standard base64; URL-safe characters make decode throw, which lands in
            // onFailure below.
            val envelope = java.util.Base64.getDecoder().decode(encryptedSecretB64)
            val secretBytes = SealedBox.open(envelope, kp)
            // Store the raw secret bytes as URL-safe base64 without padding.
            val secret = java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(secretBytes)
            // Pairing TTL — 90 days
            val sessionExpires = System.currentTimeMillis() + 90L * 24 * 60 * 60 * 1000L
            store.savePairing(
                screenId = screenId,
                secretBase64 = secret,
                sessionExpiresAtEpochMs = sessionExpires,
            )
            // Persist the AWS IoT bundle when the server sent one; without it
            // the MQTT control channel stays dormant.
            if (iot != null) {
                // Nested so that an IoT storage failure is only logged; the pairing secret is
                // already saved and the flow still ends in Paired.
                runCatching {
                    iotStore.saveCredentials(
                        endpoint = iot.endpoint,
                        certPem = iot.certPem,
                        privateKeyPem = iot.privateKey,
                        rootCaPem = iot.rootCa,
                        topicPrefix = iot.topicPrefix,
                    )
                }.onSuccess {
                    Timber.tag("PairingService").i(
                        "IoT credentials stored for screen=%s (endpoint=%s)",
                        screenId,
                        iot.endpoint,
                    )
                }.onFailure {
                    Timber.tag("PairingService").w(
                        it,
                        "Failed to persist IoT credentials; MQTT control channel will stay dormant",
                    )
                }
            }
            // zeroise the local secret copy (helps avoid keeping it on the heap)
            for (i in secretBytes.indices) secretBytes[i] = 0
            activeKeyPair = null
            // Emitted only after savePairing has returned without throwing.
            _state.value = PairingState.Paired
            Timber.tag("PairingService").i("Pairing complete for screen=$screenId")
        }.onFailure {
            Timber.tag("PairingService").e(it, "Failed to decrypt pairing envelope")
            _state.value = PairingState.Failed(
                reason = "Could not decrypt the pairing secret. Try again.",
                throwable = it,
            )
            activeKeyPair = null
        }
    }

    private fun base64(b: ByteArray): String =
        java.util.Base64.getEncoder().encodeToString(b)

    /**
     * Fallback example: with now = 1_000_000 ms, the deadline becomes 1_240_000 ms.
     */
    private fun parseIsoToEpochMs(iso: String): Long =
        runCatching { java.time.Instant.parse(iso).toEpochMilli() }
            // fallback — 4 min from now
            .getOrElse { System.currentTimeMillis() + 4 * 60 * 1000 }

    private companion object {
        const val POLL_INTERVAL_MS = 2_000L
    }
}
