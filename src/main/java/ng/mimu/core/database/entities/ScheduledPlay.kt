package ng.mimu.core.database.entities

import java.io.File

/**
 * Scheduled Play Entity
 *
 * Represents an ad scheduled to play at a specific time.
 */
data class ScheduledPlay(
    val id: String,                          // Schedule entry ID
    val screenId: String,
    val campaignId: String,
    val creativeId: String,
    val advertiserId: String,
    val creativePath: String,                // Local file path
    val scheduledAt: Long,                   // Epoch milliseconds when to play
    val format: String,
    val durationSeconds: Int?,
    val expectedRevenueKobo: Long,           // How much this play earns
    val category: String,
    val decisionToken: String?,
    val syncedAt: Long,                      // When synced from server
    val completed: Boolean = false,          // Has this play been completed?
    val playedAt: Long? = null,              // When was it actually played?
    val componentsJson: String? = null
)
{

    /**
     * Check if creative file exists and ready
     */
    val isReady: Boolean
        get() = creativePath.isNotBlank() && File(creativePath).exists()

    /**
     * Is this play scheduled for the future?
     */
    val isFuture: Boolean
        get() = scheduledAt > System.currentTimeMillis()

    /**
     * Is this play overdue (should have played but didn't)?
     */
    val isOverdue: Boolean
        get() = !completed && scheduledAt < System.currentTimeMillis()

    /**
     * How long until this play should happen?
     */
    fun timeUntilPlay(): Long = scheduledAt - System.currentTimeMillis()
}
