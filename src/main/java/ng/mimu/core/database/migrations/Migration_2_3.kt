package ng.mimu.core.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration from version 2 → 3: raw and calibrated measurement columns on play_queue,
 * plus a `migration_state` table that records each completed migration.
 *
 *  - Raw + calibrated columns for each measured metric.
 *  - cv_available flag (0/1).
 *  - calibration_factor_version.
 *  - tamper_flags_json — JSON array of strings.
 *  - partial_play + cancelled_reason.
 *
 * Columns are only added when missing, so re-running the migration is safe.
 */
val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    // SQLite requires a non-null DEFAULT when ADD COLUMN declares NOT NULL, so every NOT NULL
    // column below carries one and existing rows take it.
    override fun migrate(db: SupportSQLiteDatabase) {
        // Raw CV signal.
        addColumnIfMissing(db, "play_queue", "cv_available", "INTEGER NOT NULL DEFAULT 0")
        addColumnIfMissing(db, "play_queue", "raw_unique_person_count", "INTEGER NOT NULL DEFAULT 0")
        addColumnIfMissing(db, "play_queue", "raw_max_concurrent", "INTEGER NOT NULL DEFAULT 0")
        addColumnIfMissing(db, "play_queue", "raw_avg_concurrent", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(db, "play_queue", "raw_total_person_seconds", "REAL NOT NULL DEFAULT 0.0")

        // Calibrated estimates.
        addColumnIfMissing(db, "play_queue", "calibrated_unique_person_count", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(db, "play_queue", "calibrated_max_concurrent", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(db, "play_queue", "calibrated_avg_concurrent", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(db, "play_queue", "calibrated_total_person_seconds", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(db, "play_queue", "calibration_factor_version", "INTEGER NOT NULL DEFAULT 0")

        // Tamper + partial-play bookkeeping.
        addColumnIfMissing(db, "play_queue", "tamper_flags_json", "TEXT NOT NULL DEFAULT '[]'")
        addColumnIfMissing(db, "play_queue", "partial_play", "INTEGER NOT NULL DEFAULT 0")
        // This is the only nullable column here; existing rows read null. DEFAULT NULL matches the
        // schema that MimuDatabase_Impl validates after the upgrade.
        addColumnIfMissing(db, "play_queue", "cancelled_reason", "TEXT DEFAULT NULL")

        // Record the completed migration in the database itself.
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
        // INSERT OR REPLACE on the (from_version, to_version) key keeps one row for this step; a
        // re-run only refreshes completed_at_ms.
        db.execSQL(
            "INSERT OR REPLACE INTO migration_state(from_version, to_version, completed_at_ms) VALUES " +
                "(2, 3, ${System.currentTimeMillis()})"
        )
    }

    /** Adds [column] to [table] unless `PRAGMA table_info` already lists it. */
    fun addColumnIfMissing(db: SupportSQLiteDatabase, table: String, column: String, sqlType: String) {
        var exists = false
        db.query("PRAGMA table_info(`$table`)").use { cursor ->
            val nameIdx = cursor.getColumnIndex("name")
            while (cursor.moveToNext()) {
                if (cursor.getString(nameIdx) == column) {
                    exists = true
                    break
                }
            }
        }
        // SQLite has no ADD COLUMN IF NOT EXISTS, and adding a column that already exists throws,
        // so this check is what makes the migration re-runnable.
        if (!exists) {
            db.execSQL("ALTER TABLE `$table` ADD COLUMN `$column` $sqlType")
        }
    }
}
