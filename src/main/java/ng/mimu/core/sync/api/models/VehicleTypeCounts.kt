/*
 * Carries an optional count for each of six vehicle types.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * Fields missing from the input decode as null through their defaults.
 */
@Serializable
data class VehicleTypeCounts(
    val car: Int? = null,
    val danfo: Int? = null,
    val keke: Int? = null,
    val okada: Int? = null,
    val truck: Int? = null,
    val cyclist: Int? = null,
)
