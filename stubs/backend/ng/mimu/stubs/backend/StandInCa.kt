// Stand-in for the certificate authority behind the backend's IoT credentials (not the real
// one): an EC P-256 CA created on first use and kept in the data folder as ca.pem / ca-key.pem,
// which signs a client certificate for each paired screen.
package ng.mimu.stubs.backend

import java.io.File
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.Date
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

class StandInCa(dir: File) {
    private val certFile = File(dir, "ca.pem")
    private val keyFile = File(dir, "ca-key.pem")
    private val key: PrivateKey
    private val cert: X509Certificate

    init {
        if (!certFile.exists() || !keyFile.exists()) {
            val kp = newKeyPair()
            val name = X500Name("CN=Mimu stand-in CA")
            dir.mkdirs()
            keyFile.writeText(pem("PRIVATE KEY", kp.private.encoded))
            certFile.writeText(pem("CERTIFICATE", sign(name, kp, name, kp.private, ca = true).encoded))
        }
        key = KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(der(keyFile.readText())))
        cert = CertificateFactory.getInstance("X.509")
            .generateCertificate(der(certFile.readText()).inputStream()) as X509Certificate
    }

    val certPem: String get() = certFile.readText()

    /**
     * A certificate for [commonName] signed by this CA, and its private key: (cert PEM, PKCS#8 PEM).
     * With [host] (an IP address or DNS name) it also names that host, as a server's certificate.
     */
    fun issue(commonName: String, host: String? = null): Pair<String, String> {
        val kp = newKeyPair()
        val issued = sign(X500Name("CN=$commonName"), kp, X500Name.getInstance(cert.subjectX500Principal.encoded), key, ca = false, host)
        return pem("CERTIFICATE", issued.encoded) to pem("PRIVATE KEY", kp.private.encoded)
    }

    private fun sign(subject: X500Name, kp: KeyPair, issuer: X500Name, signer: PrivateKey, ca: Boolean, host: String? = null): X509Certificate {
        val now = Instant.now()
        val builder = JcaX509v3CertificateBuilder(
            issuer, BigInteger(64, SecureRandom()), Date.from(now.minus(Duration.ofDays(1))),
            Date.from(now.plus(Duration.ofDays(3650))), subject, kp.public,
        ).addExtension(Extension.basicConstraints, true, BasicConstraints(ca))
        if (host != null) {
            val type = if (host.all { it.isDigit() || it == '.' || it == ':' }) GeneralName.iPAddress else GeneralName.dNSName
            builder.addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(type, host)))
        }
        return JcaX509CertificateConverter()
            .getCertificate(builder.build(JcaContentSignerBuilder("SHA256withECDSA").build(signer)))
    }

    private fun newKeyPair(): KeyPair =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    private fun pem(type: String, der: ByteArray) =
        "-----BEGIN $type-----\n${Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(der)}\n-----END $type-----\n"

    private fun der(pem: String): ByteArray =
        Base64.getMimeDecoder().decode(pem.lines().filterNot { it.startsWith("-----") }.joinToString(""))
}
