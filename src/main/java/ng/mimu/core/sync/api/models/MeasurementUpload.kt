package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * Measurement payload for the sync API.
 */
@Serializable
data class MeasurementUpload(
    val cvAvailable: Boolean,
    val rawUniquePersonCount: Int,
    val rawMaxConcurrent: Int,
    val rawAvgConcurrent: Float,
    val rawTotalPersonSeconds: Float,
    val calibratedUniquePersonCount: Float,
    val calibratedMaxConcurrent: Float,
    val calibratedAvgConcurrent: Float,
    val calibratedTotalPersonSeconds: Float,
    val calibrationFactorVersion: Int,
    val tamperFlagsJson: String,
    // Optional fields; they fall back to these defaults when missing from the input.
    val measurementSource: String = "cv",
    val deviceReachCount: Int = 0,
    val reachMaxConcurrent: Int = 0,
    val reachAvgConcurrent: Float = 0f,
    val reachDwellSeconds: Float? = null,
    val reachTurnoverPerMin: Float? = null,
    val reachApproachRatio: Float? = null,
)
