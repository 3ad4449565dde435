/*
 * Adds a nullable components_json column to scheduled_plays and records the 6 → 7 step in
 * migration_state.
 */
package ng.mimu.core.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** v6 → v7: add nullable components_json to scheduled_plays. */
val MIGRATION_6_7: Migration = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // With no NOT NULL or DEFAULT, existing rows read null here.
        database.execSQL("ALTER TABLE scheduled_plays ADD COLUMN components_json TEXT")
        database.execSQL(
            "INSERT OR REPLACE INTO migration_state(from_version, to_version, completed_at_ms) " +
                "VALUES (6, 7, ${System.currentTimeMillis()})"
        )
    }
}
