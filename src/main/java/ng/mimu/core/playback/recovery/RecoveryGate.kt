package ng.mimu.core.playback.recovery

import kotlinx.coroutines.CompletableDeferred

/**
 * Single-fire coroutine gate: callers [await] it until [complete] is called.
 *
 * Backed by a [CompletableDeferred], which can be completed only once; later
 * [complete] calls have no effect.
 */
class RecoveryGate {
    /**
     * Never reset, so once completed every later await returns immediately.
     */
    private val deferred = CompletableDeferred<Unit>()

    /** Completes the gate so awaiting callers resume. Further calls have no effect. */
    fun complete() {
        deferred.complete(Unit)
    }

    /** Suspends until [complete] is called. Never resumes on its own. */
    suspend fun await() {
        deferred.await()
    }
}
