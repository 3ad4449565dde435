/*
 * Picks the creative for a screen by trying sources in a fixed order and returning the first
 * Success. A host promo slot is checked first and ignores the paused state. When not paused, the
 * local schedule, the local hints and then the server (only if allowServer) are tried in turn.
 * House ads come next, and the fallback provider's result is returned whatever it is. Each
 * provider call is wrapped so that an exception becomes an Error decision and the chain moves on,
 * while coroutine cancellation is rethrown.
 */
package ng.mimu.core.playback

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import ng.mimu.core.playback.fallback.HostPromoRotator
import ng.mimu.core.playback.fallback.HouseAdStore
import ng.mimu.core.playback.models.PlayDecision
import ng.mimu.core.playback.models.PlaySource
import timber.log.Timber

/**
 * Decision Chain
 * Priority order: Host promo → Schedule (local) → Hints (local) → Server decision → House ads → Fallback
 */
class DecisionChain(
    private val serverDecisionProvider: ServerDecisionProvider,
    private val scheduleProvider: ScheduleProvider,
    private val hintsProvider: HintsProvider,
    private val fallbackProvider: FallbackProvider,
    private val hostPromoRotator: HostPromoRotator? = null,
    private val houseAdStore: HouseAdStore? = null,
    private val serverDecisionTimeoutMs: Long = 800L,
    private val pausedSupplier: () -> Boolean = { false }
) {

    /**
     * Decide which ad to play for a given screen.
     * May return NoAd or Error if the fallback provider has nothing to serve.
     */
    suspend fun decide(screenId: String, allowServer: Boolean): PlayDecision {
        // The paused state is read once, before any suspension, so a change during the provider
        // calls does not switch paths partway through this decision.
        val paused = pausedSupplier()

        // Host promo slot bypasses paused state
        if (hostPromoRotator?.shouldServeHostSlot() == true) {
            // shouldServeHostSlot only opens the slot; if pickNext returns null, the normal path
            // below still runs.
            val promo = hostPromoRotator.pickNext()
            if (promo != null) {
                Timber.d("Decision: HOST_PROMO - ${promo.id}")
                return PlayDecision.Success(promo, PlaySource.HOST_PROMO, null, 0L, null)
            }
        }

        if (paused) {
            Timber.d("Decision: PAUSED — skipping paid path, serving house-ad floor")
        } else {
            // Try schedule (local)
            val scheduleDecision = trySchedule(screenId)
            // NoAd or Error results from the schedule are dropped here rather than returned, so a
            // failed lookup only moves the chain to hints.
            if (scheduleDecision is PlayDecision.Success) {
                Timber.d("Decision: SCHEDULE - ${scheduleDecision.creative.id}")
                return scheduleDecision
            }

            // Try hints (local)
            val hintsDecision = tryHints(screenId)
            if (hintsDecision is PlayDecision.Success) {
                Timber.d("Decision: HINTS - ${hintsDecision.creative.id}")
                return hintsDecision
            }

            // Try server decision
            if (allowServer) {
                // The server is reached only when not paused, allowServer is true and both local
                // sources gave no Success.
                val serverDecision = tryServerDecision(screenId)
                if (serverDecision is PlayDecision.Success) {
                    Timber.d("Decision: SERVER - ${serverDecision.creative.id}")
                    return serverDecision
                }
            }
        }

        // House ads before falling back
        val houseAd = houseAdStore?.pickNext()
        // A null store or an empty pick leads straight to the fallback provider.
        if (houseAd != null) {
            Timber.d("Decision: HOUSE_AD - ${houseAd.id}")
            return PlayDecision.Success(houseAd, PlaySource.HOUSE_AD, null, 0L, null)
        }

        // Fallback (result returned as is, even if not a Success)
        val fallback = tryFallback()
        // The logged id is null when the fallback result is NoAd or Error.
        Timber.d("Decision: FALLBACK - ${(fallback as? PlayDecision.Success)?.creative?.id}")
        return fallback
    }

    private suspend fun tryServerDecision(screenId: String): PlayDecision {
        return try {
            // With the default 800 ms, a provider still running after 800 ms is cancelled and the
            // timeout is reported as an Error.
            withTimeout(serverDecisionTimeoutMs) {
                serverDecisionProvider.getDecision(screenId)
            }
        } catch (e: TimeoutCancellationException) {
            Timber.w("Server decision timeout after ${serverDecisionTimeoutMs}ms")
            PlayDecision.Error("Server decision timeout", e)
        } catch (e: Exception) {
            // Rethrowing keeps cancellation of the caller's coroutine from being turned into an
            // ordinary Error result.
            if (e is CancellationException) throw e
            Timber.w(e, "Server decision failed")
            PlayDecision.Error("Server decision failed: ${e.message}", e)
        }
    }

    private suspend fun trySchedule(screenId: String): PlayDecision {
        return try {
            scheduleProvider.getNextScheduledPlay(screenId)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.w(e, "Schedule lookup failed")
            PlayDecision.Error("Schedule lookup failed: ${e.message}", e)
        }
    }

    private suspend fun tryHints(screenId: String): PlayDecision {
        return try {
            hintsProvider.getHintedPlay(screenId)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.w(e, "Hints lookup failed")
            PlayDecision.Error("Hints lookup failed: ${e.message}", e)
        }
    }

    private suspend fun tryFallback(): PlayDecision {
        return try {
            fallbackProvider.getFallbackAd()
        } catch (e: Exception) {
            Timber.e(e, "CRITICAL: Fallback failed (should never happen)")
            // Any exception from the fallback provider becomes NoAd, so the end of the chain
            // yields a decision rather than an exception.
            PlayDecision.NoAd("No fallback ads available")
        }
    }
}
