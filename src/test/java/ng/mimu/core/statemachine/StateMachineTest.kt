/*
 * Checks StateMachine by feeding PlayerEvent values to process and comparing the PlayerState each
 * call returns. In the first test, a collector is started before any event, so it can gather the
 * side effects emitted as each state is entered. That test walks one online, offline, recovery and
 * sync cycle. The second test uses a local helper that builds a fresh machine for each case, so
 * every scenario starts from the initial state.
 */
package ng.mimu.core.statemachine

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import ng.mimu.core.statemachine.PlayerEvent.SyncSuccess.SyncType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StateMachineTest {

    /**
     * Builds the boot event whose three flags pick the first state in the cases below; named
     * arguments keep the booleans readable.
     */
    private fun boot(cacheIntact: Boolean, hasNetwork: Boolean, hasSchedule: Boolean) =
        PlayerEvent.BootComplete(cacheIntact = cacheIntact, hasNetwork = hasNetwork, hasSchedule = hasSchedule)

    @Test
    fun followsTheOfflineLifecycleAndEmitsTheEffectsOfEachStateEntered() = runBlocking {
        val machine = StateMachine()
        // UNDISPATCHED runs the collector up to its first suspension before any event is
        // processed, so effects of the first transition are not missed; take(25) stops collecting
        // after 25 effects, which is what lets await return.
        val effects = async(start = CoroutineStart.UNDISPATCHED) { machine.sideEffects.take(25).toList() }

        val states = listOf(
            boot(cacheIntact = true, hasNetwork = true, hasSchedule = false),
            PlayerEvent.NetworkLost("connectivity_lost"),
            PlayerEvent.NetworkRestored(downDurationMs = 60_000, dayVec = 1.0),
            PlayerEvent.SyncSuccess(syncType = SyncType.DOWN, uploadedOrDownloaded = 3)
        ).map { machine.process(it) }

        // Boot with an intact cache and a network lands in SYNCED; a lost network drops to
        // OFFLINE; restoring it passes through RECOVERING until a downward sync succeeds.
        assertEquals(listOf(PlayerState.SYNCED, PlayerState.OFFLINE, PlayerState.RECOVERING, PlayerState.SYNCED), states)
        assertTrue(machine.allowsServerDecisions())
        val emitted = effects.await()
        assertTrue(SideEffect.StopSyncWorkers in emitted)
        assertTrue(SideEffect.DrainPlayQueue(clear = true) in emitted)
        // Exactly two StartSyncWorkers with a 360-minute interval must appear across the four
        // transitions; a third would fail the count.
        assertEquals(2, emitted.count { it is SideEffect.StartSyncWorkers && it.interval_minutes == 360 })
    }

    @Test
    fun bootChoosesSafeModeForABrokenCacheAndOfflineOnlyWithASchedule() = runBlocking {
        // Each call builds a new machine, applies the events in order and reports the final state;
        // the inner runBlocking is needed because process suspends and this is a plain local
        // function.
        fun after(vararg events: PlayerEvent) = runBlocking { StateMachine().let { m -> events.forEach { m.process(it) }; m.currentState() } }

        assertEquals(PlayerState.SAFE_MODE, after(boot(cacheIntact = false, hasNetwork = true, hasSchedule = true)))
        assertEquals(PlayerState.OFFLINE, after(boot(cacheIntact = true, hasNetwork = false, hasSchedule = true)))
        // Without a network, having a schedule is what separates OFFLINE (the case above) from
        // SAFE_MODE here.
        assertEquals(PlayerState.SAFE_MODE, after(boot(cacheIntact = true, hasNetwork = false, hasSchedule = false)))
        // Safe mode leaves only through a second boot, which starts over in BOOTSTRAPPING.
        assertEquals(PlayerState.BOOTSTRAPPING, after(boot(false, true, true), PlayerEvent.NetworkRestored(0, 1.0), boot(true, true, true)))
        // A sync result while OFFLINE is ignored.
        assertEquals(PlayerState.OFFLINE, after(boot(true, false, true), PlayerEvent.SyncSuccess(SyncType.UP, 1)))
    }
}
