/*
 * Persists one sync_log row per insert and reads rows back as SyncLog objects, running all three
 * working queries through CoroutinesRoom on the shared RoomDatabase. Inserts go through an
 * EntityInsertionAdapter whose bind step maps each of the 22 fields to its positional parameter.
 * Reads map cursor columns back by name in the same field order. The bindX and readX helpers keep
 * nullable columns as SQL NULL in both directions. The delete statement is one shared prepared
 * statement that each call acquires and must release.
 */
package ng.mimu.core.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import ng.mimu.core.database.entities.SyncLog;

/**
 * Room implementation of SyncLogDao over the sync_log table, one row per sync attempt with an
 * autoincrement id. Success is the status text (SyncLog.STATUS_*), not a flag. Methods the app
 * does not call are not implemented and throw.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncLogDao_Impl implements SyncLogDao {
  // The database every statement, query and transaction in this class runs against.
  public final RoomDatabase __db;

  // Builds and binds the INSERT for insert(); its parameter order must match the column list in
  // createQuery.
  public final EntityInsertionAdapter<SyncLog> __insertionAdapterOfSyncLog;

  // Reused DELETE statement; acquire() hands out the compiled statement and release() returns it,
  // so each use must pair the two.
  public final SharedSQLiteStatement __preparedStmtOfDeleteOldLogs;

  public SyncLogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncLog = new EntityInsertionAdapter<SyncLog>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns the entity's default id 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR ABORT INTO `sync_log` (`id`,`sync_type`,`started_at`,`finished_at`,`duration_ms`,`status`,`player_state`,`network_type`,`network_quality`,`plays_pulled`,`creatives_queued`,`plays_pushed`,`batch_size`,`plays_synced`,`plays_failed`,`error_message`,`error_code`,`error_trace`,`retry_attempt`,`worker_run_id`,`storage_free_bytes`,`battery_level`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Non-null columns (id, sync_type, started_at, status, player_state, retry_attempt) are
      // bound directly; every other column goes through a helper that writes NULL for a null
      // field.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncLog entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getSyncType());
        statement.bindLong(3, entity.getStartedAt());
        bindLong(statement, 4, entity.getFinishedAt());
        bindLong(statement, 5, entity.getDurationMs());
        statement.bindString(6, entity.getStatus());
        statement.bindString(7, entity.getPlayerState());
        bindString(statement, 8, entity.getNetworkType());
        // network_quality is the only REAL column, bound as a double or NULL.
        if (entity.getNetworkQuality() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getNetworkQuality());
        }
        bindInt(statement, 10, entity.getPlaysPulled());
        bindInt(statement, 11, entity.getCreativesQueued());
        bindInt(statement, 12, entity.getPlaysPushed());
        bindInt(statement, 13, entity.getBatchSize());
        bindInt(statement, 14, entity.getPlaysSynced());
        bindInt(statement, 15, entity.getPlaysFailed());
        bindString(statement, 16, entity.getErrorMessage());
        bindString(statement, 17, entity.getErrorCode());
        bindString(statement, 18, entity.getErrorTrace());
        // retry_attempt is a non-null int, widened to long for binding.
        statement.bindLong(19, entity.getRetryAttempt());
        bindString(statement, 20, entity.getWorkerRunId());
        bindLong(statement, 21, entity.getStorageFreeBytes());
        bindInt(statement, 22, entity.getBatteryLevel());
      }
    };
    this.__preparedStmtOfDeleteOldLogs = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM sync_log WHERE started_at < ?";
        return _query;
      }
    };
  }

  // Nullable columns are bound as SQL NULL rather than 0 or "".
  private static void bindString(final SupportSQLiteStatement statement, final int index,
      final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  private static void bindLong(final SupportSQLiteStatement statement, final int index,
      final Long value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindLong(index, value);
    }
  }

  private static void bindInt(final SupportSQLiteStatement statement, final int index,
      final Integer value) {
    // Widens to long because SQLite binds integers only as 64-bit; a null Integer stays null and
    // becomes SQL NULL.
    bindLong(statement, index, value == null ? null : value.longValue());
  }

  @Override
  public Object insert(final SyncLog log, final Continuation<? super Unit> $completion) {
    // The true flag runs the callable on Room's transaction executor, keeping writes off the
    // caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction makes the insert all-or-nothing: endTransaction in the finally
        // commits only if setTransactionSuccessful was reached, so an ABORT conflict on a
        // duplicate id rolls back and the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSyncLog.insert(log);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOldLogs(final long before, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldLogs.acquire();
        // The comparison is strict: with before = 1000, a row started at 999 is deleted and one
        // started at 1000 is kept.
        _stmt.bindLong(1, before);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The outer finally returns the statement to the shared pool even when the transaction
          // or the delete throws.
          __preparedStmtOfDeleteOldLogs.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getLogsByType(final String syncType, final long since, final int limit,
      final Continuation<? super List<SyncLog>> $completion) {
    // Logs of one type started after since, newest first, at most limit rows.
    final String _sql = "SELECT * FROM sync_log WHERE sync_type = ? AND started_at > ? ORDER BY started_at DESC LIMIT ?";
    // A pooled query with 3 bind slots; it is released in the finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindString(1, syncType);
    // started_at > since is strict, so a row started exactly at since is left out.
    _statement.bindLong(2, since);
    // In SQLite a negative LIMIT means no upper bound; limit 0 gives an empty list.
    _statement.bindLong(3, limit);
    // Passed to the query so cancelling the calling coroutine also cancels the running SQLite
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncLog>>() {
      @Override
      @NonNull
      public List<SyncLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized from the cursor's row count, which already reflects the LIMIT.
          final List<SyncLog> _result = new ArrayList<SyncLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Arguments follow SyncLog's constructor order, not the table's; each column index is
            // looked up by name for every row, and getColumnIndexOrThrow throws if a column is
            // missing from the result.
            _result.add(new SyncLog(
                _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sync_type")),
                _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "started_at")),
                readLong(_cursor, "finished_at"),
                readLong(_cursor, "duration_ms"),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "status")),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "player_state")),
                readString(_cursor, "network_type"),
                readDouble(_cursor, "network_quality"),
                readInt(_cursor, "plays_pulled"),
                readInt(_cursor, "creatives_queued"),
                readInt(_cursor, "plays_pushed"),
                readInt(_cursor, "batch_size"),
                readInt(_cursor, "plays_synced"),
                readInt(_cursor, "plays_failed"),
                readString(_cursor, "error_message"),
                readString(_cursor, "error_code"),
                readString(_cursor, "error_trace"),
                _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "retry_attempt")),
                readString(_cursor, "worker_run_id"),
                readLong(_cursor, "storage_free_bytes"),
                readInt(_cursor, "battery_level")));
          }
          return _result;
        } finally {
          _cursor.close();
          // Released only after the cursor is closed, so the pooled query is not reused while rows
          // are still being read.
          _statement.release();
        }
      }
    }, $completion);
  }

  // SQL NULL reads back as null, not 0.
  private static String readString(final Cursor cursor, final String column) {
    // The isNull check is needed because Cursor.getLong and getInt return 0 for NULL, which would
    // turn a missing value into a real zero.
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getString(_index);
  }

  private static Long readLong(final Cursor cursor, final String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getLong(_index);
  }

  private static Integer readInt(final Cursor cursor, final String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getInt(_index);
  }

  private static Double readDouble(final Cursor cursor, final String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getDouble(_index);
  }

  // Not called by the app.

  @Override
  public Object update(final SyncLog log, final Continuation<? super Unit> $completion) {
    throw new UnsupportedOperationException("update");
  }

  @Override
  public Object getRecentLogs(final long since, final int limit,
      final Continuation<? super List<SyncLog>> $completion) {
    throw new UnsupportedOperationException("getRecentLogs");
  }

  @Override
  public Object getLastSuccessfulSync(final String syncType,
      final Continuation<? super SyncLog> $completion) {
    throw new UnsupportedOperationException("getLastSuccessfulSync");
  }

  @Override
  public Object getFailedLogs(final long since, final int limit,
      final Continuation<? super List<SyncLog>> $completion) {
    throw new UnsupportedOperationException("getFailedLogs");
  }

  @Override
  public Object getSuccessRateStats(final List<String> syncTypes, final long since,
      final Continuation<? super SuccessRateStats> $completion) {
    throw new UnsupportedOperationException("getSuccessRateStats");
  }

  @Override
  public Object getAverageDuration(final String syncType, final long since,
      final Continuation<? super Double> $completion) {
    throw new UnsupportedOperationException("getAverageDuration");
  }

  @Override
  public Object countByStatus(final String status, final Continuation<? super Integer> $completion) {
    throw new UnsupportedOperationException("countByStatus");
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    throw new UnsupportedOperationException("deleteAll");
  }

  @Override
  public Object getLogsForNetworkQuality(final int limit,
      final Continuation<? super List<SyncLog>> $completion) {
    throw new UnsupportedOperationException("getLogsForNetworkQuality");
  }

  @Override
  public Flow<List<SyncLog>> observeRecentLogs(final int limit) {
    throw new UnsupportedOperationException("observeRecentLogs");
  }

  @Override
  public Object getStatsByType(final long since,
      final Continuation<? super List<SyncTypeStats>> $completion) {
    throw new UnsupportedOperationException("getStatsByType");
  }

  @Override
  public Object getTopErrors(final long since,
      final Continuation<? super List<ErrorCount>> $completion) {
    throw new UnsupportedOperationException("getTopErrors");
  }

  @Override
  public Object getTotalSyncedPlays(final long since,
      final Continuation<? super Integer> $completion) {
    throw new UnsupportedOperationException("getTotalSyncedPlays");
  }

  // Empty because every column maps to a SQLite type directly, so no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
