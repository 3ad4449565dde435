/*
 * Checks PlayRecorder against an in-memory database. A recordPlay started before its RecoveryGate
 * completes writes nothing until complete is called. The sync callback fires once across six
 * recorded plays. Each row keeps the source and player state given when it was recorded and starts
 * with a pending sync status.
 */
package ng.mimu.core.playback

import android.app.Application
import androidx.room.Room
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.CreativeFormat
import ng.mimu.core.playback.models.PlayCompletion
import ng.mimu.core.playback.models.PlaySource
import ng.mimu.core.playback.recovery.RecoveryGate
import ng.mimu.core.statemachine.PlayerState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayRecorderTest {

    @Test
    fun playsWaitForTheRecoveryGateAndEveryFifthKicksSyncUp() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MimuDatabase::class.java).build()
        val gate = RecoveryGate()
        // Counts calls to the recorder's trailing lambda, which the recorder invokes to start a
        // sync upload.
        var kicks = 0
        val recorder = PlayRecorder(db, "screen-1", gate) { kicks++ }
        val creative = Creative("c1", "camp-1", "adv-1", "/c1.mp4", CreativeFormat.VIDEO, 10, "retail")
        fun completion(at: Long) = PlayCompletion(creative, PlaySource.HOUSE_AD, at, 10_000, 0, null, null, null, false, null)

        // The async runs on runBlocking's single thread until recordPlay suspends on the closed
        // gate. The five yields hand it turns, and the pending query still finds no row.
        val first = async { recorder.recordPlay(completion(1), PlayerState.OFFLINE, null) }
        repeat(5) { yield() }
        assertEquals(0, db.playQueueDao().getPendingPlays(10).size)
        gate.complete()
        first.await()
        // Plays 2 through 6 are recorded after the gate is open, which makes six rows in all.
        for (at in 2L..6L) recorder.recordPlay(completion(at), PlayerState.SYNCED, null)

        val rows = db.playQueueDao().getPendingPlays(10)
        assertEquals(6, rows.size)
        // The first play's row stores the source in lowercase snake form, the player state by its
        // enum name, and a "pending" sync status.
        assertEquals(listOf("house_ad", "OFFLINE", "pending"), rows.first { it.playedAt == 1L }.let { listOf(it.playSource, it.playerState, it.syncStatus) })
        // Six plays produced exactly one kick.
        assertEquals(1, kicks)
        db.close()
    }
}
