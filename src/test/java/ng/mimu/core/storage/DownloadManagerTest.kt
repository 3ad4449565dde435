/*
 * Runs DownloadManager's loop on an IO scope against a local CreativeServer. Creative rows are
 * inserted as pending, and the manager starts in SYNCED with one download at a time. The tests see
 * progress only from outside, by polling row status or the Range headers the server recorded, so
 * they wait with timeouts instead of joining the loop. A third test checks DownloadItem ordering
 * directly through sorted(). tearDown cancels the shared scope before closing the database.
 */
package ng.mimu.core.storage

import android.app.Application
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.creativeRow
import ng.mimu.core.database.scheduledRow
import ng.mimu.core.monitoring.TimberStructuredLogger
import ng.mimu.core.statemachine.PlayerEvent
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.storage.models.DownloadItem
import ng.mimu.core.storage.models.DownloadPriority
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val db = MimuDatabase.buildDatabase(context)
    /**
     * SupervisorJob keeps one failing child from cancelling the others; tearDown cancels the whole
     * scope at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val dir = CreativeStorage.creativesDir(context)

    /** A manager in the SYNCED state, one download at a time and no free-space floor. */
    private fun manager(): DownloadManager {
        val stateMachine = StateMachine()
        // This boot event (intact cache, network, no schedule) moves the machine to SYNCED, the
        // state these tests run the loop in.
        runBlocking { stateMachine.process(PlayerEvent.BootComplete(cacheIntact = true, hasNetwork = true, hasSchedule = false)) }
        // maxConcurrent = 1 makes the limit observable with two pending rows; minFreeSpaceBytes =
        // 0 keeps the host's free space from holding downloads back.
        return DownloadManager(db, CreativeDownloader(db, TimberStructuredLogger()), stateMachine, scope, dir, maxConcurrent = 1, minFreeSpaceBytes = 0)
    }

    /**
     * Each row points at dir/<id>.mp4 and shares the server's URL, hash and size, so any of them
     * downloads to valid content.
     */
    private suspend fun insertPending(server: CreativeServer, vararg ids: String) = ids.forEach { id ->
        db.creativeCacheDao().insert(creativeRow(id, File(dir, "$id.mp4").path, server.url, server.sha256, server.body.size.toLong()))
    }

    @After
    fun tearDown() {
        scope.cancel()
        db.close()
    }

    @Test
    fun inSyncedStateTheLoopDownloadsTheCreativeWhosePlayIsNearestFirst() = runBlocking {
        CreativeServer(Random(3).nextBytes(50_000)).use { server ->
            insertPending(server, "later", "soon")
            // Only "soon" has a scheduled play, an hour ahead; "later" has none, so "soon" is the
            // nearest-play pick.
            db.scheduledPlayDao().insert(scheduledRow("s1", "soon", System.currentTimeMillis() + 3_600_000))
            // One download at a time, so only the first pick runs.
            val manager = manager()

            manager.start()
            withTimeout(10_000) {
                // Polls every 50 ms because the loop runs on its own scope; the 10 s timeout turns
                // a stalled loop into a failure.
                while (db.creativeCacheDao().getById("soon")!!.downloadStatus != "verified") delay(50)
            }
            manager.stop()

            assertArrayEquals(server.body, File(dir, "soon.mp4").readBytes())
            // "later" must still be untouched when the manager stops after "soon" is verified.
            assertEquals("pending", db.creativeCacheDao().getById("later")!!.downloadStatus)
        }
    }

    @Test
    fun aRestartWhileADownloadIsInFlightStartsNoOtherBeyondTheLimit() = runBlocking {
        // The latch holds every server response until countDown, so the first download stays in
        // flight across the restart.
        val slowLink = CountDownLatch(1)
        CreativeServer(Random(5).nextBytes(10_000), slowLink).use { server ->
            insertPending(server, "a", "b")
            val manager = manager()

            manager.start()
            // The first recorded request means one download is in flight and blocked on the latch.
            withTimeout(10_000) { while (server.ranges.isEmpty()) delay(20) }
            manager.stop()
            manager.start()
            // One second gives the restarted loop time to issue any further request, which would
            // raise the count above one.
            delay(1_000)

            assertEquals(1, server.ranges.size)
            manager.stop()
            // Releasing the latch lets the blocked handler thread finish its response before the
            // server is closed by use.
            slowLink.countDown()
        }
    }

    @Test
    fun anImmediateItemComesBeforeTheScheduledOnesOfItsPriority() {
        fun item(id: String, at: Long?) = DownloadItem(id, "", "", "", 0L, DownloadPriority.HIGH, at)
        // Within one priority, the item with no scheduled time (null) sorts first, then scheduled
        // ones by ascending time: 100 before 200.
        val queue = listOf(item("a", 200L), item("m", null), item("z", 100L)).sorted()
        assertEquals(listOf("m", "z", "a"), queue.map { it.creativeId })
    }
}
