/*
 * Seeds three queued plays and runs PowerCutRecovery once against the database, then checks which
 * rows it tags, that the pending count holds and that it opens the RecoveryGate.
 */
package ng.mimu.player.recovery

import android.app.Application
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.database.playRow
import ng.mimu.core.monitoring.TimberStructuredLogger
import ng.mimu.core.playback.recovery.RecoveryGate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PowerCutRecoveryTest {

    @Test
    fun marksThePlaysAnInterruptedRunLeftPendingAndOpensTheGate() = runBlocking {
        val db = MimuDatabase.buildDatabase(RuntimeEnvironment.getApplication())
        val queue = db.playQueueDao()
        // Three rows: a pending play without CV data, a pending one with cvAvailable set, and one
        // already synced.
        queue.insert(playRow("cut-off"))
        queue.insert(playRow("measured", cvAvailable = true))
        queue.insert(playRow("uploaded", PlayQueue.STATUS_SYNCED))
        val gate = RecoveryGate()

        PowerCutRecovery(db, TimberStructuredLogger(), gate).run()

        // The one-second timeout turns a gate that never opens into a failure instead of a hung
        // test.
        withTimeout(1_000) { gate.await() }
        val rows = listOf("cut-off", "measured", "uploaded").map { queue.getById(it)!! }
        // Only the pending row without CV data is marked partial with reason power_cut; the other
        // two keep their fields.
        assertEquals(listOf(true, false, false), rows.map { it.partialPlay })
        assertEquals(listOf("power_cut", null, null), rows.map { it.cancelledReason })
        // Still pending, so the tagged play is uploaded as a partial play; a second boot tags nothing new.
        assertEquals(2, queue.countPending())
        assertEquals(0, queue.markIncompleteAsPowerCut())
        db.close()
    }
}
