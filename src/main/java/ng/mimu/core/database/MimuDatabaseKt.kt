@file:JvmName("MimuDatabaseKt")

package ng.mimu.core.database

import ng.mimu.core.database.entities.PlayQueue
import ng.mimu.core.database.entities.SyncLog

/**
 * Database operations helper extensions
 */

/**
 * Cleanup old data to prevent database bloat
 */

suspend fun MimuDatabase.cleanup() {
    // Delete completed scheduled plays older than 7 days
    scheduledPlayDao().deleteOldCompletedPlays(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000)

    // Delete stale pending plays (>5 minutes overdue)
    scheduledPlayDao().deleteStalePendingPlays(System.currentTimeMillis() - 5 * 60 * 1000)

    // Delete synced plays older than 7 days
    playQueueDao().deleteSyncedPlays(System.currentTimeMillis() - PlayQueue.SYNCED_RETENTION_MS)

    // Delete old sync logs (30 days max retention)
    syncLogDao().deleteOldLogs(System.currentTimeMillis() - SyncLog.LOG_RETENTION_MS)
}

/**
 * Write critical play record with maximum durability
 * Use for high-value plays, billing, etc.
 */
suspend fun durableWritePlay(database: MimuDatabase, queue: PlayQueue) {
    val db = database.openHelper.writableDatabase

    // Temporarily use strongest durability
    db.execSQL("PRAGMA synchronous=FULL")

    // The finally restores NORMAL even if the insert or checkpoint throws. The FULL checkpoint
    // copies the WAL into the main file and waits on readers, so this call can block.
    try {
        database.playQueueDao().insert(queue)

        // Checkpoint WAL to ensure data is in main DB
        db.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
    } finally {
        // Restore normal durability
        db.execSQL("PRAGMA synchronous=NORMAL")
    }
}
