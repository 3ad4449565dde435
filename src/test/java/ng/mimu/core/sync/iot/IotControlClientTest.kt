/*
 * Drives IotControlClient against the MQTT broker that the local BackendServer starts after the
 * device is paired. Commands published to the screen's topic reach an IotCommandDispatcher wired
 * to a real SyncCoordinator, the block-set signal and PlaybackPauseStore. The tests therefore
 * check those effects rather than the client's internals. A planted Timber tree captures log
 * messages, so a refused connection can be detected from the log text.
 */
package ng.mimu.core.sync.iot

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import ng.mimu.core.auth.IotCredentialsStore
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.sync.BlockSetSignal
import ng.mimu.core.sync.PlaybackPauseStore
import ng.mimu.core.sync.di.SyncModule
import ng.mimu.core.sync.eventually
import ng.mimu.core.sync.pairWithStandIn
import ng.mimu.player.di.AppAuthConfigModule
import ng.mimu.stubs.backend.BackendServer
import ng.mimu.stubs.backend.StandInCa
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import timber.log.Timber

/** The MQTT control channel of a paired screen, against the broker the stand-in backend starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IotControlClientTest {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A thread-safe list, so the tree can append while the test's checks iterate over it.
     */
    private val logs = CopyOnWriteArrayList<String>()
    private val blockSet = BlockSetSignal()
    private lateinit var backend: BackendServer
    private lateinit var pauseStore: PlaybackPauseStore
    private lateinit var client: IotControlClient
    private lateinit var screenId: String

    @Before
    fun pairAndStartTheBroker() {
        // Planted for each test and removed by uprootAll in stop(), so trees do not pile up across
        // tests.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logs += message }
        })
        // Initialized first, so the coordinator and the sync_down command enqueue into the test
        // WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        backend = pairWithStandIn(context)
        backend.control.startBroker()
        screenId = PairingSecretStore(context).screenId()!!
        pauseStore = PlaybackPauseStore(context)
        val coordinator = SyncModule.provideSyncCoordinator(context, AppAuthConfigModule.provideSelfUpdateEnabled())
        // The last argument is the app's own setting for the control channel.
        client = IotControlClient(
            IotCredentialsStore(context), PairingSecretStore(context), IotCommandDispatcher(coordinator, blockSet, pauseStore),
            AppAuthConfigModule.provideIotControlEnabled(),
        )
    }

    @After
    fun stop() {
        client.stop()
        backend.stop()
        Timber.uprootAll()
        System.clearProperty("mimu.backend.url")
    }

    @Test
    fun commandsPublishedToTheScreensTopicPauseResumeAndTriggerASync() {
        client.start()
        // The stand-in publishes once the screen has subscribed to its topic.
        eventually { backend.control.publish(screenId, "pause") }
        // Paused, and the play on screen re-checked through the block-set signal.
        eventually { pauseStore.isPaused() && blockSet.changedAt.value != 0L }

        // The sync_down command makes the dispatcher enqueue work through the coordinator, which
        // shows up as a WorkInfo with the sync_down tag.
        assertTrue(backend.control.publish(screenId, "sync_down"))
        eventually { WorkManager.getInstance(context).getWorkInfosByTag("sync_down").get().isNotEmpty() }
        assertTrue(backend.control.publish(screenId, "resume"))
        // resume clears the pause flag.
        eventually { !pauseStore.isPaused() }
    }

    @Test
    fun brokerRefusesAClientCertificateFromAnotherCa() {
        // Keeps the endpoint, root CA and topic prefix from pairing, so only the client
        // certificate and key differ.
        val stored = IotCredentialsStore(context).load()!!
        // A fresh CA in a temporary directory issues a certificate for the same screen-<id> name,
        // so the name matches but the issuer does not.
        val (cert, key) = StandInCa(Files.createTempDirectory("other-ca").toFile()).issue("screen-$screenId")
        IotCredentialsStore(context).saveCredentials(stored.endpoint, cert, key, stored.rootCaPem, stored.topicPrefix)

        client.start()
        // The refusal is visible only through the client's log message.
        eventually { logs.any { it.startsWith("IoT control channel could not connect") } }

        // With no subscribed client, publish reports false and the pause flag is left untouched.
        assertFalse(backend.control.publish(screenId, "pause"))
        assertFalse(pauseStore.isPaused())
    }
}
