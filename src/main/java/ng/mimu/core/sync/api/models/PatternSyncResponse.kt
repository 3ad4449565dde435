/*
 * Serializable sync reply holding a synced count, which is zero when the field is absent.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PatternSyncResponse(
    val synced: Int = 0
)
