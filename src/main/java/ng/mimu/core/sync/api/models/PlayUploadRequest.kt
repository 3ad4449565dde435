/*
 * Describes one playback of a creative on a screen as a serializable upload record, with
 * identifiers, timing, revenue in kobo and optional measurement and cancellation details.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

/**
 * When decoding, properties without defaults must be present; the nullable ones and partialPlay
 * may be absent.
 */
@Serializable
data class PlayUploadRequest(
    val idempotencyKey: String,
    val screenId: String,
    val campaignId: String,
    val creativeId: String,
    val advertiserId: String,
    val playedAt: Long,
    val playDurationMs: Long,
    /**
     * Expected revenue in kobo (integer). NOT Naira. NOT float.
     * Schema: 1_000_000L == ₦10,000.00
     */
    val expectedRevenueKobo: Long,
    val category: String,
    val playSource: String,
    val decisionToken: String? = null,
    val measurement: MeasurementUpload? = null,
    val playerState: String,
    val networkQuality: Double? = null,
    val partialPlay: Boolean = false,
    val cancelledReason: String? = null,
)
