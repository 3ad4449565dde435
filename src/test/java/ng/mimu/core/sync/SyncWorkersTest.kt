/*
 * Exercises the five sync workers end to end under Robolectric. Setup starts a local
 * BackendServer, pairs the device with it, and installs a test WorkManager whose factory builds
 * each worker from the SyncModule providers the app uses. Tests seed the server's data directory
 * through data() and media(), or seed the Room database directly. Each test then triggers one run
 * through SyncCoordinator and inspects the database, files on disk, and the shared state machine
 * and signals. Because stateMachine, blockSet and hostContent are handed to the workers,
 * assertions on them observe what the workers did.
 */
package ng.mimu.core.sync

import android.app.Application
import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.security.Security
import java.util.UUID
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import ng.mimu.core.auth.IotCredentialsStore
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.auth.PairingService
import ng.mimu.core.auth.di.AuthModule
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.creativeRow
import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.database.playRow
import ng.mimu.core.database.scheduledRow
import ng.mimu.core.monitoring.TimberStructuredLogger
import ng.mimu.core.statemachine.PlayerState
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.storage.CreativeStorage
import ng.mimu.core.sync.api.models.AudioConfigDto
import ng.mimu.core.sync.config.ConfigStore
import ng.mimu.core.sync.di.SyncModule
import ng.mimu.player.di.AppAuthConfigModule
import ng.mimu.stubs.backend.BackendServer
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Each worker run through WorkManager with the app's worker factory, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncWorkersTest {

    /**
     * A getter, so every access returns Robolectric's application for the test being run.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Captured once per test instance. Schedule times and the upcoming-play window are offsets
     * from it, so now + 2 * hour is two hours ahead.
     */
    private val now = System.currentTimeMillis()
    /**
     * One hour in milliseconds.
     */
    private val hour = 3_600_000L
    private lateinit var backend: BackendServer
    private lateinit var db: MimuDatabase
    private lateinit var coordinator: SyncCoordinator
    private lateinit var screenId: String
    /**
     * Shared with ManifestSyncWorker, SyncDownWorker, SyncUpWorker and the sync logger. It starts
     * in RECOVERING, and the sync-down test expects SYNCED after a successful run.
     */
    private val stateMachine = StateMachine(PlayerState.RECOVERING)
    /**
     * Passed to SyncDownWorker; the sync-down test checks that its changedAt is non-zero after a
     * run.
     */
    private val blockSet = BlockSetSignal()
    /**
     * Passed to HostFallbackSyncWorker and checked the same way in the host fallback test.
     */
    private val hostContent = HostContentSignal()

    /**
     * Adapts a constructor lambda to the Provider of WorkerAssistedFactory that
     * HiltWorkerFactory's map holds, so each worker can be built with hand-picked dependencies.
     */
    private fun assisted(build: (Context, WorkerParameters) -> ListenableWorker) =
        Provider<WorkerAssistedFactory<out ListenableWorker>> { WorkerAssistedFactory { c, p -> build(c, p) } }

    /** The worker map of the committed Dagger component, built from the same providers. */
    private fun workerFactory(store: PairingSecretStore): HiltWorkerFactory {
        // One API client, one sync logger and one downloader are built here and shared by every
        // worker in the map below.
        val api = SyncModule.provideApiClient(store, AppAuthConfigModule.provideAuthBaseUrl())
        val logger = SyncModule.provideSyncLogger(db, stateMachine)
        val downloader = SyncModule.provideCreativeDownloader(db, TimberStructuredLogger())
        // Keys are worker class names, matched against the class name WorkManager asks the factory
        // to create.
        return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOf(
            ConfigSyncWorker::class.java.name to assisted { c, p -> ConfigSyncWorker(c, p, api, store, ConfigStore(c)) },
            HostFallbackSyncWorker::class.java.name to assisted { c, p -> HostFallbackSyncWorker(c, p, api, store, downloader, hostContent) },
            ManifestSyncWorker::class.java.name to assisted { c, p -> ManifestSyncWorker(c, p, db, api, stateMachine, store) },
            SyncDownWorker::class.java.name to assisted { c, p ->
                SyncDownWorker(c, p, db, api, stateMachine, logger, store, downloader, SyncModule.provideLruEvictionPolicy(db, c), blockSet)
            },
            SyncUpWorker::class.java.name to assisted { c, p -> SyncUpWorker(c, p, db, api, stateMachine, logger) },
        ))
    }

    @Before
    fun pairWithTheStandIn() {
        // insertProviderAt leaves an already installed provider of the same name where it is.
        // Removing any earlier BC first is what puts BouncyCastle at position 1.
        Security.removeProvider("BC")
        Security.insertProviderAt(BouncyCastleProvider(), 1)
        // Each test gets its own temporary data directory, so files written by data() and media()
        // do not carry over between tests.
        backend = BackendServer(Files.createTempDirectory("backend").toFile(), 0, autoConfirmSeconds = 0).start()
        // Set before the database, the API clients and the pairing service below are built.
        System.setProperty("mimu.backend.url", backend.url)
        db = SyncModule.provideMimuDatabase(context)
        val store = PairingSecretStore(context)
        // Built before pairing, as the app's singleton client may be.
        val configuration = Configuration.Builder().setWorkerFactory(workerFactory(store)).setExecutor(SynchronousExecutor()).build()
        // SynchronousExecutor runs each worker on the calling thread once its constraints are met.
        // run() still polls WorkInfo for the final state.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, configuration)
        coordinator = SyncModule.provideSyncCoordinator(context, AppAuthConfigModule.provideSelfUpdateEnabled())
        val pairing = PairingService(
            AuthModule.providePairingApi(AppAuthConfigModule.provideAuthBaseUrl()), store, IotCredentialsStore(context),
            AuthModule.provideDeviceInfoProvider(context, AppAuthConfigModule.provideAppVersion()),
        )
        // Pairing must finish within 20 s, or withTimeout throws and the test fails in setup.
        // After it, screenId() must return a value, or the !! below throws.
        runBlocking { withTimeout(20_000) { pairing.start() } }
        // Every file path and JSON body written by the tests is built for this screen ID.
        screenId = store.screenId()!!
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("mimu.backend.url")
        // Closes the database and clears the private INSTANCE field by reflection, so the
        // singleton is not left pointing at a closed database for the next test.
        val field = MimuDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as MimuDatabase?)?.close()
        field.set(null, null)
    }

    /** Triggers one run as the app does, lets its network constraint be met, and waits for its end. */
    private fun run(tag: String, trigger: SyncCoordinator.() -> Unit): WorkInfo {
        // The coordinator enqueues work with this tag. Exactly one unfinished item with the tag
        // must exist, and the filter skips runs that finished earlier in the same test.
        coordinator.trigger()
        val workManager = WorkManager.getInstance(context)
        val id = workManager.getWorkInfosByTag(tag).get().single { !it.state.isFinished }.id
        // Under the test driver the work stays enqueued until its constraints are marked met,
        // whatever the real network state is.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
        // Polls up to 500 times at 20 ms, about 10 s in all, and returns the first finished
        // WorkInfo. The return inside the lambda leaves run() itself.
        repeat(500) {
            workManager.getWorkInfoById(id).get()!!.takeIf { it.state.isFinished }?.let { return it }
            Thread.sleep(20)
        }
        error("$tag did not finish")
    }

    /**
     * Writes a file under screens/<screenId>/ in the server's data directory, creating the parent
     * folders. The tests use it for the screen's schedule, creative manifest, promotions and
     * config.
     */
    private fun data(name: String, text: String) =
        File(backend.dataDir, "screens/$screenId/$name").apply { parentFile!!.mkdirs() }.writeText(text)

    /** A media file the stand-in serves; returns its URL and SHA-256. */
    private fun media(name: String, bytes: ByteArray): Pair<String, String> {
        // The file is stored under files/<name> and its URL is built from the same path. The
        // digest is lowercase hex, two characters per byte and 64 in all.
        File(backend.dataDir, "files/$name").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        return "${backend.url}/files/$name" to MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }

    /**
     * Builds one schedule entry as JSON text. The creative's URL, size and SHA-256 come from the
     * bytes actually served, so the worker's download check can pass.
     */
    private fun schedulePlay(id: String, creative: String, format: String, at: Long, bytes: ByteArray): String {
        val (url, sha) = media(creative, bytes)
        return """{"id":"$id","screenId":"$screenId","campaignId":"camp","creativeId":"$creative","advertiserId":"adv",
            "scheduledAt":$at,"expectedRevenueKobo":500,"category":"retail","creative":{"id":"$creative","url":"$url",
            "format":"$format","durationSeconds":15.0,"sizeBytes":${bytes.size},"sha256":"$sha"}}"""
    }

    @Test
    fun syncDownStoresTheScheduleDownloadsAndVerifiesItsCreatives() = runBlocking {
        // Byte i holds i.toByte(), so the content is not uniform and a truncated or reordered
        // download fails contentEquals.
        val video = ByteArray(40_000) { it.toByte() }
        // Three plays: one hour ahead, two hours ahead, and one 100 hours ahead, which falls
        // outside the 72-hour query below.
        data("schedule.json", "[" + listOf(
            schedulePlay("s1", "cv1", "video", now + hour, video),
            schedulePlay("s2", "ci1", "image", now + 2 * hour, ByteArray(900) { 7 }),
            schedulePlay("s3", "cv2", "video", now + 100 * hour, ByteArray(10)),
        ).joinToString(",") + "]")

        assertEquals(WorkInfo.State.SUCCEEDED, run("sync_down") { triggerSyncDown() }.state)

        // Only s1 and s2 fall in the window. cv2, the creative of the 100-hour play, is never
        // cached, and the log counts two plays pulled rather than three.
        assertEquals(listOf("s1", "s2"), db.scheduledPlayDao().getUpcomingPlays(now, now + 72 * hour).map { it.id })
        val cached = db.creativeCacheDao().getById("cv1")!!
        assertEquals("verified", cached.downloadStatus)
        // The video is stored as creative_<id>.mp4 in CreativeStorage's directory.
        assertEquals(File(CreativeStorage.creativesDir(context), "creative_cv1.mp4").path, cached.filePath)
        assertTrue(video.contentEquals(File(cached.filePath).readBytes()))
        assertEquals("verified", db.creativeCacheDao().getById("ci1")!!.downloadStatus)
        assertNull(db.creativeCacheDao().getById("cv2"))
        val log = db.syncLogDao().getLogsByType("down", limit = 1).single()
        // status and playsPulled are compared as one list, so a failure shows both.
        assertEquals(listOf("success", 2), listOf(log.status, log.playsPulled))
        assertNotEquals(0L, blockSet.changedAt.value)
        assertEquals(PlayerState.SYNCED, stateMachine.currentState())
    }

    /**
     * A queued play for the paired screen. Every call gets fresh random campaign, creative and
     * advertiser IDs.
     */
    private fun billable(id: String) = playRow(id).copy(
        screenId = screenId, campaignId = UUID.randomUUID().toString(), creativeId = UUID.randomUUID().toString(),
        advertiserId = UUID.randomUUID().toString(),
    )

    @Test
    fun syncUpSendsBillablePlaysAndMarksThemSynced() = runBlocking {
        val plays = db.playQueueDao()
        plays.insert(billable("p1"))
        plays.insert(billable("p2"))
        // Setting playSource to house_ad makes this row non-billable.
        plays.insert(billable("house").copy(playSource = "house_ad"))

        assertEquals(WorkInfo.State.SUCCEEDED, run("sync_up") { triggerSyncUp() }.state)

        // Only p1 and p2 reach the server, in insertion order; the house play is never sent.
        val sent = backend.sync.uploadedPlays(screenId)
        assertEquals(listOf("key-p1", "key-p2"), sent.map { it.getValue("idempotencyKey").jsonPrimitive.content })
        assertEquals("ONLINE", sent[0].getValue("playerState").jsonPrimitive.content)
        // All three rows count as synced. The house play is closed locally with a server response
        // starting local:non_billable, while the log counts only the two uploads.
        assertEquals(3, plays.countSynced())
        assertTrue(plays.getById("house")!!.serverResponse!!.startsWith("local:non_billable"))
        assertEquals(2, db.syncLogDao().getLogsByType("up", limit = 1).single().playsSynced)
    }

    @Test
    fun failedUploadIsRetriedAfterItsBackoffAndDeadLetteredAtTheSeventhFailure() = runBlocking {
        val plays = db.playQueueDao()
        // The stand-in refuses a play of another screen as invalid.
        plays.insert(billable("p1").copy(screenId = "another-screen"))
        // Each call triggers one full sync_up run and waits for it to end.
        val syncUp = { run("sync_up") { triggerSyncUp() } }
        // Rewrites the row as if its last attempt was ms ago, with the given retry count. This
        // moves the test past a backoff without waiting for it.
        fun attemptedAgo(ms: Long, retries: Int) =
            runBlocking { plays.update(plays.getById("p1")!!.copy(syncAttemptedAt = System.currentTimeMillis() - ms, syncRetries = retries)) }

        // First failure: the status becomes failed and retries becomes 1.
        syncUp()
        assertEquals(listOf(PlayQueue.STATUS_FAILED, 1), plays.getById("p1")!!.let { listOf(it.syncStatus, it.syncRetries) })
        // Run again at once: the backoff has not passed, so the play is not retried and retries
        // stays 1.
        syncUp()
        assertEquals(1, plays.getById("p1")!!.syncRetries)
        // With one retry and the last attempt 31 s ago, the next run retries the play and retries
        // rises to 2.
        attemptedAgo(31_000, retries = 1)
        syncUp()
        assertEquals(2, plays.getById("p1")!!.syncRetries)

        // With six retries, 10 minutes since the last attempt is still too soon, so the row stays
        // failed.
        attemptedAgo(10 * 60_000, retries = 6)
        syncUp()
        assertEquals(PlayQueue.STATUS_FAILED, plays.getById("p1")!!.syncStatus)
        // At 17 minutes the play is retried. This seventh failure moves it to dead letter and
        // keeps the server's error text in syncError.
        attemptedAgo(17 * 60_000, retries = 6)
        syncUp()
        val dead = plays.getById("p1")!!
        assertEquals(listOf(PlayQueue.STATUS_DEAD_LETTER, "Play of another screen"), listOf(dead.syncStatus, dead.syncError))
        // Nothing is ever recorded as uploaded for the paired screen.
        assertTrue(backend.sync.uploadedPlays(screenId).isEmpty())
    }

    @Test
    fun manifestSyncQueuesListedCreativesAndEvictsUnlistedOnesNotScheduledSoon() = runBlocking {
        // Files are created in the app's real creatives directory so that eviction can be checked
        // on disk.
        val dir = CreativeStorage.creativesDir(context)
        // Only gone gets a real file, and its deletion is the eviction check.
        val gone = File(dir, "creative_gone.mp4").apply { writeText("x") }
        val cache = db.creativeCacheDao()
        // Three cached creatives: keep is listed in the manifest, gone is unlisted, and soon is
        // unlisted but has a play one hour ahead.
        listOf("keep", "gone", "soon").forEach { cache.insert(creativeRow(it, File(dir, "creative_$it.mp4").path, "u-$it")) }
        db.scheduledPlayDao().insert(scheduledRow("s1", "soon", now + hour))
        val (url, sha) = media("new.mp4", ByteArray(100))
        data("creative-manifest.json", """{"creatives":[
            {"creativeId":"keep","campaignId":"camp","advertiserId":"adv","url":"u-keep","format":"video","sizeBytes":1,"sha256":""},
            {"creativeId":"new","campaignId":"camp","advertiserId":"adv","url":"$url","format":"video","sizeBytes":100,"sha256":"$sha","affinityScore":0.9}
            ],"computedAt":"x"}""")

        assertEquals(WorkInfo.State.SUCCEEDED, run("manifest_sync") { triggerManifestSync() }.state)

        // keep and soon stay, new is added, and gone is evicted.
        assertEquals(listOf("keep", "new", "soon"), cache.getAll().map { it.creativeId }.sorted())
        assertFalse(gone.exists())
        val added = cache.getById("new")!!
        // The new entry is only queued: its status is pending, its URL comes from the manifest,
        // and its affinityScore is stored as a Float.
        assertEquals(listOf<Any>("pending", url, 0.9f), listOf(added.downloadStatus, added.remoteUrl, added.affinityScore))
    }

    @Test
    fun hostFallbackSyncMirrorsThePromotionsAndSignalsTheChange() {
        // The mirror directory under filesDir. A file already there that the promotions do not
        // list is expected to be removed.
        val overlay = File(context.filesDir, "host-fallback-content").apply { mkdirs() }
        val stale = File(overlay, "old.mp4").apply { writeText("old") }
        val bytes = ByteArray(2_000) { 3 }
        val (url, sha) = media("promo.mp4", bytes)
        // One 1920x1080 variant served by the backend, with a slot rate of 25 percent.
        data("host-promotions.json", """{"variants":[{"id":"v1","file":"promo.mp4","url":"$url","sha256":"$sha",
            "sizeBytes":${bytes.size},"width":1920,"height":1080,"durationSeconds":10}],"slotRatePercent":25}""")

        assertEquals(WorkInfo.State.SUCCEEDED, run("host_fallback") { triggerHostFallback() }.state)

        assertTrue(bytes.contentEquals(File(overlay, "promo.mp4").readBytes()))
        assertFalse(stale.exists())
        // The worker writes its own manifest.json into the directory, carrying the slot rate and
        // the variant's file name.
        val manifest = Json.parseToJsonElement(File(overlay, "manifest.json").readText()).jsonObject
        assertEquals("25", manifest.getValue("slotRatePercent").jsonPrimitive.content)
        assertEquals("promo.mp4", manifest.getValue("variants").jsonArray.single().jsonObject.getValue("file").jsonPrimitive.content)
        assertNotEquals(0L, hostContent.changedAt.value)
    }

    @Test
    fun screenConfigSyncHandsTheAudioConfigToConfigStore() {
        // No config.json exists yet, so the first run stores the default AudioConfigDto.
        assertEquals(WorkInfo.State.SUCCEEDED, run("screen_config") { triggerScreenConfig() }.state)
        assertEquals(AudioConfigDto(), ConfigStore(context).currentAudio())

        // The second run picks up the published audio block. run() finds only the new work item,
        // because the first one has finished.
        data("config.json", """{"audio":{"enabled":true,"volume0to100":35,"quietHoursStartMinutes":1320,"quietHoursEndMinutes":360}}""")
        assertEquals(WorkInfo.State.SUCCEEDED, run("screen_config") { triggerScreenConfig() }.state)

        assertEquals(AudioConfigDto(true, 35, 1320, 360), ConfigStore(context).currentAudio())
    }

    @Test
    fun periodicWorksFollowThePlayerState() {
        val workManager = WorkManager.getInstance(context)
        // For each periodic unique work name, returns the repeat interval of its unfinished work
        // in minutes, or null when none is pending.
        fun intervals() = listOf("sync_down", "sync_up", "manifest_sync", "screen_config", "host_fallback", "self_update")
            .map { name -> workManager.getWorkInfosForUniqueWork("${name}_periodic").get().singleOrNull()
                ?.takeIf { !it.state.isFinished }?.periodicityInfo?.repeatIntervalMillis?.div(60_000) }

        coordinator.scheduleSyncWorkers(PlayerState.SYNCED)
        // SYNCED: sync_down every 6 h, sync_up every 15 min, manifest every 2 h, config every 6 h,
        // and host fallback and self update daily.
        assertEquals(listOf(360L, 15L, 120L, 360L, 1440L, 1440L), intervals())
        coordinator.scheduleSyncWorkers(PlayerState.DEGRADED)
        // DEGRADED makes sync_down, manifest and config less frequent and moves sync_up to every
        // 60 min.
        assertEquals(listOf(1440L, 60L, 360L, 1440L, 1440L, 1440L), intervals())
        coordinator.scheduleSyncWorkers(PlayerState.OFFLINE)
        // OFFLINE leaves no periodic work pending.
        assertEquals(List(6) { null }, intervals())
    }
}
