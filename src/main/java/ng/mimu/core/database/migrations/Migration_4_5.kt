/*
 * Adds affinity_score to creatives_cache and records the 4 → 5 step in migration_state.
 */
package ng.mimu.core.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** v4 → v5: add `affinity_score` (default 0.6) to creatives_cache. */
val MIGRATION_4_5: Migration = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE creatives_cache ADD COLUMN affinity_score REAL NOT NULL DEFAULT 0.6"
        )
        // Needs migration_state from earlier steps; its (from_version, to_version) key lets a
        // repeat replace the timestamp.
        database.execSQL(
            "INSERT OR REPLACE INTO migration_state(from_version, to_version, completed_at_ms) " +
                "VALUES (4, 5, ${System.currentTimeMillis()})"
        )
    }
}
