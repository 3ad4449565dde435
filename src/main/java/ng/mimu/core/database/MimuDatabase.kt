package ng.mimu.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import ng.mimu.core.database.dao.CameraAuditDao
import ng.mimu.core.database.dao.CreativeCacheDao
import ng.mimu.core.database.dao.PlayQueueDao
import ng.mimu.core.database.dao.ScheduledPlayDao
import ng.mimu.core.database.dao.SyncLogDao
import ng.mimu.core.database.entities.CameraAuditEntry
import ng.mimu.core.database.entities.CreativeCache
import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.database.entities.ScheduledPlay
import ng.mimu.core.database.entities.SyncLog
import ng.mimu.core.database.migrations.MIGRATION_1_2
import ng.mimu.core.database.migrations.MIGRATION_2_3
import ng.mimu.core.database.migrations.MIGRATION_3_4
import ng.mimu.core.database.migrations.MIGRATION_4_5
import ng.mimu.core.database.migrations.MIGRATION_5_6
import ng.mimu.core.database.migrations.MIGRATION_6_7
import ng.mimu.core.database.migrations.MIGRATION_7_8

/**
 * Main Room Database for Mimu Player
 *
 * Features:
 * - WAL (Write-Ahead Logging) mode enabled for concurrent access
 * - Migration strategy configured for incremental updates
 */
@Database(
    entities = [
        PlayQueue::class,
        ScheduledPlay::class,
        CreativeCache::class,
        SyncLog::class,
        CameraAuditEntry::class
    ],
    version = 8,
    exportSchema = true,
    autoMigrations = [
    ]
)
abstract class MimuDatabase : RoomDatabase() {

    /**
     * Room generates these accessor bodies from the abstract declarations.
     */
    abstract fun playQueueDao(): PlayQueueDao
    abstract fun scheduledPlayDao(): ScheduledPlayDao
    abstract fun creativeCacheDao(): CreativeCacheDao
    abstract fun syncLogDao(): SyncLogDao
    abstract fun cameraAuditDao(): CameraAuditDao

    companion object {
        private const val DATABASE_NAME = "mimu_player.db"

        /**
         * Volatile makes the instance written by the building thread visible to later unlocked
         * reads in getInstance.
         */
        @Volatile
        private var INSTANCE: MimuDatabase? = null

        /**
         * Get database instance (singleton)
         * Uses WRITE_AHEAD_LOGGING for performance
         */
        fun getInstance(context: Context): MimuDatabase {
            // The unlocked read skips synchronization once the instance exists; the second read
            // inside the lock keeps two threads that both saw null from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        /**
         * Build database with all configurations
         */
        fun buildDatabase(context: Context): MimuDatabase {
            // Uses the application context, so the database outlives any Activity passed in.
            // Calling buildDatabase directly does not touch INSTANCE and opens a separate database
            // object.
            return Room.databaseBuilder(
                context.applicationContext,
                MimuDatabase::class.java,
                DATABASE_NAME
            )
                // Enable Write-Ahead Logging for better concurrency and crash safety
                .setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)

                // Create indexes and apply pragmas on create/open
                .addCallback(DatabaseCallback())

                // Add migrations
                .addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8
                )

                .build()
        }
    }
}
