/*
 * Backs the scheduled-play DAO with SQL over one RoomDatabase. insert upserts a row through a
 * prepared adapter, markCompleted flips one row to completed with a completion time, and
 * deleteOldCompletedPlays and deleteStalePendingPlays prune by time through the shared
 * executeDelete. countScheduledPlays, getUpcomingPlays, getPlaysByCreative and
 * getScheduledCreativeIds read; the two list queries share queryPlays and its row converter.
 * insert, markCompleted and the deletes run on Room's transaction dispatcher inside an explicit
 * transaction, while reads run without one under a cancellation signal. The UPDATE and two DELETE
 * statements are prepared once in the constructor, and each call borrows one and returns it.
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

import ng.mimu.core.database.entities.ScheduledPlay;

/**
 * Room implementation of ScheduledPlayDao over the scheduled_plays table, keyed by id. A play is
 * pending while completed = 0; completing it sets completed = 1 and stores the completion time in
 * played_at, which stands for the completedAt of the DAO's queries. The table has no end-time
 * column, so a play's end is scheduled_at plus duration_seconds. Methods the app does not call
 * are not implemented and throw.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduledPlayDao_Impl implements ScheduledPlayDao {
  public final RoomDatabase __db;

  // Prepared upsert used by insert. Its bind method below decides how each Kotlin field, null
  // included, lands in the row.
  public final EntityInsertionAdapter<ScheduledPlay> __insertionAdapterOfScheduledPlay;

  // The UPDATE and the two DELETEs below are shared statements. A call acquires one, binds it and
  // must release it in a finally block so the next call can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfMarkCompleted;

  public final SharedSQLiteStatement __preparedStmtOfDeleteOldCompletedPlays;

  public final SharedSQLiteStatement __preparedStmtOfDeleteStalePendingPlays;

  public ScheduledPlayDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScheduledPlay = new EntityInsertionAdapter<ScheduledPlay>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE: a schedule entry pulled again under the same id replaces the stored row,
        // completion flag included. Bind positions 1 to 16 follow this column order.
        return "INSERT OR REPLACE INTO `scheduled_plays` (`id`,`screen_id`,`campaign_id`,`creative_id`,`advertiser_id`,`creative_path`,`scheduled_at`,`format`,`duration_seconds`,`expected_revenue_kobo`,`category`,`decision_token`,`synced_at`,`completed`,`played_at`,`components_json`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills positions 1 to 16. bindString rejects null, so the non-null columns need set values,
      // and the four nullable columns get bindNull instead.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ScheduledPlay entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getScreenId());
        statement.bindString(3, entity.getCampaignId());
        statement.bindString(4, entity.getCreativeId());
        statement.bindString(5, entity.getAdvertiserId());
        statement.bindString(6, entity.getCreativePath());
        statement.bindLong(7, entity.getScheduledAt());
        statement.bindString(8, entity.getFormat());
        // A null duration is stored as NULL, which getScheduledCreativeIds reads as zero seconds
        // through COALESCE.
        if (entity.getDurationSeconds() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getDurationSeconds());
        }
        statement.bindLong(10, entity.getExpectedRevenueKobo());
        statement.bindString(11, entity.getCategory());
        if (entity.getDecisionToken() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDecisionToken());
        }
        statement.bindLong(13, entity.getSyncedAt());
        // Stored as 0 or 1. Every completed = 0 and completed = 1 filter in this class relies on
        // exactly these values.
        final int _tmp = entity.getCompleted() ? 1 : 0;
        statement.bindLong(14, _tmp);
        // A row saved as completed but with NULL played_at matches neither played_at < ? nor
        // BETWEEN, since a comparison with NULL is never true. So neither deleteOldCompletedPlays
        // nor getPlaysByCreative sees it.
        if (entity.getPlayedAt() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getPlayedAt());
        }
        if (entity.getComponentsJson() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getComponentsJson());
        }
      }
    };
    this.__preparedStmtOfMarkCompleted = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // played_at takes the completion time, which deleteOldCompletedPlays and
        // getPlaysByCreative filter on.
        final String _query = "UPDATE scheduled_plays SET completed = 1, played_at = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldCompletedPlays = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Strictly older: with olderThan 1_000, a completed row with played_at 999 goes and one at
        // 1_000 stays. Pending rows are never touched here.
        final String _query = "DELETE FROM scheduled_plays WHERE completed = 1 AND played_at < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStalePendingPlays = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Drops plays that started before the cutoff and were never completed, leaving completed
        // rows for deleteOldCompletedPlays. With olderThan 5_000, a pending play at 4_999 is
        // removed and one at 5_000 is kept.
        final String _query = "DELETE FROM scheduled_plays WHERE scheduled_at < ? AND completed = 0";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ScheduledPlay play, final Continuation<? super Unit> $completion) {
    // true marks a write, so the callable runs on Room's transaction dispatcher.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A thrown insert skips setTransactionSuccessful, so endTransaction rolls back and the
          // exception reaches the caller.
          __insertionAdapterOfScheduledPlay.insert(play);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object markCompleted(final String id, final long completedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkCompleted.acquire();
        // Both values are bound before the transaction opens. The outer finally releases the
        // statement even if the update throws.
        _stmt.bindLong(1, completedAt);
        _stmt.bindString(2, id);
        try {
          __db.beginTransaction();
          try {
            // An unknown id changes no row and raises no error. Calling this again on a completed
            // play overwrites played_at with the newer time.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkCompleted.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOldCompletedPlays(final long olderThan,
      final Continuation<? super Integer> $completion) {
    // Takes the same one-parameter path as deleteStalePendingPlays; only the shared statement
    // differs.
    return executeDelete(__preparedStmtOfDeleteOldCompletedPlays, olderThan, $completion);
  }

  @Override
  public Object deleteStalePendingPlays(final long olderThan,
      final Continuation<? super Integer> $completion) {
    return executeDelete(__preparedStmtOfDeleteStalePendingPlays, olderThan, $completion);
  }

  /** Runs a one-argument DELETE in its own transaction and returns the number of rows removed. */
  private Object executeDelete(final SharedSQLiteStatement statement, final long olderThan,
      final Continuation<? super Integer> $completion) {
    // Returns executeUpdateDelete's count of removed rows. For example, completed rows with
    // played_at 100, 200 and 300 and olderThan 250 give 2 for deleteOldCompletedPlays.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = statement.acquire();
        // Binds position 1 only, so any statement passed here must have exactly one placeholder,
        // the time cutoff.
        _stmt.bindLong(1, olderThan);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          statement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object countScheduledPlays(final Continuation<? super Integer> $completion) {
    // Plays still pending, whatever their time.
    final String _sql = "SELECT COUNT(*) FROM scheduled_plays WHERE completed = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction, and the cancellation signal lets a cancelled coroutine abort the
    // query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) always yields one row, 0 for an empty table. The fallback only covers a
          // cursor with no row.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getUpcomingPlays(final long fromTime, final long toTime,
      final Continuation<? super List<ScheduledPlay>> $completion) {
    // Both ends inclusive, rows of every completion state, earliest first. creative_id is NOT
    // NULL in this table, so every row has a creative.
    final String _sql = "SELECT * FROM scheduled_plays WHERE scheduled_at >= ? AND scheduled_at <= ? ORDER BY scheduled_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Both ends are inclusive: with fromTime 1_000 and toTime 2_000, plays at 1_000 and 2_000 are
    // both returned. With fromTime above toTime the result is empty.
    _statement.bindLong(1, fromTime);
    _statement.bindLong(2, toTime);
    return queryPlays(_statement, $completion);
  }

  @Override
  public Object getPlaysByCreative(final String creativeId, final long from, final long to,
      final Continuation<? super List<ScheduledPlay>> $completion) {
    // Completed plays of the creative whose completion time (played_at) lies in [from, to].
    final String _sql = "SELECT * FROM scheduled_plays WHERE completed = 1 AND creative_id = ? AND played_at BETWEEN ? AND ? ORDER BY played_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Bound in placeholder order, creative first. BETWEEN includes both ends, so a play completed
    // exactly at `to` is returned.
    _statement.bindString(1, creativeId);
    _statement.bindLong(2, from);
    _statement.bindLong(3, to);
    return queryPlays(_statement, $completion);
  }

  // Shared by both list queries. It takes the already-bound statement, turns each row into a
  // ScheduledPlay in cursor order and releases the statement when done, so callers must not touch
  // it afterwards.
  private Object queryPlays(final RoomSQLiteQuery _statement,
      final Continuation<? super List<ScheduledPlay>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ScheduledPlay>>() {
      @Override
      @NonNull
      public List<ScheduledPlay> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No matching row gives an empty list, never null; getCount only sizes the list up
          // front.
          final List<ScheduledPlay> _result = new ArrayList<ScheduledPlay>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_ngMimuCoreDatabaseEntitiesScheduledPlay(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getScheduledCreativeIds(final long from, final long to,
      final Continuation<? super List<String>> $completion) {
    // Pending plays whose window [scheduled_at, scheduled_at + duration] overlaps [from, to]: they
    // start by `to` and end at or after `from`. A play without a duration ends when it starts.
    final String _sql = "SELECT DISTINCT creative_id FROM scheduled_plays WHERE completed = 0 AND scheduled_at <= ? AND scheduled_at + COALESCE(duration_seconds, 0) * 1000 >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // `to` is bound first because scheduled_at <= ? comes before the end-time test. For example,
    // scheduled_at 10_000 with duration 30 covers 10_000 to 40_000 ms. It is returned for [35_000,
    // 60_000] but not for [41_000, 60_000].
    _statement.bindLong(1, to);
    _statement.bindLong(2, from);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          // DISTINCT lists a creative once however many of its plays overlap. With no ORDER BY,
          // the order of ids is not fixed.
          while (_cursor.moveToNext()) {
            _result.add(_cursor.getString(0));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds every column by name, so it reads any row from SELECT * on this table whatever the
  // column order. Nullable columns are checked with isNull first, since the getters do not return
  // null for a NULL cell.
  private ScheduledPlay __entityCursorConverter_ngMimuCoreDatabaseEntitiesScheduledPlay(
      @NonNull final Cursor cursor) {
    final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(cursor, "duration_seconds");
    final int _cursorIndexOfDecisionToken = CursorUtil.getColumnIndexOrThrow(cursor, "decision_token");
    final int _cursorIndexOfPlayedAt = CursorUtil.getColumnIndexOrThrow(cursor, "played_at");
    final int _cursorIndexOfComponentsJson = CursorUtil.getColumnIndexOrThrow(cursor, "components_json");
    // The NULL check keeps a missing duration as null rather than turning it into a zero-length
    // play.
    final Integer _tmpDurationSeconds = cursor.isNull(_cursorIndexOfDurationSeconds) ? null : cursor.getInt(_cursorIndexOfDurationSeconds);
    final String _tmpDecisionToken = cursor.isNull(_cursorIndexOfDecisionToken) ? null : cursor.getString(_cursorIndexOfDecisionToken);
    final Long _tmpPlayedAt = cursor.isNull(_cursorIndexOfPlayedAt) ? null : cursor.getLong(_cursorIndexOfPlayedAt);
    final String _tmpComponentsJson = cursor.isNull(_cursorIndexOfComponentsJson) ? null : cursor.getString(_cursorIndexOfComponentsJson);
    // Arguments are positional and must follow the ScheduledPlay constructor's parameter order.
    // completed maps any nonzero value to true.
    return new ScheduledPlay(
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "screen_id")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "campaign_id")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "creative_id")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "advertiser_id")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "creative_path")),
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_at")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "format")),
        _tmpDurationSeconds,
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "expected_revenue_kobo")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "category")),
        _tmpDecisionToken,
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "synced_at")),
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "completed")) != 0,
        _tmpPlayedAt,
        _tmpComponentsJson);
  }

  // Not called by the app.

  @Override
  public Object insertAll(final List<ScheduledPlay> plays, final Continuation<? super Unit> $completion) {
    throw new UnsupportedOperationException("insertAll");
  }

  @Override
  public Object update(final ScheduledPlay play, final Continuation<? super Unit> $completion) {
    throw new UnsupportedOperationException("update");
  }

  @Override
  public Object delete(final ScheduledPlay play, final Continuation<? super Unit> $completion) {
    throw new UnsupportedOperationException("delete");
  }

  @Override
  public Object getNextPlay(final long currentTime, final Continuation<? super ScheduledPlay> $completion) {
    throw new UnsupportedOperationException("getNextPlay");
  }

  @Override
  public Object countCompletedPlays(final Continuation<? super Integer> $completion) {
    throw new UnsupportedOperationException("countCompletedPlays");
  }

  @Override
  public Object getPlaysByCampaign(final String campaignId,
      final Continuation<? super List<ScheduledPlay>> $completion) {
    throw new UnsupportedOperationException("getPlaysByCampaign");
  }

  @Override
  public Object deletePlaysByCampaign(final String campaignId,
      final Continuation<? super Integer> $completion) {
    throw new UnsupportedOperationException("deletePlaysByCampaign");
  }

  @Override
  public Object countOverduePlays(final long now, final Continuation<? super Integer> $completion) {
    throw new UnsupportedOperationException("countOverduePlays");
  }

  @Override
  public Object getEarliestScheduledTime(final Continuation<? super Long> $completion) {
    throw new UnsupportedOperationException("getEarliestScheduledTime");
  }

  @Override
  public Object getLatestScheduledTime(final Continuation<? super Long> $completion) {
    throw new UnsupportedOperationException("getLatestScheduledTime");
  }

  @Override
  public Flow<List<ScheduledPlay>> observeUpcomingPlays(final long fromTime) {
    throw new UnsupportedOperationException("observeUpcomingPlays");
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    throw new UnsupportedOperationException("deleteAll");
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because the Boolean completed is turned into 0 or 1 by hand
    // in bind and back again in the converter.
    return Collections.emptyList();
  }
}
