/*
 * Serializable fallback manifest in which a missing variants list decodes as empty and a missing
 * slotRatePercent falls back to 10.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class HostFallbackManifestResponse(
    val variants: List<HostFallbackVariant> = emptyList(),
    val slotRatePercent: Int = HOST_PROMO_DEFAULT_SLOT_RATE_PERCENT,
) {
    companion object {
        const val HOST_PROMO_DEFAULT_SLOT_RATE_PERCENT = 10
    }
}
