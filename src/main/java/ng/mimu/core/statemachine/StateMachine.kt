package ng.mimu.core.statemachine

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * StateMachine — Formal state orchestrator for MIMU Player offline lifecycle.
 *
 * Responsibilities:
 * - Process events deterministically
 * - Manage state transitions
 * - Emit side effects
 * - Maintain state stability
 * - Prevent authority inversion
 *
 * Architecture:
 * - Thread-safe (Mutex on state mutations)
 * - Observable (StateFlow for state, SharedFlow for side effects)
 * - Deterministic (same state + event → same result)
 */
class StateMachine(
    initialState: PlayerState = PlayerState.BOOTSTRAPPING
) {
    /**
     * The initial state is set directly, so its onEnterState effects are never emitted and
     * stateEnterTimes holds no entry for it.
     */
    private val _state = MutableStateFlow(initialState)
    val state: StateFlow<PlayerState> = _state.asStateFlow()

    /**
     * With no subscriber, emitted effects are dropped. Once a subscriber falls 100 items behind,
     * emit suspends. Because emits run under the mutex, process then waits as well.
     */
    private val _sideEffects = MutableSharedFlow<SideEffect>(extraBufferCapacity = 100)
    val sideEffects: SharedFlow<SideEffect> = _sideEffects.asSharedFlow()

    private val _transitions = MutableSharedFlow<Transition>(extraBufferCapacity = 100)
    val transitions: SharedFlow<Transition> = _transitions.asSharedFlow()

    private val mutex = Mutex()
    private var transitionCount: Long = 0
    private val stateEnterTimes = mutableMapOf<PlayerState, Long>()

    /**
     * Transition record for audit trail.
     */
    data class Transition(
        val from: PlayerState,
        val to: PlayerState,
        val event: PlayerEvent,
        val timestamp: Long
    )

    /**
     * Process an event and update state accordingly.
     * Thread-safe via Mutex.
     *
     * @param event Event from sensors/workers/system
     * @return The new state after processing (may be same as current)
     */
    suspend fun process(event: PlayerEvent): PlayerState = mutex.withLock {
        // The read, decision and every emit all hold the mutex. Concurrent events are therefore
        // applied one at a time, and their effects never interleave.
        val currentState = _state.value
        val nextState = StateTransition.transition(currentState, event)

        // An event that leaves the state unchanged still emits an "ignored_event" metric with
        // value 1.0, so the values can be summed into a count.
        if (currentState != nextState) {
            // State has changed — execute full transition lifecycle
            executeTransition(currentState, nextState, event)
        } else {
            // State did not change — just emit a log metric
            emitSideEffect(
                SideEffect.LogMetric(
                    key = "ignored_event",
                    value = 1.0,
                    metadata = mapOf(
                        "state" to currentState.name,
                        "event" to event.name()
                    )
                )
            )
        }

        nextState
    }

    /**
     * Execute a state transition.
     * Order: exit(currentState) → update state → enter(nextState)
     */
    suspend fun executeTransition(
        from: PlayerState,
        to: PlayerState,
        event: PlayerEvent
    ) {
        // One timestamp is shared by the Transition record, the audit log and the duration metric.
        val timestamp = System.currentTimeMillis()

        // 1. Execute side effects for exiting current state
        val exitEffects = onExitState(from)
        for (effect in exitEffects) {
            emitSideEffect(effect)
        }

        // 2. Update state atomically
        val previousState = _state.value
        // Exit effects are emitted before this line and enter effects after it. A collector
        // reading state asynchronously may already see the new value while handling exit effects.
        _state.value = to

        // 3. Execute side effects for entering new state
        val enterEffects = onEnterState(to)
        for (effect in enterEffects) {
            emitSideEffect(effect)
        }

        // 4. Record transition
        val transition = Transition(from, to, event, timestamp)
        _transitions.emit(transition)

        // 5. Emit audit log
        emitSideEffect(
            SideEffect.LogStateTransition(
                from = from,
                to = to,
                event = event,
                timestamp = timestamp
            )
        )

        // 6. Update metrics
        transitionCount++
        val enterTime = stateEnterTimes[previousState]
        // There is no entry for the initial state, so its first exit logs no duration. Example:
        // entered at 10000 and left at 70000 gives 60000 ms.
        if (enterTime != null) {
            val duration_ms = timestamp - enterTime
            emitSideEffect(
                SideEffect.LogMetric(
                    key = "state_duration_ms",
                    value = duration_ms.toDouble(),
                    metadata = mapOf("state" to previousState.name)
                )
            )
        }
        stateEnterTimes[to] = timestamp
    }

    /**
     * Emit a side effect to the flow.
     * Buffered with an extra capacity of 100 items.
     */
    suspend fun emitSideEffect(effect: SideEffect) {
        _sideEffects.emit(effect)
    }

    /**
     * Get current state (snapshot).
     */
    fun currentState(): PlayerState = _state.value
}

/**
 * Extension to check if current state allows server decisions.
 */
fun StateMachine.allowsServerDecisions(): Boolean {
    // A snapshot read without the mutex. It may change right after a concurrent process call.
    return currentState().allowsServerDecisions()
}
