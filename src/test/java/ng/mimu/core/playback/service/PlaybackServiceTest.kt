/*
 * Drives PlaybackService through create, start and bind under Robolectric, filling its fields from
 * a hand-built Hilt service component. WorkManager runs in test mode with a synchronous executor
 * and a factory that builds only SyncDownWorker. The paired test starts a local backend, pairs
 * through it and publishes a two-play schedule with real SHA-256 digests. It then checks that
 * house ads play first and the schedule plays once a manual sync_down is released. The other tests
 * check that an unpaired service records nothing, and that the state machine goes offline only
 * when the last of two networks is lost. tearDown stops the backend, clears the URL property, and
 * closes the database singleton and resets it to null.
 */
package ng.mimu.core.playback.service

import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import dagger.internal.DoubleCheck
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.security.Security
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import ng.mimu.core.auth.IotCredentialsStore
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.auth.PairingService
import ng.mimu.core.auth.di.AuthModule
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.hardware.power.PowerManagerWakeLockFactory
import ng.mimu.core.hardware.power.WakeLockManager
import ng.mimu.core.monitoring.TimberStructuredLogger
import ng.mimu.core.playback.di.PlaybackModule
import ng.mimu.core.playback.display.DisplayWatcher
import ng.mimu.core.playback.fallback.HostPromoRotator
import ng.mimu.core.playback.fallback.HouseAdStore
import ng.mimu.core.playback.pumpUntil
import ng.mimu.core.playback.recovery.RecoveryGate
import ng.mimu.core.playback.registerPassThroughDecoders
import ng.mimu.core.playback.render.PlaybackPlayerManager
import ng.mimu.core.playback.testSurface
import ng.mimu.core.statemachine.PlayerEvent
import ng.mimu.core.statemachine.PlayerState
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.sync.BlockSetSignal
import ng.mimu.core.sync.DiagnosticsEventBus
import ng.mimu.core.sync.HeartbeatScheduler
import ng.mimu.core.sync.HostContentSignal
import ng.mimu.core.sync.PlaybackPauseStore
import ng.mimu.core.sync.RemoteActionExecutor
import ng.mimu.core.sync.SyncDownWorker
import ng.mimu.core.sync.config.ConfigStore
import ng.mimu.core.sync.di.SyncModule
import ng.mimu.core.sync.iot.IotCommandDispatcher
import ng.mimu.core.sync.iot.IotControlClient
import ng.mimu.player.audience.BleFootfallScanner
import ng.mimu.player.audience.BleImpressionTracker
import ng.mimu.player.di.AppAuthConfigModule
import ng.mimu.player.recovery.PowerCutRecovery
import ng.mimu.stubs.backend.BackendServer
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

