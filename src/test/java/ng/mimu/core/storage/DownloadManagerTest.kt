package ng.mimu.core.storage

import android.app.Application
import java.io.File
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

    @Test
    fun inSyncedStateTheLoopDownloadsTheCreativeWhosePlayIsNearestFirst() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val db = MimuDatabase.buildDatabase(context)
        val stateMachine = StateMachine()
        stateMachine.process(PlayerEvent.BootComplete(cacheIntact = true, hasNetwork = true, hasSchedule = false))
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val dir = CreativeStorage.creativesDir(context)
        CreativeServer(Random(3).nextBytes(50_000)).use { server ->
            for (id in listOf("later", "soon")) {
                db.creativeCacheDao().insert(creativeRow(id, File(dir, "$id.mp4").path, server.url, server.sha256, 50_000))
            }
            db.scheduledPlayDao().insert(scheduledRow("s1", "soon", System.currentTimeMillis() + 3_600_000))
            // One download at a time and no free-space floor, so only the first pick runs.
            val manager = DownloadManager(db, CreativeDownloader(db, TimberStructuredLogger()), stateMachine, scope, dir, maxConcurrent = 1, minFreeSpaceBytes = 0)

            manager.start()
            withTimeout(10_000) {
                while (db.creativeCacheDao().getById("soon")!!.downloadStatus != "verified") delay(50)
            }
            manager.stop()

            assertArrayEquals(server.body, File(dir, "soon.mp4").readBytes())
            assertEquals("pending", db.creativeCacheDao().getById("later")!!.downloadStatus)
        }
        scope.cancel()
        db.close()
    }
}
