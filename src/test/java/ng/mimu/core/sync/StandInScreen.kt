/*
 * Helpers shared by the sync tests: one starts a local BackendServer and pairs the screen against
 * it, one posts admin JSON to that server, and one polls a condition. pairWithStandIn changes
 * process-wide state, the BC security provider and the mimu.backend.url system property. Callers
 * must undo it in teardown, as HeartbeatAndSelfUpdateTest does for the property.
 */
package ng.mimu.core.sync

import android.content.Context
import java.net.ServerSocket
import java.net.URL
import java.net.HttpURLConnection
import java.nio.file.Files
import java.security.Security
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import ng.mimu.core.auth.IotCredentialsStore
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.auth.PairingService
import ng.mimu.core.auth.di.AuthModule
import ng.mimu.player.di.AppAuthConfigModule
import ng.mimu.stubs.backend.BackendServer
import org.bouncycastle.jce.provider.BouncyCastleProvider

/** Starts the stand-in backend (its MQTT endpoint on a free port) and pairs this screen with it. */
fun pairWithStandIn(context: Context): BackendServer {
    // Removing then inserting at position 1 puts the BouncyCastle provider first, even when an
    // earlier test already registered one.
    Security.removeProvider("BC")
    Security.insertProviderAt(BouncyCastleProvider(), 1)
    // Binding port 0 gets a free port from the system; the socket is closed at once so the MQTT
    // endpoint can use that port.
    val mqttPort = ServerSocket(0).use { it.localPort }
    val backend = BackendServer(
        Files.createTempDirectory("backend").toFile(), 0, autoConfirmSeconds = 0, mqttEndpoint = "127.0.0.1:$mqttPort",
    ).start()
    // Set before the pairing API below is built from provideAuthBaseUrl.
    System.setProperty("mimu.backend.url", backend.url)
    val pairing = PairingService(
        AuthModule.providePairingApi(AppAuthConfigModule.provideAuthBaseUrl()), PairingSecretStore(context),
        IotCredentialsStore(context), AuthModule.provideDeviceInfoProvider(context, AppAuthConfigModule.provideAppVersion()),
    )
    // Pairing must finish within 20 s, or the timeout fails the caller's setup.
    runBlocking { withTimeout(20_000) { pairing.start() } }
    return backend
}

/** An admin call to the stand-in. */
fun BackendServer.admin(path: String, json: String) {
    val conn = URL(url + path).openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.outputStream.use { it.write(json.encodeToByteArray()) }
    // Any non-200 reply fails the test with the path and the code.
    check(conn.responseCode == 200) { "$path: HTTP ${conn.responseCode}" }
}

/** Waits until [condition] holds, 15 s at most. */
fun eventually(condition: () -> Boolean) {
    // 300 checks 50 ms apart, about 15 s; returns on the first true result, otherwise throws.
    repeat(300) { if (condition()) return; Thread.sleep(50) }
    error("condition not met in time")
}
