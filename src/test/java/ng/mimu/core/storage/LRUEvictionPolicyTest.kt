/*
 * Checks LRUEvictionPolicy's trigger and candidate order on six rows of 40 bytes each under a
 * 100-byte cap. Only the five verified rows count toward the 200 bytes in use. Three rows are
 * absent from every candidate list here: one with a play scheduled a day ahead, one protected for
 * another hour, and the downloading row. Candidates come ordered by recency and access count, and
 * the list stops once enough bytes are freed for the target size.
 */
package ng.mimu.core.storage

import android.app.Application
import kotlinx.coroutines.runBlocking
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.creativeRow
import ng.mimu.core.database.scheduledRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LRUEvictionPolicyTest {

    @Test
    fun evictsLeastRecentlyAndLeastOftenUsedFirstAndSparesScheduledAndProtectedCreatives() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val db = MimuDatabase.buildDatabase(context)
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        val dao = db.creativeCacheDao()
        // Every verified row is 40 bytes; hoursAgo and accesses set recency and frequency, the two
        // inputs the expected order depends on.
        fun verified(id: String, hoursAgo: Long, accesses: Int, protectedUntil: Long? = null) =
            creativeRow(id, "/c/$id", sizeBytes = 40, status = "verified", lastAccessedAt = now - hoursAgo * hour, accessCount = accesses, protectedUntil = protectedUntil)
        dao.insert(verified("fresh", 1, 1))
        dao.insert(verified("popular", 48, 10))
        // Same age as "popular" but one access instead of ten, so it ranks lower and comes first.
        dao.insert(verified("stale", 48, 1))
        dao.insert(verified("scheduled", 72, 1))
        dao.insert(verified("pinned", 72, 1, protectedUntil = now + hour))
        // Not verified, so it neither counts toward the 200 bytes nor appears as a candidate.
        dao.insert(creativeRow("downloading", "/c/downloading", sizeBytes = 40, status = "downloading"))
        db.scheduledPlayDao().insert(scheduledRow("s1", "scheduled", now + 24 * hour))
        val policy = LRUEvictionPolicy(db, context.filesDir, maxCacheSizeBytes = 100, minFreeSpaceBytes = 0)

        // 200 verified bytes exceed the 100-byte cap.
        assertTrue(policy.isEvictionNeeded())
        // 200 verified bytes down to 130 needs 70: the two lowest scores free 80.
        assertEquals(listOf("stale", "popular"), policy.getEvictionCandidates(targetSize = 130).map { it.creativeId })
        // With target 0 every evictable row is listed: "fresh", accessed an hour ago, comes last,
        // and "scheduled" and "pinned" are still absent.
        assertEquals(listOf("stale", "popular", "fresh"), policy.getEvictionCandidates(targetSize = 0).map { it.creativeId })
        db.close()
    }
}