/** The service started, bound and handed a Surface as MainActivity does, on a 16:9 screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlaybackServiceTest.App::class, qualifiers = "w640dp-h360dp")
class PlaybackServiceTest {

    /** Host set-up: a Hilt application whose service component fills PlaybackService's fields. */
    class App : Application(), GeneratedComponentManager<Any> {
        /**
         * Set by initWorkManager and called by the component's injector. It must be assigned
         * before any service is created, or the lateinit read throws.
         */
        lateinit var inject: (PlaybackService) -> Unit
        /**
         * The returned object's builder ignores the service it is given and builds a component
         * whose only injection forwards to inject.
         */
        override fun generatedComponent(): Any = object : ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent {
            override fun serviceComponentBuilder(): ServiceComponentBuilder = object : ServiceComponentBuilder {
                override fun service(service: Service) = this
                override fun build(): ServiceComponent = object : ServiceComponent, PlaybackService_GeneratedInjector {
                    override fun injectPlaybackService(playbackService: PlaybackService) = inject(playbackService)
                }
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Used both by the test's play queries and by every provider below; tearDown closes it through
     * MimuDatabase's static INSTANCE field.
     */
    private val db = SyncModule.provideMimuDatabase(app)
    private val store = PairingSecretStore(app)
    /**
     * One instance is shared by the service, the heartbeat scheduler, the download manager and
     * SyncDownWorker, so the network test can read the state directly.
     */
    private val stateMachine = SyncModule.provideStateMachine()
    /**
     * The same signal goes to the IoT command dispatcher and to SyncDownWorker.
     */
    private val blockSet = BlockSetSignal()
    private var backend: BackendServer? = null

    /**
     * What the committed component's injectPlaybackService does, from the same providers; the IoT
     * channel is off (no broker here) and the audience tracker is the BLE one Robolectric's
     * camera-less host would be given.
     */
    private fun injectAsTheComponentDoes(s: PlaybackService) {
        // Every injection builds its own logger, API client, coordinator, pause store and promo
        // rotator.
        val logger = TimberStructuredLogger()
        val api = SyncModule.provideApiClient(store, AppAuthConfigModule.provideAuthBaseUrl())
        val coordinator = SyncModule.provideSyncCoordinator(app, AppAuthConfigModule.provideSelfUpdateEnabled())
        val pause = PlaybackPauseStore(app)
        val promos = HostPromoRotator(logger)
        val bus = DiagnosticsEventBus()
        // PowerCutRecovery runs with this gate before it is handed to PlayRecorder, which waits on
        // the gate before recording.
        val gate = RecoveryGate().also { runBlocking { PowerCutRecovery(db, logger, it).run() } }
        s.playerManager = PlaybackPlayerManager(app, logger, PlaybackModule.provideAudioPolicy(ConfigStore(app)))
        s.displayWatcher = DisplayWatcher(app)
        s.logger = logger
        s.heartbeatScheduler = HeartbeatScheduler(app, api, db, stateMachine, coordinator, RemoteActionExecutor(app, coordinator, db, bus), bus)
        s.iotControlClient = IotControlClient(IotCredentialsStore(app), store, IotCommandDispatcher(coordinator, blockSet, pause), false)
        s.houseAdStore = HouseAdStore(app, logger, promos)
        s.decisionChain = PlaybackModule.provideDecisionChain(
            PlaybackModule.provideServerDecisionProvider(api, db), PlaybackModule.provideScheduleProvider(db, coordinator),
            PlaybackModule.provideHintsProvider(db), PlaybackModule.provideFallbackProvider(app), s.houseAdStore, promos, pause,
        )
        // DoubleCheck.lazy builds the recorder at most once, on first use.
        s.playRecorder = DoubleCheck.lazy(Provider { PlaybackModule.providePlayRecorder(db, store, coordinator, gate) })
        s.stateMachine = stateMachine
        s.wakeLockManager = WakeLockManager(PowerManagerWakeLockFactory(app))
        s.pairingSecretStore = store
        s.syncCoordinator = coordinator
        s.diagnosticsEventBus = bus
        s.hostContentSignal = HostContentSignal()
        s.blockSetSignal = blockSet
        // Uses the same pause store as the decision chain and the IoT dispatcher.
        s.playEligibilityChecker = PlaybackModule.providePlayEligibilityChecker(db, pause)
        s.downloadManager = SyncModule.provideDownloadManager(
            db, SyncModule.provideCreativeDownloader(db, logger), stateMachine, SyncModule.provideApplicationScope(), app,
        )
        s.cvTracker = BleImpressionTracker(BleFootfallScanner(app, logger), logger)
    }

    /**
     * Must run before startBindAndAttach, because it installs the test WorkManager and sets
     * app.inject, which service creation relies on.
     */
    private fun initWorkManager() {
        val api = SyncModule.provideApiClient(store, AppAuthConfigModule.provideAuthBaseUrl())
        // Only SyncDownWorker's class name has an entry. Each worker gets a fresh logger and
        // downloader, but shares the test's database, state machine, store and block-set signal.
        val downDesk = Provider<WorkerAssistedFactory<out ListenableWorker>> {
            WorkerAssistedFactory { c, p ->
                val logger = TimberStructuredLogger()
                SyncDownWorker(
                    c, p, db, api, stateMachine, SyncModule.provideSyncLogger(db, stateMachine),
                    store, SyncModule.provideCreativeDownloader(db, logger), SyncModule.provideLruEvictionPolicy(db, c), blockSet,
                )
            }
        }
        val factory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOf(SyncDownWorker::class.java.name to downDesk))
        // SynchronousExecutor runs work on the calling thread. Work with constraints waits until
        // the test driver marks them met, as the paired test does for sync_down.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setWorkerFactory(factory).setExecutor(SynchronousExecutor()).build(),
        )
        app.inject = ::injectAsTheComponentDoes
        registerPassThroughDecoders()
    }

    /**
     * create and startCommand(0, 1) run onCreate and onStartCommand; onBind returns the
     * LocalBinder, which then receives the surface.
     */
    private fun startBindAndAttach() = Robolectric.buildService(PlaybackService::class.java, Intent()).create().startCommand(0, 1).also {
        (it.get().onBind(Intent()) as PlaybackService.LocalBinder).attachSurface(testSurface())
    }

    /**
     * Sorted by playedAt so tests can assert play order.
     */
    private fun plays() = runBlocking { db.playQueueDao().getPendingPlays(100) }.sortedBy { it.playedAt }

    @After
    fun tearDown() {
        backend?.stop()
        System.clearProperty("mimu.backend.url")
        // Reflection reaches the private static singleton so it can be closed and set to null.
        val field = MimuDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as MimuDatabase?)?.close()
        field.set(null, null)
    }

    @Test
    fun pairedItPlaysHouseAdsThenTheSyncedScheduleAndRecordsEachPlay() {
        // Any provider registered as "BC" is removed, and a new BouncyCastleProvider is put first,
        // before the backend and pairing run.
        Security.removeProvider("BC")
        Security.insertProviderAt(BouncyCastleProvider(), 1)
        // Port 0 lets the backend pick a free port. Its url is published as a property before
        // initWorkManager and the pairing service are built, both of which take
        // provideAuthBaseUrl.
        val server = BackendServer(Files.createTempDirectory("backend").toFile(), 0, autoConfirmSeconds = 0).start()
        backend = server
        System.setProperty("mimu.backend.url", server.url)
        initWorkManager()
        val pairing = PairingService(
            AuthModule.providePairingApi(AppAuthConfigModule.provideAuthBaseUrl()), store, IotCredentialsStore(app),
            AuthModule.provideDeviceInfoProvider(app, AppAuthConfigModule.provideAppVersion()),
        )
        // Pairing must finish within 20 s; afterwards the store holds the screen id that every
        // scheduled item uses.
        runBlocking { withTimeout(20_000) { pairing.start() } }
        val screenId = store.screenId()!!
        val now = System.currentTimeMillis()
        // For each clip, the bytes are copied into the backend's files directory and hashed, and a
        // play JSON is built. s1 is due a minute ahead and s2 two minutes ahead.
        val items = listOf("c1" to "house_clay_16x9.mp4", "c2" to "house_moss_16x9.mp4").mapIndexed { i, (id, asset) ->
            val bytes = app.assets.open("fallback-content/$asset").use { it.readBytes() }
            File(server.dataDir, "files/$id.mp4").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
            // "%02x" formats each signed byte as two lowercase hex digits, for example -1 as "ff",
            // giving a 64-character digest.
            val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
            """{"id":"s${i + 1}","screenId":"$screenId","campaignId":"camp","creativeId":"$id","advertiserId":"adv",
              "scheduledAt":${now + (i + 1) * 60_000},"expectedRevenueKobo":500,"category":"retail","creative":{"id":"$id",
              "url":"${server.url}/files/$id.mp4","format":"video","durationSeconds":2.0,"sizeBytes":${bytes.size},"sha256":"$sha"}}"""
        }
        // toString on a list of JSON object strings yields "[a, b]", which is a valid JSON array.
        File(server.dataDir, "screens/$screenId/schedule.json").apply { parentFile!!.mkdirs() }.writeText(items.toString())

        val service = startBindAndAttach()
        // Starting the service posts a foreground notification.
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        pumpUntil { plays().isNotEmpty() }
        // Before any sync has run, the first recorded play is a house ad.
        assertEquals("house_ad", plays().first().playSource)

        val workManager = WorkManager.getInstance(app)
        // Finds the one unfinished manual sync_down request and marks its constraints met, so it
        // runs at once on the synchronous executor.
        val syncDown = workManager.getWorkInfosByTag("sync_down").get().single { "manual" in it.tags && !it.state.isFinished }.id
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(syncDown)
        // Waits until two schedule plays are recorded; they arrive in slot order, c1 with s1 then
        // c2 with s2.
        pumpUntil { plays().count { it.playSource == "schedule" } >= 2 }

        val scheduled = plays().filter { it.playSource == "schedule" }
        assertEquals(listOf("c1" to "s1", "c2" to "s2"), scheduled.map { it.creativeId to it.scheduledPlayId })
        assertEquals(screenId, scheduled.first().screenId)
        // By then a manual sync_up request has been enqueued as well.
        assertTrue(workManager.getWorkInfosByTag("sync_up").get().any { "manual" in it.tags })
        service.destroy()
    }

    @Test
    fun unpairedItStartsAndWaitsWithoutPlaying() {
        initWorkManager()
        val service = startBindAndAttach()
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        // Two seconds of pumping with no pairing leave the play queue empty.
        val end = System.currentTimeMillis() + 2_000
        pumpUntil { System.currentTimeMillis() > end }
        assertEquals(emptyList<Any>(), plays())
        service.destroy()
    }

    @Test
    fun losingOneOfTwoNetworksKeepsThePlayerOnline() {
        initWorkManager()
        // BootComplete with network puts the state machine in SYNCED before the service registers
        // its network callback.
        runBlocking { stateMachine.process(PlayerEvent.BootComplete(cacheIntact = true, hasNetwork = true, hasSchedule = false)) }
        val service = startBindAndAttach()
        // The service registers exactly one network callback, which the test drives by hand.
        val callback = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        val (wifi, ethernet) = ShadowNetwork.newInstance(1) to ShadowNetwork.newInstance(2)
        callback.onAvailable(wifi)
        callback.onAvailable(ethernet)

        // Losing wifi while ethernet remains keeps SYNCED after half a second; losing ethernet too
        // moves the state to OFFLINE.
        callback.onLost(wifi)
        Thread.sleep(500)
        assertEquals(PlayerState.SYNCED, stateMachine.currentState())
        callback.onLost(ethernet)
        pumpUntil { stateMachine.currentState() == PlayerState.OFFLINE }
        service.destroy()
    }
}
