// Stand-in for the Mimu backend's pairing service and admin console (not the real service):
// issues pairing codes, lets an admin call (or a delay setting) confirm them, and then hands the
// screen its id, a per-device secret sealed to the device's X25519 key, and IoT credentials.
package ng.mimu.stubs.backend

import java.io.File
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import ng.mimu.stubs.backend.BackendServer.Companion.error
import ng.mimu.stubs.backend.BackendServer.Companion.ok

/**
 * `POST /v1/screens/pair/init`, `GET /v1/screens/pair/{id}/poll`, and the admin calls
 * `POST /admin/pairings/{code}/confirm` and `POST /admin/pairings/{code}/revoke`.
 * Paired screens are kept in `screens/{screenId}.json` under the data folder.
 */
class PairingDesk(
    private val server: BackendServer,
    private val ttlSeconds: Long,
    private val autoConfirmSeconds: Long?,
    private val mqttEndpoint: String,
) {
    data class Pairing(
        val id: String,
        val code: String,
        val devicePublicKey: ByteArray,
        val device: JsonObject,
        val createdAt: Instant,
        val expiresAt: Instant,
        val status: String = "pending",
        val screenId: String? = null,
        val iot: JsonObject? = null,
    )

    val pairings = ConcurrentHashMap<String, Pairing>()
    private val random = SecureRandom()
    private val screensDir get() = File(server.dataDir, "screens")

    init {
        server.route("POST", "/v1/screens/pair/init") { ok(init(it.body())) }
        server.route("GET", "/v1/screens/pair/([^/]+)/poll") { call ->
            poll(call.path[0])?.let { ok(it) } ?: error(404, "Unknown pairing")
        }
        server.route("POST", "/admin/pairings/([^/]+)/(confirm|revoke)") { call ->
            val code = call.path[0]
            val p = (if (call.path[1] == "confirm") confirm(code) else revoke(code))
                ?: return@route error(404, "No pending pairing with that code")
            ok(buildJsonObject { put("status", p.status); put("screenId", p.screenId) })
        }
    }

    /** The secret a paired screen presents as its bearer key, by screen id, from the data folder. */
    fun secretOf(screenId: String): String? = File(screensDir, "$screenId.json").takeIf { it.exists() }
        ?.let { Json.parseToJsonElement(it.readText()).jsonObject["secret"]?.jsonPrimitive?.content }

    private fun init(body: JsonObject): JsonObject = synchronized(this) {
        val key = Base64.getDecoder().decode(body.getValue("publicKey").jsonPrimitive.content)
        require(key.size == 32) { "publicKey must be a raw 32-byte X25519 key" }
        val code = generateSequence { "%06d".format(random.nextInt(1_000_000)) }
            .first { c -> pairings.values.none { it.code == c && it.status == "pending" } }
        val now = Instant.now()
        val p = Pairing(UUID.randomUUID().toString(), code, key, body, now, now.plusSeconds(ttlSeconds))
        pairings[p.id] = p
        buildJsonObject {
            put("pairingId", p.id)
            put("pairingCode", p.code)
            put("expiresAt", p.expiresAt.toString())
        }
    }

    private fun poll(id: String): JsonObject? = synchronized(this) {
        var p = pairings[id] ?: return null
        val now = Instant.now()
        if (p.status == "pending" && autoConfirmSeconds != null &&
            now >= p.createdAt.plusSeconds(autoConfirmSeconds)
        ) {
            p = confirmPairing(p)
        }
        if (p.status == "pending" && now >= p.expiresAt) {
            p = p.copy(status = "expired").also { pairings[id] = it }
        }
        buildJsonObject {
            put("status", p.status)
            if (p.status == "confirmed") {
                val secret = Base64.getUrlDecoder().decode(secretOf(p.screenId!!))
                put("screenId", p.screenId)
                put("encryptedSecret", Base64.getEncoder().encodeToString(seal(secret, p.devicePublicKey)))
                put("iot", p.iot!!)
            }
        }
    }

    private fun pending(code: String): Pairing? =
        pairings.values.firstOrNull { it.code == code && it.status == "pending" && Instant.now() < it.expiresAt }

    /** The admin's confirm: creates the screen with a fresh 32-byte secret and its MQTT certificate. */
    fun confirm(code: String): Pairing? = synchronized(this) { pending(code)?.let(::confirmPairing) }

    /** The admin's revoke: the device's next poll is refused. */
    fun revoke(code: String): Pairing? = synchronized(this) {
        pending(code)?.copy(status = "revoked")?.also { pairings[it.id] = it }
    }

    private fun confirmPairing(p: Pairing): Pairing {
        val screenId = UUID.randomUUID().toString()
        val secret = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(ByteArray(32).also { random.nextBytes(it) })
        screensDir.mkdirs()
        File(screensDir, "$screenId.json").writeText(
            buildJsonObject {
                put("screenId", screenId)
                put("secret", secret)
                put("pairedAt", Instant.now().toString())
                put("device", p.device)
            }.toString(),
        )
        val (certPem, keyPem) = server.ca.issue("screen-$screenId")
        val iot = buildJsonObject {
            put("endpoint", mqttEndpoint)
            put("certPem", certPem)
            put("privateKey", keyPem)
            put("rootCa", server.ca.certPem)
            put("topicPrefix", "mimu/screens/$screenId")
        }
        return p.copy(status = "confirmed", screenId = screenId, iot = iot).also { pairings[p.id] = it }
    }

    /**
     * Sealed box: ephemeral X25519 key (32 raw bytes) ‖ 12-byte nonce ‖ AES-256-GCM ciphertext
     * and tag, keyed by HKDF-SHA256(X25519(eph, device), salt = ephPub ‖ devicePub,
     * info = "mimu/pairing v1").
     */
    fun seal(plain: ByteArray, devicePub: ByteArray): ByteArray {
        val eph = KeyPairGenerator.getInstance("X25519").generateKeyPair()
        val ephPub = eph.public.encoded.takeLast(32).toByteArray()
        val spki = eph.public.encoded.copyOfRange(0, eph.public.encoded.size - 32) + devicePub
        val agreement = KeyAgreement.getInstance("X25519")
        agreement.init(eph.private)
        agreement.doPhase(KeyFactory.getInstance("X25519").generatePublic(X509EncodedKeySpec(spki)), true)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(ephPub + devicePub, "HmacSHA256"))
        mac.init(SecretKeySpec(mac.doFinal(agreement.generateSecret()), "HmacSHA256"))
        val key = mac.doFinal("mimu/pairing v1".encodeToByteArray() + 1)
        val nonce = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        return ephPub + nonce + cipher.doFinal(plain)
    }
}
