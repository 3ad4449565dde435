/*
 * Decrypts envelopes sealed to a device's X25519 key pair. open splits the envelope, agrees a
 * shared secret with the sender's ephemeral key, derives an AES key with single-block HKDF-SHA256,
 * then decrypts with AES-GCM. rawPublicKey and importRawX25519PublicKey convert between the
 * provider's encoded public keys and the 32 raw key bytes using one fixed header.
 */
package ng.mimu.core.auth

import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object SealedBox {

    /**
     * rawPublicKey strips this fixed header and importRawX25519PublicKey prepends it to the 32 raw
     * key bytes.
     */
    private val X25519_SPKI_PREFIX = byteArrayOf(
        0x30, 0x2A,
          0x30, 0x05,
            0x06, 0x03, 0x2B, 0x65, 0x6E,
          0x03, 0x21, 0x00,
    )

    fun generateDeviceKeyPair(): KeyPair =
        KeyPairGenerator.getInstance("X25519").generateKeyPair()

    fun open(envelope: ByteArray, deviceKeyPair: KeyPair): ByteArray {
        // 60 is the smallest valid size: 32 ephemeral key bytes, a 12-byte nonce and the 16-byte
        // tag from the 128-bit GCM tag length, with empty plaintext.
        require(envelope.size >= 60) { "Envelope too short: ${envelope.size} bytes" }
        val ephPubRaw = envelope.copyOfRange(0, 32)
        val nonce = envelope.copyOfRange(32, 44)
        val ciphertext = envelope.copyOfRange(44, envelope.size)

        val ephPub = importRawX25519PublicKey(ephPubRaw)
        val devicePubRaw = rawPublicKey(deviceKeyPair.public)
        val kex = KeyAgreement.getInstance("X25519")
        kex.init(deviceKeyPair.private)
        kex.doPhase(ephPub, true)
        val shared = kex.generateSecret()
        // The 64-byte salt joins both public keys, so a different device key derives a different
        // AES key.
        val aesKey = hkdfSha256(
            ikm = shared,
            salt = ephPubRaw + devicePubRaw,
            info = "mimu/pairing v1".toByteArray(Charsets.UTF_8),
            length = 32,
        )
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(aesKey, "AES"),
            GCMParameterSpec(128, nonce),
        )
        // doFinal throws instead of returning when the tag does not verify.
        return cipher.doFinal(ciphertext)
    }

    fun rawPublicKey(pub: PublicKey): ByteArray {
        val encoded = pub.encoded
            ?: error("X25519 public key has no encoded form (provider ${pub.javaClass.name})")
        require(encoded.size == X25519_SPKI_PREFIX.size + 32) {
            "Unexpected X25519 public key length: ${encoded.size}"
        }
        require(encoded.copyOfRange(0, X25519_SPKI_PREFIX.size)
            .contentEquals(X25519_SPKI_PREFIX)) {
            "Public key does not start with X25519 SubjectPublicKeyInfo prefix"
        }
        return encoded.copyOfRange(X25519_SPKI_PREFIX.size, encoded.size)
    }

    fun importRawX25519PublicKey(raw: ByteArray): PublicKey {
        require(raw.size == 32) {
            "X25519 public key must be exactly 32 bytes; got ${raw.size}"
        }
        val spki = X25519_SPKI_PREFIX + raw
        val kf = KeyFactory.getInstance("X25519")
        return kf.generatePublic(X509EncodedKeySpec(spki))
    }

    internal fun hkdfSha256(ikm: ByteArray, salt: ByteArray, info: ByteArray, length: Int): ByteArray {
        // HMAC-SHA256 gives 32 bytes, so one expand block covers any length up to 32.
        require(length in 1..32) { "This HKDF impl only handles length ≤ 32 (one block)" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(salt, "HmacSHA256"))
        val prk = mac.doFinal(ikm)
        mac.init(SecretKeySpec(prk, "HmacSHA256"))
        mac.update(info)
        mac.update(1.toByte())
        val t1 = mac.doFinal()
        return t1.copyOf(length)
    }
}
