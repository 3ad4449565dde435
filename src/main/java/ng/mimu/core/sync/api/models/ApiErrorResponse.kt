/*
 * Serializable error body holding an error string, message text and an integer code.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorResponse(
    val error: String,
    val message: String,
    val code: Int,
)
