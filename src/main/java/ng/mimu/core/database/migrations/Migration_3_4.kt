package ng.mimu.core.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration from version 3 → 4: dead-letter semantics + migration record.
 *
 * No new columns; any play_queue row left at sync_status='failed' with at least
 * 7 retries is moved to 'dead_letter'.
 *
 * The migration_state write mirrors MIGRATION_2_3.
 */
val MIGRATION_3_4: Migration = object : Migration(3, 4) {
    // A row at 6 retries stays 'failed', while one at 7 or more becomes 'dead_letter'. A second
    // run matches nothing, because moved rows are no longer 'failed'.
    override fun migrate(db: SupportSQLiteDatabase) {
        // Move 'failed' rows at or over the dead-letter threshold of 7 retries.
        db.execSQL(
            """
            UPDATE play_queue
               SET sync_status = 'dead_letter'
             WHERE sync_status = 'failed'
               AND sync_retries >= 7
            """.trimIndent()
        )

        // IF NOT EXISTS makes this a no-op when MIGRATION_2_3 already created the table.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `migration_state` (
                `from_version` INTEGER NOT NULL,
                `to_version` INTEGER NOT NULL,
                `completed_at_ms` INTEGER NOT NULL,
                PRIMARY KEY (`from_version`, `to_version`)
            )
            """.trimIndent()
        )
        db.execSQL(
            "INSERT OR REPLACE INTO migration_state(from_version, to_version, completed_at_ms) VALUES " +
                "(3, 4, ${System.currentTimeMillis()})"
        )
    }
}
