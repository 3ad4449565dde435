package ng.mimu.core.playback.fallback

import kotlin.random.Random
import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.playback.models.Creative

/**
 * Rotator for host-owned promos that can take slots at a capped rate (default 10%).
 *
 * Rotation is shared via [LocalContentRotator] (least-recently-shown order, tracked by index).
 *
 * Slot-rate gating: the caller decides whether to serve from this rotator at all,
 * based on [slotRatePercent] and a [Random] draw.
 */
class HostPromoRotator(
    private val logger: StructuredLogger,
) : LocalContentRotator(emptyList()) {

    @Volatile
    private var slotRatePercent: Int = 10

    fun configure(promos: List<Creative>, slotRatePercent: Int) {
        // Rates outside 0..20 are clamped, so 35 becomes 20. The log records both values.
        val clamped = slotRatePercent.coerceIn(0, 20)
        // Replacing entries also resets the least-recently-shown history.
        replaceEntries(promos)
        this.slotRatePercent = clamped
        logger.info(
            "fallback.host_promo.configured",
            mapOf(
                "count" to promos.size,
                "requested_slot_rate_pct" to slotRatePercent,
                "slot_rate_pct" to clamped,
            ),
        )
    }

    /** Returns true if this slot should serve a host promo, drawing from [rng]. */
    fun shouldServeHostSlot(rng: Random = Random.Default): Boolean {
        // With no promos or a zero rate, no random draw is made.
        if (size == 0) return false
        if (slotRatePercent == 0) return false
        // nextInt(100) yields 0..99, so a rate of 10 passes 10 of 100 draws.
        return rng.nextInt(100) < slotRatePercent
    }

    companion object
}
