/*
 * The audit DAO's insert and latestEntryHash run through Room's coroutine executor against one
 * RoomDatabase. insert appends a CameraAuditEntry inside a write transaction and returns the row
 * id SQLite gave it. latestEntryHash reads one column from the newest row without a transaction.
 * The insertion adapter is built once in the constructor and reused by every insert, while each
 * latestEntryHash call acquires its own query object and releases it when done.
 */
package ng.mimu.core.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import ng.mimu.core.database.entities.CameraAuditEntry;

/**
 * Room implementation of CameraAuditDao over the append-only camera_audit table. Rows are only
 * inserted; the newest row's entry_hash is the prev_hash of the next one. Methods the app does not
 * call are not implemented and throw.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CameraAuditDao_Impl implements CameraAuditDao {
  public final RoomDatabase __db;

  // Holds the compiled INSERT below and is created once, so repeated inserts reuse the statement.
  public final EntityInsertionAdapter<CameraAuditEntry> __insertionAdapterOfCameraAuditEntry;

  public CameraAuditDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCameraAuditEntry = new EntityInsertionAdapter<CameraAuditEntry>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the id for an entry built with the default id 0.
        return "INSERT OR ABORT INTO `camera_audit` (`id`,`timestamp_ms`,`purpose`,`duration_ms`,`camera_source_id`,`frame_count`,`tamper_flags_json`,`prev_hash`,`entry_hash`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Fills the nine placeholders in the column order of createQuery. bindString rejects null,
      // so every string field must be set. A nonzero id is inserted as given, and with OR ABORT
      // any constraint violation aborts this statement and throws.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CameraAuditEntry entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTimestampMs());
        statement.bindString(3, entity.getPurpose());
        statement.bindLong(4, entity.getDurationMs());
        statement.bindString(5, entity.getCameraSourceId());
        statement.bindLong(6, entity.getFrameCount());
        statement.bindString(7, entity.getTamperFlagsJson());
        statement.bindString(8, entity.getPrevHash());
        statement.bindString(9, entity.getEntryHash());
      }
    };
  }

  /** Returns the new row's id. */
  @Override
  public Object insert(final CameraAuditEntry entry, final Continuation<? super Long> $completion) {
    // true routes the callable through Room's transaction dispatcher, as writes need.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfCameraAuditEntry.insertAndReturnId(entry);
          // Reached only when the insert returned. If it threw, endTransaction in finally rolls
          // the row back and the exception reaches the caller.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /** Hash of the newest entry by timestamp, the later insert winning a tie; null when empty. */
  @Override
  public Object latestEntryHash(final Continuation<? super String> $completion) {
    // Given rows (timestamp 500, id 3) and (timestamp 500, id 4), the id DESC tie-break returns
    // the hash of id 4.
    final String _sql = "SELECT entry_hash FROM camera_audit ORDER BY timestamp_ms DESC, id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a read with no transaction, and the cancellation signal lets a cancelled caller
    // stop the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Null comes back both for an empty table and for a row whose entry_hash is NULL.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
        } finally {
          // Runs even if reading throws. release returns the query object, so _statement must not
          // be used after this.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Not called by the app.

  @Override
  public Object walk(final long fromTime,
      final Continuation<? super List<CameraAuditEntry>> $completion) {
    throw new UnsupportedOperationException("walk");
  }

  @Override
  public Object latest(final Continuation<? super CameraAuditEntry> $completion) {
    throw new UnsupportedOperationException("latest");
  }

  @Override
  public Object pruneBefore(final long timestamp, final Continuation<? super Integer> $completion) {
    throw new UnsupportedOperationException("pruneBefore");
  }

  @Override
  public Object count(final Continuation<? super Long> $completion) {
    throw new UnsupportedOperationException("count");
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
