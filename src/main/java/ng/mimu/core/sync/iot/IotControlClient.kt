/*
 * Opens and holds one MQTT-over-TLS connection that receives control commands for this screen.
 * start builds an asynchronous client keyed by the paired screen id, installs a callback that
 * subscribes on every connect and passes each payload's text to the dispatcher, then connects with
 * a socket factory built from the stored certificate, key and root CA. The client field is the
 * shared state: start does nothing while it is set, and stop clears it before tearing the
 * connection down, so a later start builds a fresh client. Both methods are synchronized on the
 * instance.
 */
package ng.mimu.core.sync.iot

import java.security.KeyFactory
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import ng.mimu.core.auth.IotCredentials
import ng.mimu.core.auth.IotCredentialsStore
import ng.mimu.core.auth.PairingSecretStore
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import timber.log.Timber

/**
 * The MQTT control channel. Connects over TLS to the endpoint (`host:port`) stored at pairing,
 * presenting the screen's client certificate and trusting only the root CA stored with it,
 * subscribes to `{topicPrefix}/commands`, and hands each message's text to [dispatcher].
 * Dormant when [enabled] is false, or without a pairing or stored credentials.
 */
class IotControlClient(
    private val credentialsStore: IotCredentialsStore,
    private val pairingStore: PairingSecretStore,
    private val dispatcher: IotCommandDispatcher,
    private val enabled: Boolean,
) {
    /**
     * Set by a start that got past its checks and cleared by stop; it is assigned even if the
     * asynchronous connect later fails, so calling start again does not retry a failed connect.
     */
    private var client: MqttAsyncClient? = null

    /** Connects in the background and returns at once; reconnects on its own after a lost link. */
    @Synchronized
    fun start() {
        if (!enabled || client != null) return
        val screenId = pairingStore.screenId()
        val credentials = credentialsStore.load()
        if (screenId == null || credentials == null) {
            Timber.i("IoT control channel dormant: no pairing or no IoT credentials")
            return
        }
        val topic = "${credentials.topicPrefix}/commands"
        // The screen id is used as the MQTT client id, and MemoryPersistence keeps in-flight QoS
        // state only in memory.
        val mqtt = MqttAsyncClient("ssl://${credentials.endpoint}", screenId, MemoryPersistence())
        mqtt.setCallback(object : MqttCallbackExtended {
            // Called after the first connection and after each reconnect (clean sessions).
            override fun connectComplete(reconnect: Boolean, serverURI: String) {
                // A clean session drops subscriptions with each connection, so subscribing here at
                // QoS 1 restores them every time.
                mqtt.subscribe(topic, 1)
                Timber.i("IoT control channel connected to %s, subscribed to %s", serverURI, topic)
            }

            override fun messageArrived(topic: String, message: MqttMessage) {
                // runCatching catches any Throwable from decoding or dispatching, so a bad command
                // is logged and does not reach the MQTT callback thread.
                runCatching { dispatcher.dispatch(message.payload.decodeToString()) }
                    .onFailure { Timber.w(it, "IoT command failed") }
            }

            override fun connectionLost(cause: Throwable?) {
                Timber.w(cause, "IoT control channel lost; reconnecting")
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) = Unit
        })
        val options = MqttConnectOptions().apply {
            socketFactory = socketFactory(credentials)
            isAutomaticReconnect = true
            isCleanSession = true
        }
        mqtt.connect(options, null, object : IMqttActionListener {
            override fun onSuccess(token: IMqttToken) = Unit

            override fun onFailure(token: IMqttToken, exception: Throwable) {
                Timber.w(exception, "IoT control channel could not connect to %s", credentials.endpoint)
            }
        })
        client = mqtt
    }

    @Synchronized
    fun stop() {
        val mqtt = client ?: return
        client = null
        // Each step has its own runCatching, so a failing forced disconnect still lets close run;
        // the disconnect is given 1,000 ms.
        runCatching { if (mqtt.isConnected) mqtt.disconnectForcibly(1_000) }
        runCatching { mqtt.close(true) }
    }

    /** TLS with the client certificate and key (PKCS#8 PEM) from pairing, trusting its root CA. */
    private fun socketFactory(credentials: IotCredentials): SSLSocketFactory {
        val certificates = CertificateFactory.getInstance("X.509")
        fun cert(pem: String) = certificates.generateCertificate(pem.byteInputStream()) as X509Certificate
        // Lines starting with five dashes (the PEM armour) are dropped and the Base64 body is
        // joined; the MIME decoder skips characters outside the Base64 alphabet.
        val keySpec = PKCS8EncodedKeySpec(
            Base64.getMimeDecoder().decode(
                credentials.privateKeyPem.lines().filterNot { it.startsWith("-----") }.joinToString(""),
            ),
        )
        // The PKCS#8 bytes are tried as EC first and then as RSA; if neither accepts them,
        // firstNotNullOf throws, start fails before client is set, and a later start tries again.
        val key = listOf("EC", "RSA").firstNotNullOf { algorithm ->
            runCatching { KeyFactory.getInstance(algorithm).generatePrivate(keySpec) }.getOrNull()
        }
        // The key entry and the key manager factory must be given the same password; here both get
        // this empty one.
        val password = CharArray(0)
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setKeyEntry("client", key, password, arrayOf(cert(credentials.certPem)))
        }
        val trustStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("root", cert(credentials.rootCaPem))
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(trustStore) }.trustManagers
        return SSLContext.getInstance("TLS").apply { init(keyManagers, trustManagers, null) }.socketFactory
    }
}
