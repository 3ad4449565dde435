package ng.mimu.core.database

import android.util.Log
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Database callback for initialization and maintenance
 */
class DatabaseCallback : RoomDatabase.Callback() {
    /**
     * Runs only when the file is first created, not on upgrade, so a database reached through
     * migrations has these indexes only if a migration creates them.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)

        // Index for idempotency key lookups
        db.execSQL("""
            CREATE INDEX IF NOT EXISTS idx_play_queue_idempotency
            ON play_queue(idempotency_key)
            """.trimIndent())

        // Scheduled plays index for efficient scheduling queries
        db.execSQL("""
            CREATE INDEX IF NOT EXISTS idx_scheduled_plays_next
            ON scheduled_plays(completed, scheduled_at)
            WHERE completed = 0
            """.trimIndent())

        // LRU index for cache eviction
        db.execSQL("""
            CREATE INDEX IF NOT EXISTS idx_creatives_cache_lru
            ON creatives_cache(last_accessed_at, access_count)
            WHERE download_status = 'verified'
            """.trimIndent())
    }

    /**
     * Runs on every open. On a file with existing tables, auto_vacuum becomes INCREMENTAL only
     * after a full VACUUM; until then incremental_vacuum frees nothing.
     */
    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)

        // Enable performance optimizations
        // Use synchronous=NORMAL for balance of speed and safety
        // Use synchronous=FULL for critical operations
        db.query("PRAGMA synchronous=NORMAL").use { it.moveToFirst() }

        // Incremental auto-vacuum to prevent indefinite growth
        db.query("PRAGMA auto_vacuum=INCREMENTAL").use { it.moveToFirst() }

        // WAL autocheckpoint to control WAL file size
        db.query("PRAGMA wal_autocheckpoint=1000").use { it.moveToFirst() }

        // Verify WAL mode is active
        val cursor = db.query("PRAGMA journal_mode")
        if (cursor.moveToFirst()) {
            val journalMode = cursor.getString(0)
            if (journalMode != "wal") {
                Log.w("MimuDatabase", "WAL mode not enabled, using: $journalMode")
            }
        }
        cursor.close()

        // Perform incremental vacuum (release up to 100 pages)
        // Prevents DB from growing indefinitely
        db.query("PRAGMA incremental_vacuum(100)").use {
            // The vacuum frees pages as the result is stepped, so the cursor is drained rather
            // than only opened.
            while (it.moveToNext()) {
            }
        }
    }
}
