/*
 * Runs HeartbeatScheduler, RemoteActionExecutor and SelfUpdateWorker against a local BackendServer
 * after a real pairing. Each test reads what the backend received through its control API, and
 * what the screen did through logs, the database and WorkManager. Setup follows the component's
 * wiring: pairing first, then WorkManager in test mode with a synchronous executor and a worker
 * factory, then the database, coordinator and scheduler. Teardown clears the process-wide state:
 * the Timber trees, the backend URL system property and the database held in MimuDatabase's static
 * field.
 */
package ng.mimu.core.sync

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.creativeRow
import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.database.playRow
import ng.mimu.core.database.scheduledRow
import ng.mimu.core.statemachine.PlayerState
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.storage.CreativeStorage
import ng.mimu.core.sync.di.SyncModule
import ng.mimu.player.di.AppAuthConfigModule
import ng.mimu.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import timber.log.Timber

/** Heartbeat, remote actions and self-update against the stand-in backend, as a paired screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeartbeatAndSelfUpdateTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L
    /**
     * Every Timber message is appended so tests can assert on exact log lines; a
     * CopyOnWriteArrayList because scheduler and worker threads log while the test thread reads.
     */
    private val logs = CopyOnWriteArrayList<String>()
    private val bus = DiagnosticsEventBus()
    /**
     * Starts in SYNCED; the first heartbeat below reports this as ONLINE.
     */
    private val stateMachine = StateMachine(PlayerState.SYNCED)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var backend: BackendServer
    private lateinit var db: MimuDatabase
    private lateinit var coordinator: SyncCoordinator
    private lateinit var heartbeat: HeartbeatScheduler
    private lateinit var screenId: String

    @Before
    fun pairAndBuildAsTheComponentDoes() {
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logs += message }
        })
        // Pairing must come first, because it saves the screen id that the store read on the next
        // lines requires.
        backend = pairWithStandIn(context)
        val store = PairingSecretStore(context)
        screenId = store.screenId()!!
        val api = SyncModule.provideApiClient(store, AppAuthConfigModule.provideAuthBaseUrl())
        // Factory entry keyed by the worker class name, so WorkManager builds SelfUpdateWorker
        // with the api built from the paired store.
        val selfUpdate = Provider<WorkerAssistedFactory<out ListenableWorker>> {
            WorkerAssistedFactory { c, p -> SelfUpdateWorker(c, p, api) }
        }
        // SynchronousExecutor runs work inline on the calling thread; the self-update still waits
        // for runSelfUpdate to mark its constraints met through the test driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder()
            .setWorkerFactory(WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOf(SelfUpdateWorker::class.java.name to selfUpdate)))
            .setExecutor(SynchronousExecutor()).build())
        db = SyncModule.provideMimuDatabase(context)
        coordinator = SyncModule.provideSyncCoordinator(context, AppAuthConfigModule.provideSelfUpdateEnabled())
        heartbeat = HeartbeatScheduler(context, api, db, stateMachine, coordinator, RemoteActionExecutor(context, coordinator, db, bus), bus)
    }

    @After
    fun stop() {
        heartbeat.stop()
        scope.cancel()
        backend.stop()
        Timber.uprootAll()
        System.clearProperty("mimu.backend.url")
        // MimuDatabase keeps an instance in its static INSTANCE field; closing and nulling it
        // keeps a closed database from carrying into the next test.
        val field = MimuDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as MimuDatabase?)?.close()
        field.set(null, null)
    }

    /**
     * The action an install result broadcast carries; the self-update test sends one by hand with
     * a success status.
     */
    private val INSTALL_RESULT = "ng.mimu.core.sync.action.INSTALL_RESULT"

    /**
     * Every heartbeat body the backend stored for this screen, each parsed as a JSON object.
     */
    private fun heartbeats() = backend.control.heartbeats(screenId).map { Json.parseToJsonElement(it).jsonObject }

    private fun works(tag: String) = WorkManager.getInstance(context).getWorkInfosByTag(tag).get()

    /** Lets the self-update's network constraint be met and waits for the run to end. */
    private fun runSelfUpdate(): WorkInfo {
        // single fails the test unless exactly one self_update work is still unfinished.
        val id = works("self_update").single { !it.state.isFinished }.id
        // Marking all constraints met is what lets the run start; without it the
        // network-constrained work stays enqueued.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
        eventually { WorkManager.getInstance(context).getWorkInfoById(id).get()!!.state.isFinished }
        return WorkManager.getInstance(context).getWorkInfoById(id).get()!!
    }

    /**
     * Writes the APK where the backend serves files and registers it as versionCode 2; a given
     * sha256 is appended to the JSON, otherwise the object closes without one.
     */
    private fun release(apk: ByteArray, mandatory: Boolean, sha256: String? = null) {
        File(backend.dataDir, "files/mimu-2.apk").apply { parentFile!!.mkdirs() }.writeBytes(apk)
        backend.admin("/admin/releases", """{"versionCode":2,"version":"1.5.0","file":"mimu-2.apk","mandatory":$mandatory""" +
            (sha256?.let { ""","sha256":"$it"}""" } ?: "}"))
    }

    @Test
    fun heartbeatCarriesTheScreensCountsAndItsQueuedActionsAreCarriedOut() = runBlocking {
        val dir = CreativeStorage.creativesDir(context)
        // Only "ready" has a file on disk and a verified status; "queued" counts as pending and
        // "broken" as failed.
        val ready = File(dir, "creative_ready.mp4").apply { writeText("x") }
        db.creativeCacheDao().insert(creativeRow("ready", ready.path, sizeBytes = 1, status = "verified"))
        db.creativeCacheDao().insert(creativeRow("queued", File(dir, "creative_queued.mp4").path, sizeBytes = 4))
        db.creativeCacheDao().insert(creativeRow("broken", File(dir, "creative_broken.mp4").path, status = "failed"))
        db.playQueueDao().insert(playRow("p1"))
        // p1 and the failed p2 are unsynced, which gives the totalPendingPlays of 2 expected
        // below; p3 is already synced.
        db.playQueueDao().insert(playRow("p2", syncStatus = PlayQueue.STATUS_FAILED))
        db.playQueueDao().insert(playRow("p3", syncStatus = PlayQueue.STATUS_SYNCED))
        db.scheduledPlayDao().insert(scheduledRow("s1", "ready", now + hour))
        // s2 is 30 hours ahead, outside the 24-hour window, so scheduledPlays24h counts only s1.
        db.scheduledPlayDao().insert(scheduledRow("s2", "ready", now + 30 * hour))
        // format_disk is not a known action; each of the other three leaves an effect checked
        // below.
        backend.admin("/admin/screens/$screenId/actions", """{"actions":["format_disk","sync_down","clear_cache","diagnostic_report"]}""")

        heartbeat.start(scope)
        // Two heartbeats: the regular one, then the extra send caused by diagnostic_report.
        eventually { heartbeats().size == 2 }

        val (first, report) = heartbeats()
        val fields = listOf("screenId", "playerState", "queueSize", "cacheSize", "currentVersionCode", "channel",
            "downloadedCreatives", "pendingDownloads", "failedDownloads", "scheduledPlays24h", "totalPendingPlays",
            "downloadedCreativeIds", "isDiagnosticReport")
        // cacheSize 5 matches the 1- and 4-byte rows; the values are compared as JSON text with
        // spaces stripped.
        assertEquals("""["$screenId","ONLINE",2,5,1,"field",1,1,1,1,2,["ready"],false]""", fields.map { first[it] }.toString().replace(" ", ""))
        assertTrue(bus.lastHeartbeatAt.value != null)
        // The actions ran in order: the unknown one skipped, a sync queued, the cache cleared, then the report sent.
        assertTrue("Unknown remote action format_disk; skipped" in logs)
        assertEquals(1, works("sync_down").size)
        assertEquals(0, db.creativeCacheDao().countTotal())
        assertFalse(ready.exists())
        assertEquals("true", report["isDiagnosticReport"].toString())
        // The report went out after clear_cache, so it counts no downloaded creatives.
        assertEquals("0", report["downloadedCreatives"].toString())
    }

    @Test
    fun refusedHeartbeatIsNotRecordedAndLeavesTheActionsQueued() = runBlocking {
        db.creativeCacheDao().insert(creativeRow("ready", "/nowhere", status = "verified"))
        backend.admin("/admin/screens/$screenId/actions", """{"actions":["clear_cache"]}""")
        // Overwrites the stored secret so the backend refuses the heartbeat with 401.
        PairingSecretStore(context).savePairing(screenId, "not-the-secret", now + hour)

        heartbeat.start(scope)
        eventually { "Heartbeat HTTP 401; will retry next tick" in logs }

        // The refused heartbeat neither updates lastHeartbeatAt nor is stored, and clear_cache
        // never runs, so the single row survives.
        assertNull(bus.lastHeartbeatAt.value)
        assertTrue(heartbeats().isEmpty())
        assertEquals(1, db.creativeCacheDao().countTotal())
    }

    @Test
    fun mandatoryUpdateIsDownloadedVerifiedAndHandedToPackageInstallerOnce() {
        // A fixed byte pattern, so the file copied to updates/pending-2.apk can be compared byte
        // for byte.
        val apk = ByteArray(60_000) { (it % 251).toByte() }
        // No sha256 argument, so the release JSON carries no hash field.
        release(apk, mandatory = true)

        heartbeat.start(scope)
        eventually { works("self_update").isNotEmpty() }
        // A second heartbeat still names the update; its show_diagnostics action runs after the gate.
        backend.admin("/admin/screens/$screenId/actions", """{"actions":["show_diagnostics"]}""")
        // Sending a report forces another heartbeat right away, and it again names the update.
        heartbeat.sendDiagnosticReport()
        eventually { bus.hudVisible.value }
        // Still one self_update work after the second heartbeat, so the same release is not
        // enqueued twice.
        assertEquals(1, works("self_update").size)

        assertEquals(WorkInfo.State.SUCCEEDED, runSelfUpdate().state)
        val installer = context.packageManager.packageInstaller
        // One install session means the APK was handed to the package installer.
        assertEquals(1, installer.allSessions.size)
        assertTrue(apk.contentEquals(File(context.filesDir, "updates/pending-2.apk").readBytes()))
        // Robolectric's installer reports the commit to the receiver without the status that the platform adds.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logs.any { it.startsWith("Self-update v2 failed: status") })
        // Broadcast carrying an explicit success status and the version code, restricted to this
        // package.
        context.sendBroadcast(Intent(INSTALL_RESULT).setPackage(context.packageName).putExtra("version_code", 2)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("Self-update v2 installed" in logs)
    }

    @Test
    fun noReleaseIsANoOpAndAnApkWithAnotherHashIsRefused() {
        // With no release registered the worker finds nothing to install and still succeeds.
        coordinator.triggerSelfUpdate()
        assertEquals(WorkInfo.State.SUCCEEDED, runSelfUpdate().state)

        // The declared hash does not match the APK bytes, so the downloaded file must be refused.
        release(ByteArray(5_000) { 1 }, mandatory = false, sha256 = "ab".repeat(32))
        coordinator.triggerSelfUpdate()
        assertEquals(WorkInfo.State.FAILED, runSelfUpdate().state)

        assertTrue(context.packageManager.packageInstaller.allSessions.isEmpty())
        // The refused download leaves neither an installer session nor a pending file.
        assertFalse(File(context.filesDir, "updates/pending-2.apk").exists())
    }
}
