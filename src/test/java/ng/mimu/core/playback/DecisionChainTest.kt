/*
 * Runs DecisionChain over an in-memory Room database, real pause and house-ad stores and a fake
 * server provider that counts its calls. The tests check which PlaySource wins as the schedule
 * rows, the cache rows, the pause flag, the host promo setup and the allowServer argument change.
 * A fourth test drives RealServerDecisionProvider against a local HTTP server that returns one
 * scheduled play. It then points the provider at a listening socket that never answers, to check
 * the cache-status gate and cancellation by withTimeout. The helpers run decide on the test thread
 * and read source and creative id as null for any decision that is not a Success.
 */
package ng.mimu.core.playback

import android.app.Application
import androidx.room.Room
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.creativeRow
import ng.mimu.core.database.entities.CreativeCache
import ng.mimu.core.database.scheduledRow
import ng.mimu.core.monitoring.TimberStructuredLogger
import ng.mimu.core.playback.fallback.HostPromoRotator
import ng.mimu.core.playback.fallback.HouseAdStore
import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.CreativeFormat
import ng.mimu.core.playback.models.PlayDecision
import ng.mimu.core.playback.models.PlaySource
import ng.mimu.core.playback.render.AspectRatio
import ng.mimu.core.sync.PlaybackPauseStore
import ng.mimu.core.sync.api.KtorApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DecisionChainTest {

    private val app = RuntimeEnvironment.getApplication()
    private val logger = TimberStructuredLogger()
    private val db = Room.inMemoryDatabaseBuilder(app, MimuDatabase::class.java).build()
    private val pause = PlaybackPauseStore(app)
    private val promos = HostPromoRotator(logger)
    private val houseAds = HouseAdStore(app, logger, promos)
    private val fallback = DefaultFallbackProvider(app.filesDir)
    /**
     * Counted by the fake provider, so tests can assert the server was never asked while
     * allowServer was false or playback was paused.
     */
    private var serverAsked = 0
    /**
     * The only creative the fake server returns; the pause test also copies it as the single host
     * promo.
     */
    private val serverCreative = Creative("srv", "camp-2", "adv-2", "/srv.mp4", CreativeFormat.VIDEO, 10, "food")
    private val chain = DecisionChain(
        serverDecisionProvider = object : ServerDecisionProvider {
            override suspend fun getDecision(screenId: String): PlayDecision {
                serverAsked++
                return PlayDecision.Success(serverCreative, PlaySource.SERVER, "tok", 500L, null)
            }
        },
        scheduleProvider = DefaultScheduleProvider(db),
        hintsProvider = DefaultHintsProvider(db),
        fallbackProvider = fallback,
        hostPromoRotator = promos,
        houseAdStore = houseAds,
        pausedSupplier = pause::isPaused,
    )

    /**
     * allowServer defaults to false, so only calls that pass true can reach the server step.
     */
    private fun decide(allowServer: Boolean = false) = runBlocking { chain.decide("screen-1", allowServer) }
    private fun source(d: PlayDecision) = (d as? PlayDecision.Success)?.source
    private fun creativeId(d: PlayDecision) = (d as? PlayDecision.Success)?.creative?.id

    @After
    fun closeDb() = db.close()

    @Test
    fun thePaidPathRunsScheduleThenHintsThenServerOnlyWhereAllowedThenHouseAds() = runBlocking {
        // A real file on disk backs both the verified cache row and the scheduled row's
        // creativePath.
        val file = File(app.filesDir, "creative_c1.mp4").apply { writeText("x") }
        db.creativeCacheDao().insert(creativeRow("c1", file.path, status = CreativeCache.STATUS_VERIFIED))
        db.scheduledPlayDao().insert(scheduledRow("s1", "c1", System.currentTimeMillis()).copy(creativePath = file.path))
        houseAds.loadFromAssets(AspectRatio(1920, 1080))

        // A pending scheduled play whose creative is cached and verified wins first, as SCHEDULE
        // with creative c1.
        assertEquals(PlaySource.SCHEDULE to "c1", decide().let { source(it) to creativeId(it) })
        // With s1 completed, the still-cached creative wins as HINTS, ahead of the server even
        // though allowServer is true.
        db.scheduledPlayDao().markCompleted("s1", System.currentTimeMillis())
        assertEquals(PlaySource.HINTS, source(decide(allowServer = true)))
        // With the cache row gone, the house ads loaded above win when allowServer is false and
        // serverAsked stays 0; passing true reaches the server before them.
        db.creativeCacheDao().deleteByIds(listOf("c1"))
        assertEquals(PlaySource.HOUSE_AD, source(decide(allowServer = false)))
        assertEquals(0, serverAsked)
        assertEquals(PlaySource.SERVER, source(decide(allowServer = true)))
    }

    @Test
    fun pauseLeavesOnlyTheHostPromoAndHouseAdFloor() = runBlocking {
        val file = File(app.filesDir, "creative_c1.mp4").apply { writeText("x") }
        db.creativeCacheDao().insert(creativeRow("c1", file.path, status = CreativeCache.STATUS_VERIFIED))
        db.scheduledPlayDao().insert(scheduledRow("s1", "c1", System.currentTimeMillis()).copy(creativePath = file.path))
        houseAds.loadFromAssets(AspectRatio(1920, 1080))
        pause.setPaused(true)

        // With pause set, 100 decisions with allowServer true reduce to HOUSE_AD alone: neither
        // the schedule, the hints nor the server appear.
        val sources = List(100) { source(decide(allowServer = true)) }.toSet()
        assertEquals(setOf(PlaySource.HOUSE_AD), sources)
        assertEquals(0, serverAsked)

        // Once a promo is configured, the 100 decisions must contain both HOST_PROMO and HOUSE_AD;
        // the server is still not asked, since decide defaults allowServer to false.
        promos.configure(listOf(serverCreative.copy(id = "promo")), slotRatePercent = 20)
        val withPromos = List(100) { source(decide()) }.toSet()
        assertEquals(setOf(PlaySource.HOST_PROMO, PlaySource.HOUSE_AD), withPromos)

        pause.setPaused(false)
        // Unpausing and clearing the promos brings back SCHEDULE, because s1 was never completed
        // in this test.
        promos.configure(emptyList(), 0)
        assertEquals(PlaySource.SCHEDULE, source(decide()))
    }

    @Test
    fun houseAdsMatchTheScreenShapeAndTheStagedFilesBackTheLastResortFallback() {
        // With nothing stored or loaded yet, the chain answers NoAd with this exact message.
        assertEquals(PlayDecision.NoAd("No fallback ads available"), decide())
        // Each load returns how many bundled house ads fit the given shape: two each for
        // 1920×1080, 1366×768 and 1080×1920, and none for 1024×768.
        assertEquals(2, houseAds.loadFromAssets(AspectRatio(1920, 1080)))
        assertEquals(2, houseAds.loadFromAssets(AspectRatio(1366, 768)))
        assertEquals(2, houseAds.loadFromAssets(AspectRatio(1080, 1920)))
        assertEquals(0, houseAds.loadFromAssets(AspectRatio(1024, 768)))

        // After the last load matched nothing, the chain now answers FALLBACK with a file inside a
        // fallback-content directory, where the first decide had none.
        val decision = decide() as PlayDecision.Success
        assertEquals(PlaySource.FALLBACK, decision.source)
        assertTrue(decision.creative.filePath, File(decision.creative.filePath).parentFile!!.name == "fallback-content")
    }

    @Test
    fun theServerStepServesOnlyAVerifiedDownloadAndIsCancelledByItsTimeoutOnAStalledServer() = runBlocking<Unit> {
        val now = System.currentTimeMillis()
        // The play is scheduled five seconds after now, and now is the value the provider below is
        // given as its clock.
        val play = """{"id":"s9","screenId":"screen-1","campaignId":"camp-1","creativeId":"c9","advertiserId":"adv-1",
            "scheduledAt":${now + 5_000},"expectedRevenueKobo":500,"category":"retail","creative":{"id":"c9",
            "url":"http://cdn.invalid/c9.mp4","format":"video","durationSeconds":2.0,"sizeBytes":4,"sha256":"00"}}"""
        // Port 0 takes a free loopback port, read back through server.address.port. Every path
        // answers with the same one-play JSON body and its exact length.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                val body = """{"plays":[$play]}""".encodeToByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val provider = RealServerDecisionProvider(KtorApiClient("http://127.0.0.1:${server.address.port}", "key", "screen-1", false), db, { now })
        val file = File(app.filesDir, "creative_c9.mp4").apply { writeText("pa") }
        // The cache row starts as "downloading", so the first decision is NoAd; once the row is
        // marked verified with 4 bytes, the same play is served as c9.
        db.creativeCacheDao().insert(creativeRow("c9", file.path, status = "downloading"))

        assertTrue(provider.getDecision("screen-1") is PlayDecision.NoAd)
        db.creativeCacheDao().updateDownloadStatus("c9", CreativeCache.STATUS_VERIFIED, 4L)
        assertEquals("c9", creativeId(provider.getDecision("screen-1")))
        server.stop(0)

        // The socket listens but is never read, so the request hangs. withTimeout(500) must cancel
        // it, and assertThrows checks that TimeoutCancellationException escapes the nested
        // runBlocking. This provider is built without the fixed clock.
        ServerSocket(0).use { stalled ->
            val slow = RealServerDecisionProvider(KtorApiClient("http://127.0.0.1:${stalled.localPort}", "key", "screen-1", false), db)
            assertThrows(TimeoutCancellationException::class.java) { runBlocking { withTimeout(500) { slow.getDecision("screen-1") } } }
        }
    }
}
