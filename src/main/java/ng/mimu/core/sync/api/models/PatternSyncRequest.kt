/*
 * Serializable wrapper grouping PatternRow entries under a single patterns list.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PatternSyncRequest(
    val patterns: List<PatternRow>
)
