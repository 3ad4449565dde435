/*
 * Runs PlaybackEngine end to end under Robolectric. It uses an ExoPlayer-backed
 * PlaybackPlayerManager, pass-through decoders, bundled clips, an in-memory database and a
 * DecisionChain whose server step always answers NoAd. The engine tests schedule verified
 * creatives or load house ads, start the engine, and pump the main looper until rows reach the
 * play queue. They then check order, sources, partial plays and measurement source. Two tests call
 * the player manager directly: one checks per-play volume under quiet hours, the other checks that
 * a cancelled play leaves the next one to finish. setUp starts the shared player and attaches a
 * surface before every test, and tearDown cancels the scope before releasing the player, the
 * surface and the database.
 */
package ng.mimu.core.playback

import android.app.Application
import androidx.room.Room
import androidx.media3.exoplayer.ExoPlayer
import java.io.File
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.creativeRow
import ng.mimu.core.database.entities.CreativeCache
import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.database.scheduledRow
import ng.mimu.core.hardware.power.PowerManagerWakeLockFactory
import ng.mimu.core.hardware.power.WakeLockManager
import ng.mimu.core.monitoring.TimberStructuredLogger
import ng.mimu.core.playback.audio.AudioConfig
import ng.mimu.core.playback.audio.AudioPolicy
import ng.mimu.core.playback.di.toAudioConfig
import ng.mimu.core.playback.fallback.HostPromoRotator
import ng.mimu.core.playback.fallback.HouseAdStore
import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.CreativeFormat
import ng.mimu.core.playback.models.PlayDecision
import ng.mimu.core.playback.models.PlaySource
import ng.mimu.core.playback.recovery.RecoveryGate
import ng.mimu.core.playback.render.AspectRatio
import ng.mimu.core.playback.render.PlaybackPlayerManager
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.sync.PlaybackPauseStore
import ng.mimu.core.sync.api.models.AudioConfigDto
import ng.mimu.core.sync.api.models.ScreenConfigResponse
import ng.mimu.core.sync.config.ConfigStore
import ng.mimu.player.audience.BleFootfallScanner
import ng.mimu.player.audience.BleImpressionTracker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaybackEngineTest {

    private val app = RuntimeEnvironment.getApplication()
    private val logger = TimberStructuredLogger()
    private val db = Room.inMemoryDatabaseBuilder(app, MimuDatabase::class.java).build()
    /**
     * SupervisorJob keeps one failing child from cancelling the engine's other coroutines and the
     * direct play calls; the whole scope is cancelled in tearDown.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val player = PlaybackPlayerManager(app, logger, AudioPolicy({ AudioConfig(true, 50, null) }))
    private val houseAds = HouseAdStore(app, logger, HostPromoRotator(logger))
    private val wakeLocks = WakeLockManager(PowerManagerWakeLockFactory(app))
    /**
     * One timestamp for the whole test instance; scheduled slots are placed a minute on either
     * side of it.
     */
    private val now = System.currentTimeMillis()
    private val surface = testSurface()

    private fun engine(): PlaybackEngine {
        // Each engine gets its own chain, and because the server step always answers NoAd, no play
        // in these tests comes from the server.
        val chain = DecisionChain(
            serverDecisionProvider = object : ServerDecisionProvider {
                override suspend fun getDecision(screenId: String) = PlayDecision.NoAd("no server")
            },
            scheduleProvider = DefaultScheduleProvider(db),
            hintsProvider = DefaultHintsProvider(db),
            fallbackProvider = DefaultFallbackProvider(app.filesDir),
            hostPromoRotator = HostPromoRotator(logger),
            houseAdStore = houseAds,
            pausedSupplier = PlaybackPauseStore(app)::isPaused,
        )
        return PlaybackEngine(
            screenId = "screen-1",
            decisionChain = chain,
            playRecorder = PlayRecorder(db, "screen-1", RecoveryGate().apply { complete() }),
            cvImpressionTracker = BleImpressionTracker(BleFootfallScanner(app, logger), logger),
            stateMachine = StateMachine(),
            playerManager = player,
            wakeLockManager = wakeLocks,
            scope = scope,
            playEligibilityChecker = DefaultPlayEligibilityChecker(db, PlaybackPauseStore(app)),
        )
    }

    /**
     * Blocks the test thread to read up to 100 pending rows from the play queue.
     */
    private fun plays(): List<PlayQueue> = runBlocking { db.playQueueDao().getPendingPlays(100) }

    /** A downloaded, verified creative with a scheduled slot at [at]. */
    private fun schedule(slot: String, creativeId: String, at: Long, asset: String) = runBlocking {
        // Copies a bundled clip under creatives/, so the scheduled row and the cache row point at
        // a real file the pass-through decoder can play.
        val file = clip(app, File(app.filesDir, "creatives/creative_$creativeId.mp4"), asset)
        db.scheduledPlayDao().insert(scheduledRow(slot, creativeId, at).copy(creativePath = file.path))
        db.creativeCacheDao().insert(creativeRow(creativeId, file.path, status = CreativeCache.STATUS_VERIFIED))
    }

    @Before
    fun setUp() {
        // Decoders are registered before player.start, so the shadowed codec list already holds
        // the H.264 decoder when the player is set up.
        registerPassThroughDecoders()
        player.start()
        player.attachSurface(surface)
    }

    @After
    fun tearDown() {
        // The scope is cancelled first, so engine coroutines stop before the player and the
        // database they use are released.
        scope.cancel()
        player.release()
        surface.release()
        db.close()
    }

    @Test
    fun playsTwoScheduledCreativesInTurnAndRecordsEachWithItsSource() {
        // s1 is a minute overdue and s2 is a minute ahead; the assertions below expect c1 on
        // screen first and c2 recorded after it.
        schedule("s1", "c1", now - 60_000, "house_clay_16x9.mp4")
        schedule("s2", "c2", now + 60_000, "house_moss_16x9.mp4")
        val engine = engine()
        engine.start()

        pumpUntil { engine.currentPlay.value != null }
        val onScreen = engine.currentPlay.value!!
        assertEquals("c1" to PlaySource.SCHEDULE, onScreen.creative.id to onScreen.source)
        // While a play is on screen, its playId is the only key the wake lock manager holds.
        assertEquals(setOf(onScreen.playId), wakeLocks.heldKeys())
        pumpUntil { plays().size >= 2 }

        // Sorted by playedAt, the first two rows must be c1 then c2, both full plays tied to their
        // slots s1 and s2.
        val (first, second) = plays().sortedBy { it.playedAt }
        assertEquals(listOf("c1", "c2"), listOf(first.creativeId, second.creativeId))
        assertEquals(listOf("schedule", "schedule"), listOf(first.playSource, second.playSource))
        assertEquals(listOf("s1", "s2"), listOf(first.scheduledPlayId, second.scheduledPlayId))
        assertEquals(listOf(false, false), listOf(first.partialPlay, second.partialPlay))
        // The engine was given the BLE impression tracker, and the row's measurement source reads
        // "ble".
        assertEquals("ble", first.measurementSource)
    }

    @Test
    fun aPlayRevokedMidwayIsAbortedAndRecordedAsPartial() {
        schedule("s1", "c1", now - 60_000, "house_clay_16x9.mp4")
        val engine = engine()
        engine.start()
        pumpUntil { engine.currentPlay.value != null }
        pumpFor(200) // the player takes the item

        runBlocking {
            // Deleting the cache row makes c1 no longer eligible. reevaluateCurrentPlay then ends
            // the play on screen, and its single row is marked partial with the reason
            // aborted_mid_play.
            db.creativeCacheDao().deleteByIds(listOf("c1"))
            engine.reevaluateCurrentPlay()
        }
        pumpUntil { plays().isNotEmpty() }

        val play = plays().single()
        assertEquals(listOf<Any?>("c1", true, "aborted_mid_play"), listOf(play.creativeId, play.partialPlay, play.cancelledReason))
    }

    @Test
    fun withNoScheduleTheBundledHouseAdsPlay() {
        // Two bundled house ads fit 16:9. With nothing scheduled they fill the first two plays,
        // clay then moss, under house:default ids.
        assertEquals(2, houseAds.loadFromAssets(AspectRatio(1920, 1080)))
        engine().start()

        pumpUntil { plays().size >= 2 }

        val first = plays().sortedBy { it.playedAt }.take(2)
        assertEquals(listOf("house_ad", "house_ad"), first.map { it.playSource })
        assertEquals(listOf("house:default:clay_16x9", "house:default:moss_16x9"), first.map { it.creativeId })
    }

    @Test
    fun nothingPlaysWhileTheDisplayIsDisconnected() {
        houseAds.loadFromAssets(AspectRatio(1920, 1080))
        val engine = engine()
        // Set before start: three seconds of pumping leave no current play and no rows, and
        // reconnecting lets a play get recorded.
        engine.setDisplayConnected(false)
        engine.start()

        pumpFor(3_000)
        assertEquals(null, engine.currentPlay.value)
        assertEquals(emptyList<PlayQueue>(), plays())

        engine.setDisplayConnected(true)
        pumpUntil { plays().isNotEmpty() }
    }

    @Test
    fun eachPlayTakesTheVolumeOfTheSyncedConfigAndIsMutedInQuietHours() {
        // The synced audio is enabled at volume 40, with quiet hours from minute 1320 (22:00) to
        // minute 360 (06:00).
        ConfigStore(app).set(ScreenConfigResponse(AudioConfigDto(true, 40, 22 * 60, 6 * 60)))
        var time = LocalTime.NOON
        // The policy reads the config and the time through lambdas, so changing time between plays
        // changes the volume the next play gets.
        val manager = PlaybackPlayerManager(app, logger, AudioPolicy({ ConfigStore(app).currentAudio().toAudioConfig() }, { time }))
        manager.start()
        // Reflection reads the manager's player field so the test can see the volume the manager
        // set on ExoPlayer.
        val exo = PlaybackPlayerManager::class.java.getDeclaredField("player").apply { isAccessible = true }.get(manager) as ExoPlayer
        val creative = Creative("c1", "camp-1", "adv-1", clip(app, File(app.filesDir, "c1.mp4")).path, CreativeFormat.VIDEO, 2, "retail")
        fun volumeOfAPlay(): Float {
            val play = scope.async { manager.play(creative) }
            pumpUntil { play.isCompleted }
            return exo.volume
        }

        // At noon the volume 40 becomes 0.4; at 23:30, inside the 22:00–06:00 window, the play is
        // muted to 0.
        assertEquals(0.4f, volumeOfAPlay(), 0.001f)
        time = LocalTime.of(23, 30)
        assertEquals(0f, volumeOfAPlay(), 0.001f)
        manager.release()
    }

    @Test
    fun aPlayCancelledMidwayLeavesTheNextPlayToEndOnItsOwn() {
        val creative = Creative("c1", "camp-1", "adv-1", clip(app, File(app.filesDir, "c1.mp4")).path, CreativeFormat.VIDEO, 2, "retail")
        // Plays on the shared player and is cancelled after 300 ms of pumping, while the clip is
        // still running.
        val cancelled = scope.async { player.play(creative) }
        pumpFor(300)
        cancelled.cancel()

        val next = scope.async { player.play(creative.copy(id = "c2")) }
        // The next play on the same manager must complete by itself within 20 s, and its result
        // must carry no error.
        pumpUntil(20_000) { next.isCompleted }

        assertEquals(null, runBlocking { next.await() }.error)
    }
}
