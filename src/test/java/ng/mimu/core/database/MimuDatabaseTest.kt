/*
 * Exercises the Room database on Robolectric's SQLite. It covers the DAOs the app calls, retention
 * cleanup, the order of the download queue, and the upgrade from a hand-built version 1 file to
 * version 8 under Room's schema check. One test opens the database through
 * SyncModule.provideMimuDatabase, and the After hook closes and clears that singleton. The other
 * tests open it through MimuDatabase.buildDatabase and close it themselves. Rows come from the
 * helpers in Rows.kt, and every time is an offset from now.
 */
package ng.mimu.core.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking
import ng.mimu.core.database.entities.CameraAuditEntry
import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.sync.di.SyncModule
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MimuDatabaseTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Read once per test instance, so every offset within a test is taken from the same instant.
     */
    private val now = System.currentTimeMillis()
    private val day = 86_400_000L

    /** The app's singleton would otherwise outlive this test's files and reach later tests. */
    @After
    fun closeTheSingleton() {
        // INSTANCE is a static field reached by reflection. Closing it and then setting it to null
        // makes the next test open a new database.
        val field = MimuDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as MimuDatabase?)?.close()
        field.set(null, null)
    }

    @Test
    fun eachDaoTheAppCallsWritesAndReadsTheTablesOfTheDatabaseSyncModuleOpens() = runBlocking {
        val db = SyncModule.provideMimuDatabase(context)

        // playRow defaults to pending status, which is why the row written through
        // durableWritePlay is listed by getPendingPlays.
        durableWritePlay(db, playRow("p1"))
        assertEquals(listOf("p1"), db.playQueueDao().getPendingPlays(10).map { it.id })

        val plays = db.scheduledPlayDao()
        plays.insert(scheduledRow("s1", "c1", now + 60_000))
        plays.insert(scheduledRow("s2", "c2", now + 10 * day))
        // s1 is a minute away and s2 is ten days away, so only s1 falls in the one-day window and
        // only c1 falls in the three-day creative window.
        assertEquals(listOf("s1"), plays.getUpcomingPlays(now, now + day).map { it.id })
        assertEquals(listOf("c1"), plays.getScheduledCreativeIds(now, now + 3 * day))
        plays.markCompleted("s1", completedAt = now)
        // Two rows were inserted and s1 is now completed, so a count of 1 means completed plays
        // are not counted.
        assertEquals(1, plays.countScheduledPlays())
        // The window now-1 to now+1 misses s1's scheduled time of now+60000 but holds the time
        // passed to markCompleted, so the query matches on that time.
        assertEquals(listOf("s1"), plays.getPlaysByCreative("c1", now - 1, now + 1).map { it.id })

        db.creativeCacheDao().insert(creativeRow("c1", "/creatives/c1.mp4", sizeBytes = 10))
        db.creativeCacheDao().updateDownloadStatus("c1", "verified", 10L)
        // The status written by updateDownloadStatus reads back from the same row.
        assertEquals("verified", db.creativeCacheDao().getById("c1")!!.downloadStatus)

        SyncModule.provideSyncLogger(db, SyncModule.provideStateMachine())
            .logSyncDown(startTime = now - 2_000, endTime = now, status = "success", playsReceived = 2, creativesQueued = 1)
        val log = db.syncLogDao().getLogsByType("down", limit = 1).single()
        // durationMs is endTime minus startTime, which is 2000. playsReceived is stored as
        // playsPulled, and the freshly provided state machine is recorded as BOOTSTRAPPING.
        assertEquals(listOf(2, 2_000L, "BOOTSTRAPPING"), listOf(log.playsPulled, log.durationMs, log.playerState))

        val audit = db.cameraAuditDao()
        // With no rows yet, latestEntryHash is null, which is the case where the writer uses the
        // genesis hash.
        assertNull(audit.latestEntryHash())
        val first = audit.insert(CameraAuditEntry(timestampMs = now, purpose = "impression", durationMs = 1, cameraSourceId = "cam0", frameCount = 5, tamperFlagsJson = "[]", prevHash = "g", entryHash = "h1"))
        val second = audit.insert(CameraAuditEntry(timestampMs = now, purpose = "impression", durationMs = 1, cameraSourceId = "cam0", frameCount = 5, tamperFlagsJson = "[]", prevHash = "h1", entryHash = "h2"))
        // Row ids returned by insert increase by one per row, and latestEntryHash follows the last
        // insert.
        assertEquals(first + 1, second)
        assertEquals("h2", audit.latestEntryHash())
    }

    @Test
    fun cleanupRemovesOnlyRowsPastTheirRetention() = runBlocking {
        // buildDatabase is called directly here, so this test closes the database it opens.
        val db = MimuDatabase.buildDatabase(context)
        val plays = db.scheduledPlayDao()
        plays.insert(scheduledRow("old-done", "c1", now - 9 * day))
        plays.markCompleted("old-done", now - 8 * day)
        plays.insert(scheduledRow("recent-done", "c1", now - 2 * day))
        plays.markCompleted("recent-done", now - 2 * day)
        plays.insert(scheduledRow("missed", "c1", now - 10 * 60_000))
        plays.insert(scheduledRow("due-now", "c1", now - 60_000))
        db.playQueueDao().insert(playRow("old-synced", PlayQueue.STATUS_SYNCED, syncedAt = now - 8 * day))
        db.playQueueDao().insert(playRow("new-synced", PlayQueue.STATUS_SYNCED, syncedAt = now - day))
        db.playQueueDao().insert(playRow("pending"))

        // Completed plays that finished 8 days ago are removed, while those that finished 2 days
        // ago stay. An uncompleted play scheduled 10 minutes ago is removed, while one scheduled 1
        // minute ago stays. Queue rows synced 8 days ago are removed and those synced 1 day ago
        // stay. The pending row stays even though its played and queued times are near the epoch.
        db.cleanup()

        // The 30-day window reaches back past every inserted schedule, so this lists all surviving
        // scheduled rows.
        assertEquals(listOf("recent-done", "due-now"), plays.getUpcomingPlays(now - 30 * day, now).map { it.id })
        assertEquals(1, db.playQueueDao().countSynced())
        assertEquals(1, db.playQueueDao().countPending())
        db.close()
    }

    @Test
    fun theDownloadQueueTakesTheCreativesThatPlaySoonestFirst() = runBlocking {
        val db = MimuDatabase.buildDatabase(context)
        val cache = db.creativeCacheDao()
        // protected_until is a play's time plus a day, as sync down writes it.
        val until = mapOf("later" to now + 4 * day, "unscheduled" to null, "soon" to now + day + 60_000, "today" to now + day + 6 * 3_600_000)
        until.forEach { (id, at) -> cache.insert(creativeRow(id, "/creatives/$id.mp4", protectedUntil = at)) }

        // soon's protected_until falls before the first bound, today's falls between the bounds
        // and later's falls after the second. The result puts those three in that order and places
        // the null row between today and later.
        val queue = cache.getDownloadQueue(now + day + 3_600_000, now + 2 * day)

        assertEquals(listOf("soon", "today", "unscheduled", "later"), queue.map { it.creativeId })
        db.close()
    }

    @Test
    fun aVersionOneDatabaseMigratesToEightAndPassesRoomsSchemaCheck() = runBlocking {
        // The file name is the one buildDatabase opens, so Room finds this hand-built file instead
        // of creating its own.
        val file = context.getDatabasePath("mimu_player.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            V1_SCHEMA.forEach(v1::execSQL)
            // p1 stays pending with no retries, while p2 has failed seven times.
            for ((id, status, retries) in listOf(Triple("p1", "pending", 0), Triple("p2", "failed", 7))) {
                v1.execSQL(
                    "INSERT INTO play_queue (id, idempotency_key, screen_id, campaign_id, creative_id, advertiser_id, played_at, " +
                        "play_duration_ms, expected_revenue_kobo, category, play_source, player_state, sync_status, queued_at, sync_retries) " +
                        "VALUES (?, ?, 's', 'c', 'cr', 'a', 1, 15000, 100, 'retail', 'schedule', 'SYNCED', ?, 1, ?)",
                    arrayOf(id, "key-$id", status, retries)
                )
            }
            // Setting the SQLite user version to 1 is what makes Room run the migrations from
            // version 1 when the database opens.
            v1.version = 1
        }

        // Opening runs MIGRATION_1_2..7_8, then MimuDatabase_Impl.onValidateSchema on every table.
        val db = MimuDatabase.buildDatabase(context)
        val queue = db.playQueueDao()
        assertEquals(listOf("p1"), queue.getPendingPlays(10).map { it.id })
        // p2, failed after 7 retries, is the one dead-letter row after the migrations.
        assertEquals(1, queue.countDeadLetter())
        val migrated = queue.getById("p1")!!
        // Columns added by the migrations give the old pending row measurement source cv, no
        // cancelled reason and partialPlay false.
        assertEquals(listOf<Any?>("cv", null, false), listOf(migrated.measurementSource, migrated.cancelledReason, migrated.partialPlay))
        // The camera audit table, absent from V1_SCHEMA, exists after migration and is empty, so
        // the first insert gets id 1.
        assertEquals(
            1L,
            db.cameraAuditDao().insert(CameraAuditEntry(timestampMs = 1, purpose = "p", durationMs = 1, cameraSourceId = "c", frameCount = 1, tamperFlagsJson = "[]", prevHash = "g", entryHash = "h"))
        )
        db.close()
    }

    private companion object {
        /** The schema before MIGRATION_1_2: version 8 less every table and column a migration adds. */
        val V1_SCHEMA = listOf(
            "CREATE TABLE `scheduled_plays` (`id` TEXT NOT NULL, `screen_id` TEXT NOT NULL, `campaign_id` TEXT NOT NULL, `creative_id` TEXT NOT NULL, `advertiser_id` TEXT NOT NULL, `creative_path` TEXT NOT NULL, `scheduled_at` INTEGER NOT NULL, `format` TEXT NOT NULL, `duration_seconds` INTEGER, `expected_revenue_kobo` INTEGER NOT NULL, `category` TEXT NOT NULL, `decision_token` TEXT, `synced_at` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `played_at` INTEGER, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_scheduled_plays_scheduled_at` ON `scheduled_plays` (`scheduled_at`)",
            "CREATE INDEX `index_scheduled_plays_screen_id_scheduled_at` ON `scheduled_plays` (`screen_id`, `scheduled_at`)",
            "CREATE INDEX `index_scheduled_plays_creative_id` ON `scheduled_plays` (`creative_id`)",
            "CREATE INDEX `index_scheduled_plays_campaign_id` ON `scheduled_plays` (`campaign_id`)",
            "CREATE TABLE `creatives_cache` (`creative_id` TEXT NOT NULL, `campaign_id` TEXT NOT NULL, `advertiser_id` TEXT NOT NULL, `file_path` TEXT NOT NULL, `remote_url` TEXT NOT NULL, `format` TEXT NOT NULL, `duration_seconds` INTEGER, `size_bytes` INTEGER NOT NULL, `sha256` TEXT NOT NULL, `download_status` TEXT NOT NULL, `download_progress` INTEGER NOT NULL, `downloaded_bytes` INTEGER NOT NULL, `download_started_at` INTEGER, `download_completed_at` INTEGER, `download_retries` INTEGER NOT NULL, `download_error` TEXT, `cached_at` INTEGER NOT NULL, `last_accessed_at` INTEGER NOT NULL, `access_count` INTEGER NOT NULL, `protected_until` INTEGER, `synced_at` INTEGER NOT NULL, PRIMARY KEY(`creative_id`))",
            "CREATE INDEX `index_creatives_cache_campaign_id` ON `creatives_cache` (`campaign_id`)",
            "CREATE INDEX `index_creatives_cache_last_accessed_at` ON `creatives_cache` (`last_accessed_at`)",
            "CREATE INDEX `index_creatives_cache_download_status` ON `creatives_cache` (`download_status`)",
            "CREATE INDEX `index_creatives_cache_protected_until` ON `creatives_cache` (`protected_until`)",
            "CREATE INDEX `index_creatives_cache_size_bytes` ON `creatives_cache` (`size_bytes`)",
            "CREATE TABLE `play_queue` (`id` TEXT NOT NULL, `idempotency_key` TEXT NOT NULL, `screen_id` TEXT NOT NULL, `campaign_id` TEXT NOT NULL, `creative_id` TEXT NOT NULL, `advertiser_id` TEXT NOT NULL, `played_at` INTEGER NOT NULL, `play_duration_ms` INTEGER NOT NULL, `expected_revenue_kobo` INTEGER NOT NULL, `category` TEXT NOT NULL, `play_source` TEXT NOT NULL, `decision_token` TEXT, `scheduled_play_id` TEXT, `cv_data` TEXT, `player_state` TEXT NOT NULL, `network_quality` REAL, `sync_status` TEXT NOT NULL, `queued_at` INTEGER NOT NULL, `sync_attempted_at` INTEGER, `synced_at` INTEGER, `sync_retries` INTEGER NOT NULL, `sync_error` TEXT, `server_response` TEXT, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_play_queue_sync_status_played_at` ON `play_queue` (`sync_status`, `played_at`)",
            "CREATE INDEX `index_play_queue_screen_id` ON `play_queue` (`screen_id`)",
            "CREATE INDEX `index_play_queue_campaign_id` ON `play_queue` (`campaign_id`)",
            "CREATE INDEX `index_play_queue_played_at` ON `play_queue` (`played_at`)",
            "CREATE UNIQUE INDEX `index_play_queue_idempotency_key` ON `play_queue` (`idempotency_key`)",
            "CREATE TABLE `sync_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sync_type` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `finished_at` INTEGER, `duration_ms` INTEGER, `status` TEXT NOT NULL, `player_state` TEXT NOT NULL, `network_type` TEXT, `network_quality` REAL, `plays_pulled` INTEGER, `creatives_queued` INTEGER, `plays_pushed` INTEGER, `batch_size` INTEGER, `plays_synced` INTEGER, `plays_failed` INTEGER, `error_message` TEXT, `error_code` TEXT, `error_trace` TEXT, `retry_attempt` INTEGER NOT NULL, `worker_run_id` TEXT, `storage_free_bytes` INTEGER, `battery_level` INTEGER)",
            "CREATE INDEX `index_sync_log_sync_type_started_at` ON `sync_log` (`sync_type`, `started_at`)",
            "CREATE INDEX `index_sync_log_status` ON `sync_log` (`status`)",
            "CREATE INDEX `index_sync_log_started_at` ON `sync_log` (`started_at`)",
            "CREATE INDEX `index_sync_log_player_state` ON `sync_log` (`player_state`)"
        )
    }
}
