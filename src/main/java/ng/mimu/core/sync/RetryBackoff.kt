package ng.mimu.core.sync

/**
 * Backoff for plays whose upload failed: the wait runs from the last failed attempt and doubles
 * with each retry (30 s after the first failure, then 1 min, 2 min, … 16 min after the sixth).
 */
object RetryBackoff {

    private const val BASE_DELAY_MS = 30_000L

    fun isEligible(retries: Int, lastAttemptAt: Long?, nowMs: Long): Boolean {
        if (lastAttemptAt == null) return true
        val delayMs = BASE_DELAY_MS shl (retries - 1).coerceIn(0, 20)
        return nowMs - lastAttemptAt >= delayMs
    }
}
