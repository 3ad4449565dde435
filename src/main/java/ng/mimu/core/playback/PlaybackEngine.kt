/*
 * Runs the screen's play loop as one coroutine in the given scope: wait for a connected display,
 * ask the decision chain for a creative, render it, then record what was played. Each play gets a
 * fresh UUID that keys the wake lock, the impression tracking and the current-play flow.
 * setDisplayConnected and reevaluateCurrentPlay read that flow from outside the loop to abort the
 * play on screen. Failed decisions or failed plays pause 2 s before the next decision. start and
 * stop are synchronized so only one loop job exists at a time.
 */
package ng.mimu.core.playback

import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ng.mimu.core.hardware.power.WakeLockManager
import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.MeasurementResult
import ng.mimu.core.playback.models.PlayCompletion
import ng.mimu.core.playback.models.PlayDecision
import ng.mimu.core.playback.render.PlaybackOutcome
import ng.mimu.core.playback.render.PlaybackPlayerManager
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.statemachine.allowsServerDecisions
import timber.log.Timber

/**
 * The playback loop: decide through [DecisionChain], play through [PlaybackPlayerManager] with a
 * wake lock and impression tracking around each play, then record the play with [PlayRecorder].
 * Nothing plays while the display is disconnected.
 */
class PlaybackEngine(
    private val screenId: String,
    private val decisionChain: DecisionChain,
    private val playRecorder: PlayRecorder,
    private val cvImpressionTracker: CVImpressionTracker,
    private val stateMachine: StateMachine,
    private val playerManager: PlaybackPlayerManager,
    private val wakeLockManager: WakeLockManager,
    private val scope: CoroutineScope,
    private val playEligibilityChecker: PlayEligibilityChecker,
) {
    /**
     * Loop phase: Deciding, Playing or Error while running, reset to Idle by stop.
     */
    private val state = MutableStateFlow<EnginePlaybackState>(EnginePlaybackState.Idle)

    /**
     * Set just before a play starts and cleared in playOnce's finally, so it is non-null exactly
     * while a render is in progress.
     */
    private val _currentPlay = MutableStateFlow<CurrentPlay?>(null)
    /** The play on screen, or null between plays. */
    val currentPlay: StateFlow<CurrentPlay?> = _currentPlay.asStateFlow()

    /**
     * Starts as connected: the service's display observer is added after the watcher's first
     * state was delivered, so only later changes reach [setDisplayConnected].
     */
    private val displayConnected = MutableStateFlow(true)

    /**
     * Written only inside the synchronized start and stop; volatile so other threads see the
     * latest job.
     */
    @Volatile private var loopJob: Job? = null

    @Synchronized
    fun start() {
        // Calling start while the loop runs does nothing; a cancelled or finished job is replaced
        // by a new one.
        if (loopJob?.isActive == true) return
        loopJob = scope.launch { runLoop() }
    }

    @Synchronized
    fun stop() {
        // Cancellation reaches playOnce, whose finally releases the wake lock and clears the
        // current play.
        loopJob?.cancel()
        loopJob = null
        state.value = EnginePlaybackState.Idle
    }

    /** A disconnected display ends the play on screen and holds the loop until it returns. */
    fun setDisplayConnected(connected: Boolean) {
        displayConnected.value = connected
        if (!connected && _currentPlay.value != null) playerManager.abortCurrent()
    }

    /** Ends the play on screen when [PlayEligibilityChecker] no longer allows it. */
    suspend fun reevaluateCurrentPlay() {
        val play = _currentPlay.value ?: return
        if (playEligibilityChecker.isStillAllowed(play)) return
        // The play may have ended while the check ran; only the same play is aborted.
        if (_currentPlay.value?.playId != play.playId) return
        Timber.i("Engine: play ${play.playId} (${play.creative.id}) no longer allowed; aborting")
        playerManager.abortCurrent()
    }

    private suspend fun runLoop() {
        while (currentCoroutineContext().isActive) {
            // Returns at once while connected; otherwise suspends until setDisplayConnected(true).
            displayConnected.first { it }
            state.value = EnginePlaybackState.Deciding
            val decision = decisionChain.decide(screenId, stateMachine.allowsServerDecisions())
            if (decision !is PlayDecision.Success) {
                // Only NoAd and Error carry a reason; any other non-success decision is logged
                // with an empty one.
                val reason = when (decision) {
                    is PlayDecision.NoAd -> decision.reason
                    is PlayDecision.Error -> decision.reason
                    else -> ""
                }
                state.value = EnginePlaybackState.Error(reason)
                Timber.w("Engine: nothing to play ($reason)")
                delay(RETRY_DELAY_MS)
                continue
            }
            val outcome = playOnce(decision)
            // A successful play loops straight into the next decision, and a play ending with the
            // aborted error skips the pause; any other failure waits 2 s.
            if (!outcome.succeeded && outcome.error != ABORTED) delay(RETRY_DELAY_MS)
        }
    }

    private suspend fun playOnce(decision: PlayDecision.Success): PlaybackOutcome {
        val creative = decision.creative
        val playId = UUID.randomUUID().toString()
        val playedAt = System.currentTimeMillis()
        _currentPlay.value = CurrentPlay(playId, creative, decision.source, playedAt)
        state.value = EnginePlaybackState.Playing(creative, decision.source)
        wakeLockManager.acquire(playId)
        val outcome: PlaybackOutcome
        val measurement: MeasurementResult?
        try {
            // Tracking that fails to start is logged and the play goes on without it.
            runCatching { cvImpressionTracker.startTracking(playId) }
                .onFailure { Timber.w(it, "Engine: impression tracking did not start") }
            outcome = try {
                render(creative)
            } catch (e: AbortedMidPlayException) {
                // An abort becomes an ordinary failed outcome carrying the milliseconds already
                // played and the exception's message as its error.
                PlaybackOutcome(durationMs = e.playedMs, transitionInGapMs = null, error = e.message)
            }
            // A finished play keeps stopTracking's result as its measurement and any other play
            // cancels tracking; a failure in either call leaves measurement null.
            measurement = runCatching {
                if (outcome.succeeded) cvImpressionTracker.stopTracking(playId)
                else cvImpressionTracker.cancelTracking(playId)
            }.getOrNull()
        } catch (e: CancellationException) {
            // NonCancellable lets this suspend call run inside an already-cancelled coroutine;
            // rethrowing keeps cancellation propagating, so a cancelled play is never recorded.
            withContext(NonCancellable) { runCatching { cvImpressionTracker.cancelTracking(playId) } }
            throw e
        } finally {
            wakeLockManager.release(playId)
            _currentPlay.value = null
        }

        // partialPlay is true for every non-succeeded outcome, including aborts.
        val completion = PlayCompletion(
            creative = creative,
            source = decision.source,
            playedAt = playedAt,
            durationMs = outcome.durationMs,
            expectedRevenueKobo = decision.expectedRevenueKobo,
            decisionToken = decision.decisionToken,
            scheduledPlayId = decision.scheduledPlayId,
            measurement = measurement,
            partialPlay = !outcome.succeeded,
            cancelledReason = outcome.error,
        )
        try {
            // Only PlayRecordingException is caught here; any other exception leaves runLoop and
            // ends the loop.
            playRecorder.recordPlay(completion, stateMachine.currentState(), null)
        } catch (e: PlayRecordingException) {
            Timber.e(e, "Engine: play of ${creative.id} not recorded")
        }
        return outcome
    }

    /** Plays the creative to its end; a play cut short throws [AbortedMidPlayException]. */
    private suspend fun render(creative: Creative): PlaybackOutcome {
        val outcome = if (creative.components.isNotEmpty()) playerManager.playCarousel(creative)
        else playerManager.play(creative)
        // The aborted result becomes an exception so playOnce's catch turns it into an outcome
        // with the played duration.
        if (outcome.error == ABORTED) throw AbortedMidPlayException(outcome.durationMs)
        return outcome
    }

    companion object {
        /**
         * The error text that marks a play cut short mid-render.
         */
        private const val ABORTED = "aborted_mid_play"
        /** Pause before deciding again after nothing could be played. */
        private const val RETRY_DELAY_MS = 2_000L
    }
}
