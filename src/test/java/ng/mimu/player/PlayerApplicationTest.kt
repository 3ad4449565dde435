/*
 * Starts the manifest's PlayerApplication and checks what its startup sets up: BouncyCastle as the
 * X25519 provider, a recovery gate that completes, and analytics that accept the screen ID without
 * a separate init call.
 */
package ng.mimu.player

import com.google.firebase.analytics.FirebaseAnalytics
import java.security.KeyPairGenerator
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayerApplicationTest {

    @Test
    fun manifestApplicationStartsItsProvidersGateAndAnalytics() {
        val app = RuntimeEnvironment.getApplication() as PlayerApplication

        // BC as the provider shows BouncyCastle is registered ahead of the platform providers.
        assertEquals("BC", KeyPairGenerator.getInstance("X25519").provider.name)
        // Cast to the generated Hilt singleton component to reach the gate's provider directly.
        val component = app.generatedComponent() as DaggerPlayerApplication_HiltComponents_SingletonC.SingletonCImpl
        // Power-cut recovery opens the gate that play recording waits on.
        runBlocking { withTimeout(10_000) { component.recoveryGateProvider.get().await() } }
        PlayerAnalytics.setScreen("screen-1")
        assertEquals("screen-1", FirebaseAnalytics.getInstance(app).userProperties["screen_id"])
    }
}
