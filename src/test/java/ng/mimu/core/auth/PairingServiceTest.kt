/*
 * Robolectric tests that run PairingService against a local backend server and check both the
 * states it emits and what it stores. pair starts a new backend in a temporary directory and puts
 * its URL in a system property. It then builds the service from the app's own providers and
 * records every state while start runs, calling the given action when a code appears. The tests
 * cover a confirmed pairing, an unconfirmed code that expires, a revoked code, and a device key
 * swapped before confirmation.
 */
package ng.mimu.core.auth

import android.app.Application
import java.nio.file.Files
import java.security.Security
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import ng.mimu.core.auth.di.AuthModule
import ng.mimu.player.di.AppAuthConfigModule
import ng.mimu.stubs.backend.BackendServer
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PairingServiceTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: BackendServer

    @Before
    fun registerBouncyCastleAsPlayerApplicationDoes() {
        // Removing the provider first lets insertProviderAt place it at position 1 even when a
        // provider named BC is already registered.
        Security.removeProvider("BC")
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }

    @After
    fun stopBackend() {
        backend.stop()
        // Cleared so the next test does not pick up this backend's address.
        System.clearProperty("mimu.backend.url")
    }

    /** Runs PairingService.start() against the stand-in; [onCode] acts as the admin once the code shows. */
    private fun pair(ttlSeconds: Long = 240, onCode: (PairingState.AwaitingConfirmation) -> Unit): List<PairingState> {
        backend = BackendServer(Files.createTempDirectory("backend").toFile(), 0, ttlSeconds).start()
        System.setProperty("mimu.backend.url", backend.url + "/")
        val service = PairingService(
            AuthModule.providePairingApi(AppAuthConfigModule.provideAuthBaseUrl()),
            PairingSecretStore(context),
            IotCredentialsStore(context),
            AuthModule.provideDeviceInfoProvider(context, AppAuthConfigModule.provideAppVersion()),
        )
        val states = CopyOnWriteArrayList<PairingState>()
        runBlocking {
            // Unconfined runs the collector in the current thread until it first suspends, so it
            // is already collecting and has recorded the initial state before start is called.
            val watcher = launch(Dispatchers.Unconfined) {
                service.state.collect { states += it; if (it is PairingState.AwaitingConfirmation) onCode(it) }
            }
            // withTimeout fails the run if start has not returned within 20 s.
            withTimeout(20_000) { service.start() }
            watcher.cancel()
        }
        return states
    }

    @Test
    fun confirmedPairingStoresTheSealedSecretAndIotCredentials() {
        val states = pair { backend.pairing.confirm(it.pairingCode) }

        assertEquals(
            listOf("Idle", "Initialising", "AwaitingConfirmation", "Confirming", "Paired"),
            states.map { it::class.simpleName },
        )
        val store = PairingSecretStore(context)
        val screenId = store.screenId()!!
        assertTrue(store.isPaired())
        assertEquals(backend.pairing.secretOf(screenId), store.secret())
        val iot = IotCredentialsStore(context).load()!!
        assertEquals("mimu/screens/$screenId", iot.topicPrefix)
        assertEquals(backend.ca.certPem, iot.rootCaPem)
    }

    @Test
    fun unconfirmedCodeExpiresAndRevokedPairingFails() {
        // A one-second code lifetime with no confirmation ends in Expired. This backend is stopped
        // here because the next pair call replaces the field, and @After stops only the latest
        // one.
        assertEquals(PairingState.Expired, pair(ttlSeconds = 1) {}.last())
        backend.stop()

        val revoked = pair { backend.pairing.revoke(it.pairingCode) }.last()
        assertTrue(revoked is PairingState.Failed && "admin" in revoked.reason)
        assertFalse(PairingSecretStore(context).isPaired())
    }

    @Test
    fun envelopeSealedToAnotherKeyFailsWithoutStoringAPairing() {
        val other = SealedBox.rawPublicKey(SealedBox.generateDeviceKeyPair().public)
        val last = pair {
            // The pairing's device key is replaced with a fresh one before confirming; the test
            // expects a decrypt failure and no stored pairing.
            backend.pairing.pairings.computeIfPresent(it.pairingId) { _, p -> p.copy(devicePublicKey = other) }
            backend.pairing.confirm(it.pairingCode)
        }.last()

        assertTrue(last is PairingState.Failed && "decrypt" in last.reason)
        assertFalse(PairingSecretStore(context).isPaired())
    }
}
