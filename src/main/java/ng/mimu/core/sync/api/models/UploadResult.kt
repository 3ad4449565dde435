/*
 * One result entry per idempotencyKey with a status string; revenueKobo and error decode as null
 * when absent.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UploadResult(
    val idempotencyKey: String,
    val status: String,
    val revenueKobo: Long? = null,
    val error: String? = null,
)
