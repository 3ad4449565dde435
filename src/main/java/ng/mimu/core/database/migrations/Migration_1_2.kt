package ng.mimu.core.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration from version 1 → 2: add the camera-usage audit table `camera_audit`
 * with its timestamp and purpose indexes.
 *
 * The migration is additive: no existing tables are dropped.
 */
val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    // Every statement uses IF NOT EXISTS, so running this against a database that already has the
    // table or either index does not fail.
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `camera_audit` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `timestamp_ms` INTEGER NOT NULL,
                `purpose` TEXT NOT NULL,
                `duration_ms` INTEGER NOT NULL,
                `camera_source_id` TEXT NOT NULL,
                `frame_count` INTEGER NOT NULL,
                `tamper_flags_json` TEXT NOT NULL,
                `prev_hash` TEXT NOT NULL,
                `entry_hash` TEXT NOT NULL
            )
            """.trimIndent()
        )
        // Index names follow Room's index_<table>_<column> form and must match what the schema
        // expects for the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_camera_audit_timestamp_ms` ON `camera_audit` (`timestamp_ms`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_camera_audit_purpose` ON `camera_audit` (`purpose`)")
    }
}
