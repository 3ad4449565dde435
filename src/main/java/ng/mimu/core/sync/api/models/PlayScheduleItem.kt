/*
 * Serializable schedule entry tying a screen, campaign, creative and advertiser to a scheduled
 * time; decisionToken may be absent and then defaults to null.
 */
package ng.mimu.core.sync.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PlayScheduleItem(
    val id: String,
    val screenId: String,
    val campaignId: String,
    val creativeId: String,
    val advertiserId: String,
    val scheduledAt: Long,
    val creative: CreativeInfo,
    val expectedRevenueKobo: Long,
    val category: String,
    val decisionToken: String? = null
)
