/*
 * Adds two play_queue columns, measurement_source and device_reach_count, then records the 5 → 6
 * step in migration_state.
 */
package ng.mimu.core.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** v5 → v6: add measurement_source + device_reach_count to play_queue. */
val MIGRATION_5_6: Migration = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing rows take the default, so every pre-v6 play reads measurement_source 'cv'.
        database.execSQL(
            "ALTER TABLE play_queue ADD COLUMN measurement_source TEXT NOT NULL DEFAULT 'cv'"
        )
        database.execSQL(
            "ALTER TABLE play_queue ADD COLUMN device_reach_count INTEGER NOT NULL DEFAULT 0"
        )
        // Same migration_state record as MIGRATION_4_5.
        database.execSQL(
            "INSERT OR REPLACE INTO migration_state(from_version, to_version, completed_at_ms) " +
                "VALUES (5, 6, ${System.currentTimeMillis()})"
        )
    }
}
