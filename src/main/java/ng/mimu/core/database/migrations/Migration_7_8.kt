/*
 * Extends play_queue with reach metrics in five ALTER TABLE statements, then writes the 7 → 8 row
 * to migration_state.
 */
package ng.mimu.core.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** v7 → v8: add `reach_*` columns to play_queue.
 *  Additive — all existing v7 rows survive; new columns default to 0 / null. */
val MIGRATION_7_8: Migration = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // reach_max_concurrent is INTEGER while reach_avg_concurrent is REAL, as with
        // raw_max_concurrent and raw_avg_concurrent from MIGRATION_2_3.
        database.execSQL("ALTER TABLE play_queue ADD COLUMN reach_max_concurrent INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE play_queue ADD COLUMN reach_avg_concurrent REAL NOT NULL DEFAULT 0")
        // This and the next two columns have no NOT NULL, so existing rows hold null rather than
        // 0.
        database.execSQL("ALTER TABLE play_queue ADD COLUMN reach_dwell_seconds REAL")
        database.execSQL("ALTER TABLE play_queue ADD COLUMN reach_turnover_per_min REAL")
        database.execSQL("ALTER TABLE play_queue ADD COLUMN reach_approach_ratio REAL")
        database.execSQL(
            "INSERT OR REPLACE INTO migration_state(from_version, to_version, completed_at_ms) " +
                "VALUES (7, 8, ${System.currentTimeMillis()})",
        )
    }
}
