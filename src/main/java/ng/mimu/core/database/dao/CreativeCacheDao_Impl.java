/*
 * Persists the on-device cache of ad creatives in the SQLite table creatives_cache and exposes it
 * as suspend functions and one Flow. Writes either go through Room's entity adapters, which bind
 * all 22 columns of a CreativeCache, or through shared single-purpose UPDATE statements that
 * change a few columns for one creative_id. A row's download lifecycle runs through these
 * statements in turn: pending, downloading, completed, verified or failed. Read methods rebuild
 * CreativeCache objects column by column from a cursor. Protection times, access stamps and retry
 * counts feed the eviction and download-queue queries.
 */
package ng.mimu.core.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import ng.mimu.core.database.entities.CreativeCache;

/**
 * Each interface method hands a Callable to CoroutinesRoom, so the SQL runs on Room's executors
 * while the caller suspends. Write callables are submitted with the in-transaction flag set. They
 * also open their own transaction, so each call commits or rolls back as one unit. Read callables
 * run without a transaction and pass a CancellationSignal, which lets a cancelled coroutine abort
 * its query.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CreativeCacheDao_Impl implements CreativeCacheDao {
  // The single database handle that every adapter, shared statement and query in this class uses.
  // All statements compile against it, and all transactions begin and end on it.
  public final RoomDatabase __db;

  // Binds every column of a CreativeCache for insert and insertAll. The statement is compiled once
  // and reused for each entity in a list.
  public final EntityInsertionAdapter<CreativeCache> __insertionAdapterOfCreativeCache;

  // Binds only creative_id, so a delete matches on that value alone and ignores the other fields
  // of the passed object.
  public final EntityDeletionOrUpdateAdapter<CreativeCache> __deletionAdapterOfCreativeCache;

  // Binds all 22 columns plus creative_id a second time for the WHERE clause. The row is therefore
  // replaced in full, not patched.
  public final EntityDeletionOrUpdateAdapter<CreativeCache> __updateAdapterOfCreativeCache;

  // Each SharedSQLiteStatement below wraps one fixed UPDATE or DELETE. Room lazily compiles it
  // once and hands out the cached statement through acquire while it is free. A caller must pair
  // every acquire with release, or later callers get freshly compiled copies instead of the cached
  // one.
  public final SharedSQLiteStatement __preparedStmtOfMarkAccessed;

  public final SharedSQLiteStatement __preparedStmtOfProtectUntil;

  public final SharedSQLiteStatement __preparedStmtOfUnprotect;

  public final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  public final SharedSQLiteStatement __preparedStmtOfUpdateDownloadStatus;

  public final SharedSQLiteStatement __preparedStmtOfUpdateDownloadProgress;

  public final SharedSQLiteStatement __preparedStmtOfMarkFailed;

  public final SharedSQLiteStatement __preparedStmtOfMarkVerified;

  // The only statement here that touches every row. It takes no parameters, so nothing is bound
  // before it runs.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the adapters and shared statements with their SQL text. SQLite compiles each one
  // on first use, so constructing the DAO does no database work.
  public CreativeCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCreativeCache = new EntityInsertionAdapter<CreativeCache>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a uniqueness constraint is deleted before the
        // new one goes in. Re-inserting a known creative therefore overwrites every column,
        // resetting access_count, download_retries and the timestamps to whatever the passed
        // object holds.
        return "INSERT OR REPLACE INTO `creatives_cache` (`creative_id`,`campaign_id`,`advertiser_id`,`file_path`,`remote_url`,`format`,`duration_seconds`,`size_bytes`,`sha256`,`download_status`,`download_progress`,`downloaded_bytes`,`download_started_at`,`download_completed_at`,`download_retries`,`download_error`,`cached_at`,`last_accessed_at`,`access_count`,`protected_until`,`synced_at`,`affinity_score`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CreativeCache entity) {
        // Parameter numbers follow the column list of the INSERT above: 1 is creative_id and 22 is
        // affinity_score. Reordering either side without the other would store values in the wrong
        // columns.
        statement.bindString(1, entity.getCreativeId());
        statement.bindString(2, entity.getCampaignId());
        statement.bindString(3, entity.getAdvertiserId());
        statement.bindString(4, entity.getFilePath());
        statement.bindString(5, entity.getRemoteUrl());
        statement.bindString(6, entity.getFormat());
        // Only duration_seconds, download_started_at, download_completed_at, download_error and
        // protected_until get a null check, and they are stored as SQL NULL. The remaining String
        // getters are bound with bindString directly.
        if (entity.getDurationSeconds() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getDurationSeconds());
        }
        // size_bytes must be positive for updateDownloadProgress to compute a percentage. A row
        // stored with 0 keeps its download_progress unchanged when bytes arrive.
        statement.bindLong(8, entity.getSizeBytes());
        statement.bindString(9, entity.getSha256());
        statement.bindString(10, entity.getDownloadStatus());
        // download_progress is stored as an integer percentage. updateProgress compares it against
        // 100 to choose between 'completed' and 'downloading'.
        statement.bindLong(11, entity.getDownloadProgress());
        statement.bindLong(12, entity.getDownloadedBytes());
        if (entity.getDownloadStartedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getDownloadStartedAt());
        }
        if (entity.getDownloadCompletedAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getDownloadCompletedAt());
        }
        statement.bindLong(15, entity.getDownloadRetries());
        if (entity.getDownloadError() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getDownloadError());
        }
        statement.bindLong(17, entity.getCachedAt());
        statement.bindLong(18, entity.getLastAccessedAt());
        statement.bindLong(19, entity.getAccessCount());
        if (entity.getProtectedUntil() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getProtectedUntil());
        }
        statement.bindLong(21, entity.getSyncedAt());
        // The affinity score is written with bindDouble but read back in the query methods with
        // getFloat, so any precision beyond a float is dropped on the way back.
        statement.bindDouble(22, entity.getAffinityScore());
      }
    };
    this.__deletionAdapterOfCreativeCache = new EntityDeletionOrUpdateAdapter<CreativeCache>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on creative_id only. Deleting an object whose id has no row removes nothing and
        // raises no error.
        return "DELETE FROM `creatives_cache` WHERE `creative_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CreativeCache entity) {
        statement.bindString(1, entity.getCreativeId());
      }
    };
    this.__updateAdapterOfCreativeCache = new EntityDeletionOrUpdateAdapter<CreativeCache>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement, and the enclosing update call
        // then rolls back. An id with no row updates zero rows, and no insert happens.
        return "UPDATE OR ABORT `creatives_cache` SET `creative_id` = ?,`campaign_id` = ?,`advertiser_id` = ?,`file_path` = ?,`remote_url` = ?,`format` = ?,`duration_seconds` = ?,`size_bytes` = ?,`sha256` = ?,`download_status` = ?,`download_progress` = ?,`downloaded_bytes` = ?,`download_started_at` = ?,`download_completed_at` = ?,`download_retries` = ?,`download_error` = ?,`cached_at` = ?,`last_accessed_at` = ?,`access_count` = ?,`protected_until` = ?,`synced_at` = ?,`affinity_score` = ? WHERE `creative_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CreativeCache entity) {
        // Parameters 1 to 22 mirror the insert adapter's bind order, and the SET list repeats that
        // column order.
        statement.bindString(1, entity.getCreativeId());
        statement.bindString(2, entity.getCampaignId());
        statement.bindString(3, entity.getAdvertiserId());
        statement.bindString(4, entity.getFilePath());
        statement.bindString(5, entity.getRemoteUrl());
        statement.bindString(6, entity.getFormat());
        if (entity.getDurationSeconds() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getDurationSeconds());
        }
        statement.bindLong(8, entity.getSizeBytes());
        statement.bindString(9, entity.getSha256());
        statement.bindString(10, entity.getDownloadStatus());
        statement.bindLong(11, entity.getDownloadProgress());
        statement.bindLong(12, entity.getDownloadedBytes());
        if (entity.getDownloadStartedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getDownloadStartedAt());
        }
        if (entity.getDownloadCompletedAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getDownloadCompletedAt());
        }
        statement.bindLong(15, entity.getDownloadRetries());
        if (entity.getDownloadError() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getDownloadError());
        }
        statement.bindLong(17, entity.getCachedAt());
        statement.bindLong(18, entity.getLastAccessedAt());
        statement.bindLong(19, entity.getAccessCount());
        if (entity.getProtectedUntil() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getProtectedUntil());
        }
        statement.bindLong(21, entity.getSyncedAt());
        statement.bindDouble(22, entity.getAffinityScore());
        // Parameter 23 feeds the WHERE clause. Because SET writes the same creative_id back in
        // position 1, the row's id never changes through update.
        statement.bindString(23, entity.getCreativeId());
      }
    };
    this.__preparedStmtOfMarkAccessed = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The increment happens inside SQLite in the same statement that stamps the time.
        // Concurrent calls each add one without a read-modify-write in Java. For example,
        // access_count 4 becomes 5 and last_accessed_at takes the bound time.
        final String _query = "\n"
                + "        UPDATE creatives_cache\n"
                + "        SET last_accessed_at = ?,\n"
                + "            access_count = access_count + 1\n"
                + "        WHERE creative_id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfProtectUntil = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The timestamp bound here is compared in getEvictionCandidates: the row stays out of
        // eviction while protected_until is not below the current time passed there.
        // getDownloadQueue also uses it to order the queue.
        final String _query = "\n"
                + "        UPDATE creatives_cache\n"
                + "        SET protected_until = ?\n"
                + "        WHERE creative_id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfUnprotect = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Setting NULL makes the row evictable again under the IS NULL branch of
        // getEvictionCandidates. It also places the row in bucket 2 of getDownloadQueue.
        final String _query = "\n"
                + "        UPDATE creatives_cache\n"
                + "        SET protected_until = NULL\n"
                + "        WHERE creative_id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The status is derived from the progress argument alone, bound a second time as the CASE
        // operand. Progress 100 or more gives 'completed' and anything lower gives 'downloading',
        // whatever the row's status was before. For example, 99 gives 'downloading' and 100 gives
        // 'completed'.
        final String _query = "\n"
                + "        UPDATE creatives_cache\n"
                + "        SET downloaded_bytes = ?,\n"
                + "            download_progress = ?,\n"
                + "            download_status = CASE WHEN ? >= 100 THEN 'completed' ELSE 'downloading' END\n"
                + "        WHERE creative_id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // COALESCE keeps the stored downloaded_bytes when NULL is bound, while download_error is
        // overwritten unconditionally. Passing a null error therefore clears any earlier message.
        // For example, status 'pending', bytes null and error null keeps the byte count and wipes
        // the error.
        final String _query = "\n"
                + "        UPDATE creatives_cache\n"
                + "        SET download_status = ?,\n"
                + "            downloaded_bytes = COALESCE(?, downloaded_bytes),\n"
                + "            download_error = ?\n"
                + "        WHERE creative_id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Multiplying by 100.0 forces real division before CAST truncates to an integer, and MIN
        // caps overshoot at 100. With size_bytes 1,000, 333 bytes gives 33 and 1,050 bytes gives
        // 100. When size_bytes is 0 or negative, the old progress is kept, which also avoids
        // dividing by zero. download_status is not touched here.
        final String _query = "\n"
                + "        UPDATE creatives_cache\n"
                + "        SET downloaded_bytes = ?,\n"
                + "            download_progress = CASE\n"
                + "                WHEN size_bytes > 0 THEN MIN(100, CAST((? * 100.0 / size_bytes) AS INT))\n"
                + "                ELSE download_progress\n"
                + "            END\n"
                + "        WHERE creative_id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfMarkFailed = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Each call adds exactly one retry. getDownloadQueue only returns rows with
        // download_retries below 5, so a creative starting at 0 drops out of the queue after its
        // fifth failure.
        final String _query = "\n"
                + "        UPDATE creatives_cache\n"
                + "        SET download_status = 'failed',\n"
                + "            download_error = ?,\n"
                + "            download_retries = download_retries + 1\n"
                + "        WHERE creative_id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfMarkVerified = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only the status. Progress, byte counts and error text stay as they were, and a
        // verified row becomes visible to getVerifiedCreatives, getEvictionCandidates and
        // getTotalCacheSize.
        final String _query = "\n"
                + "        UPDATE creatives_cache\n"
                + "        SET download_status = 'verified'\n"
                + "        WHERE creative_id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes table rows only. Any files named in file_path are left alone by this statement.
        final String _query = "DELETE FROM creatives_cache";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final CreativeCache creative, final Continuation<? super Unit> $completion) {
    // The second argument asks CoroutinesRoom to run the callable on the transaction executor.
    // Writes issued through this DAO are therefore serialised there rather than on the caller's
    // thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful runs only after the insert returns. If it throws,
        // endTransaction in the finally block rolls back and the exception reaches the suspended
        // caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCreativeCache.insert(creative);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<CreativeCache> creatives,
      final Continuation<? super Unit> $completion) {
    // The whole list is written in one transaction, so a failure on any element rolls back the
    // ones already inserted. An empty list commits an empty transaction and changes nothing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter reuses its one compiled statement, rebinding it per element in list order.
          // When two elements share an id, the later one wins under OR REPLACE.
          __insertionAdapterOfCreativeCache.insert(creatives);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final CreativeCache creative, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's creative_id and executes the DELETE. Its affected-row count
          // is discarded, so callers cannot tell whether a row existed.
          __deletionAdapterOfCreativeCache.handle(creative);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final CreativeCache creative, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with delete, the affected-row count is discarded, so updating a creative that was
          // never inserted silently does nothing.
          __updateAdapterOfCreativeCache.handle(creative);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object markAccessed(final String creativeId, final long accessedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquiring returns the shared compiled statement when it is free. Parameters must then be
        // bound fresh, because earlier calls left their own values on it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAccessed.acquire();
        int _argIndex = 1;
        // Parameter 1 is the SET timestamp and parameter 2 the WHERE id, matching the order of
        // placeholders in the UPDATE text.
        _stmt.bindLong(_argIndex, accessedAt);
        _argIndex = 2;
        _stmt.bindString(_argIndex, creativeId);
        // The outer finally returns the statement to its SharedSQLiteStatement whether the update
        // commits, rolls back or throws. Other callers can then reuse the cached statement.
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete reports how many rows changed, but the value is dropped. An
            // unknown creativeId is a silent no-op.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkAccessed.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object protectUntil(final String creativeId, final long until,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfProtectUntil.acquire();
        int _argIndex = 1;
        // until is bound as a plain long with no check against the current time. A value in the
        // past leaves the row immediately evictable under getEvictionCandidates' comparison.
        _stmt.bindLong(_argIndex, until);
        _argIndex = 2;
        _stmt.bindString(_argIndex, creativeId);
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
          __preparedStmtOfProtectUntil.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object unprotect(final String creativeId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The only parameter is the id, because the new value NULL is written literally in the
        // statement text.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUnprotect.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, creativeId);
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
          __preparedStmtOfUnprotect.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateProgress(final String creativeId, final long bytes, final int progress,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
        int _argIndex = 1;
        // progress is bound twice, once to store it and once as the CASE operand. If the same
        // value did not reach both placeholders, the stored percentage and the derived status
        // could disagree.
        _stmt.bindLong(_argIndex, bytes);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 4;
        _stmt.bindString(_argIndex, creativeId);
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
          __preparedStmtOfUpdateProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateDownloadStatus(final String creativeId, final String status,
      final Long downloadedBytes, final String error, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadStatus.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, status);
        _argIndex = 2;
        // A null downloadedBytes binds SQL NULL, which COALESCE turns back into the existing
        // column value, so the byte count is left as it was.
        if (downloadedBytes == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, downloadedBytes);
        }
        _argIndex = 3;
        // Unlike the byte count, a null error is stored as NULL and replaces any previous error
        // text.
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 4;
        _stmt.bindString(_argIndex, creativeId);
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
          __preparedStmtOfUpdateDownloadStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateDownloadProgress(final String creativeId, final long downloadedBytes,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadProgress.acquire();
        int _argIndex = 1;
        // downloadedBytes fills both the stored column and the numerator of the percentage
        // expression. Parameter 3 is the WHERE id.
        _stmt.bindLong(_argIndex, downloadedBytes);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, downloadedBytes);
        _argIndex = 3;
        _stmt.bindString(_argIndex, creativeId);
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
          __preparedStmtOfUpdateDownloadProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markFailed(final String creativeId, final String error,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkFailed.acquire();
        int _argIndex = 1;
        // error is bound with bindString, with no null branch as updateDownloadStatus has.
        _stmt.bindString(_argIndex, error);
        _argIndex = 2;
        _stmt.bindString(_argIndex, creativeId);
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
          __preparedStmtOfMarkFailed.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markVerified(final String creativeId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkVerified.acquire();
        int _argIndex = 1;
        // Only the id is bound, because the target status 'verified' is part of the statement
        // text.
        _stmt.bindString(_argIndex, creativeId);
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
          __preparedStmtOfMarkVerified.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // No parameters are bound, so the acquired statement runs exactly as compiled.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final String creativeId,
      final Continuation<? super CreativeCache> $completion) {
    // A lookup by id, expected to return at most one row. SELECT * leaves column order up to the
    // table, which is why columns are found by name below.
    final String _sql = "SELECT * FROM creatives_cache WHERE creative_id = ?";
    // The query object comes from Room's pool sized for one argument. It is bound here on the
    // calling thread and must be released after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, creativeId);
    // The signal is tied to the coroutine, so cancelling the caller cancels the running SQLite
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened around this single SELECT, so the read runs outside any
    // transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CreativeCache>() {
      @Override
      @Nullable
      public CreativeCache call() throws Exception {
        // The final null passes no extra cancellation signal to the query itself. The outer
        // CoroutinesRoom.execute call handles cancellation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each index is resolved by column name and throws if the column is missing. A schema
          // that drops or renames a column fails loudly here instead of reading the wrong data.
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_url");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_seconds");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "size_bytes");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
          final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_bytes");
          final int _cursorIndexOfDownloadStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_started_at");
          final int _cursorIndexOfDownloadCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_completed_at");
          final int _cursorIndexOfDownloadRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "download_retries");
          final int _cursorIndexOfDownloadError = CursorUtil.getColumnIndexOrThrow(_cursor, "download_error");
          final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
          final int _cursorIndexOfLastAccessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_accessed_at");
          final int _cursorIndexOfAccessCount = CursorUtil.getColumnIndexOrThrow(_cursor, "access_count");
          final int _cursorIndexOfProtectedUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "protected_until");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfAffinityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "affinity_score");
          final CreativeCache _result;
          // Only the first row is read. When the id has no row, moveToFirst fails and the method
          // resolves to null.
          if (_cursor.moveToFirst()) {
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final String _tmpRemoteUrl;
            _tmpRemoteUrl = _cursor.getString(_cursorIndexOfRemoteUrl);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            final Integer _tmpDurationSeconds;
            // Nullable columns are checked with isNull before reading, so a NULL comes back as a
            // Java null rather than 0. Non-null columns are read without this check.
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            }
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpSha256;
            _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            final String _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
            final int _tmpDownloadProgress;
            _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
            final Long _tmpDownloadStartedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadStartedAt)) {
              _tmpDownloadStartedAt = null;
            } else {
              _tmpDownloadStartedAt = _cursor.getLong(_cursorIndexOfDownloadStartedAt);
            }
            final Long _tmpDownloadCompletedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadCompletedAt)) {
              _tmpDownloadCompletedAt = null;
            } else {
              _tmpDownloadCompletedAt = _cursor.getLong(_cursorIndexOfDownloadCompletedAt);
            }
            final int _tmpDownloadRetries;
            _tmpDownloadRetries = _cursor.getInt(_cursorIndexOfDownloadRetries);
            final String _tmpDownloadError;
            if (_cursor.isNull(_cursorIndexOfDownloadError)) {
              _tmpDownloadError = null;
            } else {
              _tmpDownloadError = _cursor.getString(_cursorIndexOfDownloadError);
            }
            final long _tmpCachedAt;
            _tmpCachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
            final long _tmpLastAccessedAt;
            _tmpLastAccessedAt = _cursor.getLong(_cursorIndexOfLastAccessedAt);
            final int _tmpAccessCount;
            _tmpAccessCount = _cursor.getInt(_cursorIndexOfAccessCount);
            final Long _tmpProtectedUntil;
            if (_cursor.isNull(_cursorIndexOfProtectedUntil)) {
              _tmpProtectedUntil = null;
            } else {
              _tmpProtectedUntil = _cursor.getLong(_cursorIndexOfProtectedUntil);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final float _tmpAffinityScore;
            _tmpAffinityScore = _cursor.getFloat(_cursorIndexOfAffinityScore);
            // The constructor arguments follow the same 22-column order as the table, from
            // creative_id to affinity_score.
            _result = new CreativeCache(_tmpCreativeId,_tmpCampaignId,_tmpAdvertiserId,_tmpFilePath,_tmpRemoteUrl,_tmpFormat,_tmpDurationSeconds,_tmpSizeBytes,_tmpSha256,_tmpDownloadStatus,_tmpDownloadProgress,_tmpDownloadedBytes,_tmpDownloadStartedAt,_tmpDownloadCompletedAt,_tmpDownloadRetries,_tmpDownloadError,_tmpCachedAt,_tmpLastAccessedAt,_tmpAccessCount,_tmpProtectedUntil,_tmpSyncedAt,_tmpAffinityScore);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released back to the pool, on every path
          // including exceptions.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<CreativeCache>> $completion) {
    // The column list is spelled out in a fixed order, which is what lets the loop below read by
    // position instead of looking up names.
    final String _sql = "SELECT `creatives_cache`.`creative_id` AS `creative_id`, `creatives_cache`.`campaign_id` AS `campaign_id`, `creatives_cache`.`advertiser_id` AS `advertiser_id`, `creatives_cache`.`file_path` AS `file_path`, `creatives_cache`.`remote_url` AS `remote_url`, `creatives_cache`.`format` AS `format`, `creatives_cache`.`duration_seconds` AS `duration_seconds`, `creatives_cache`.`size_bytes` AS `size_bytes`, `creatives_cache`.`sha256` AS `sha256`, `creatives_cache`.`download_status` AS `download_status`, `creatives_cache`.`download_progress` AS `download_progress`, `creatives_cache`.`downloaded_bytes` AS `downloaded_bytes`, `creatives_cache`.`download_started_at` AS `download_started_at`, `creatives_cache`.`download_completed_at` AS `download_completed_at`, `creatives_cache`.`download_retries` AS `download_retries`, `creatives_cache`.`download_error` AS `download_error`, `creatives_cache`.`cached_at` AS `cached_at`, `creatives_cache`.`last_accessed_at` AS `last_accessed_at`, `creatives_cache`.`access_count` AS `access_count`, `creatives_cache`.`protected_until` AS `protected_until`, `creatives_cache`.`synced_at` AS `synced_at`, `creatives_cache`.`affinity_score` AS `affinity_score` FROM creatives_cache";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CreativeCache>>() {
      @Override
      @NonNull
      public List<CreativeCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is presized from the cursor's row count. An empty table yields an empty list,
          // never null.
          final List<CreativeCache> _result = new ArrayList<CreativeCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CreativeCache _item;
            final String _tmpCreativeId;
            // Positions 0 to 21 follow the SELECT list above, so 0 is creative_id and 21 is
            // affinity_score. Reordering that list without these reads would misassign fields.
            _tmpCreativeId = _cursor.getString(0);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(1);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(2);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(3);
            final String _tmpRemoteUrl;
            _tmpRemoteUrl = _cursor.getString(4);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(5);
            final Integer _tmpDurationSeconds;
            // Positions 6, 12, 13, 15 and 19 are the nullable columns and are tested with isNull
            // before reading.
            if (_cursor.isNull(6)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getInt(6);
            }
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(7);
            final String _tmpSha256;
            _tmpSha256 = _cursor.getString(8);
            final String _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getString(9);
            final int _tmpDownloadProgress;
            _tmpDownloadProgress = _cursor.getInt(10);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(11);
            final Long _tmpDownloadStartedAt;
            if (_cursor.isNull(12)) {
              _tmpDownloadStartedAt = null;
            } else {
              _tmpDownloadStartedAt = _cursor.getLong(12);
            }
            final Long _tmpDownloadCompletedAt;
            if (_cursor.isNull(13)) {
              _tmpDownloadCompletedAt = null;
            } else {
              _tmpDownloadCompletedAt = _cursor.getLong(13);
            }
            final int _tmpDownloadRetries;
            _tmpDownloadRetries = _cursor.getInt(14);
            final String _tmpDownloadError;
            if (_cursor.isNull(15)) {
              _tmpDownloadError = null;
            } else {
              _tmpDownloadError = _cursor.getString(15);
            }
            final long _tmpCachedAt;
            _tmpCachedAt = _cursor.getLong(16);
            final long _tmpLastAccessedAt;
            _tmpLastAccessedAt = _cursor.getLong(17);
            final int _tmpAccessCount;
            _tmpAccessCount = _cursor.getInt(18);
            final Long _tmpProtectedUntil;
            if (_cursor.isNull(19)) {
              _tmpProtectedUntil = null;
            } else {
              _tmpProtectedUntil = _cursor.getLong(19);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(20);
            final float _tmpAffinityScore;
            _tmpAffinityScore = _cursor.getFloat(21);
            _item = new CreativeCache(_tmpCreativeId,_tmpCampaignId,_tmpAdvertiserId,_tmpFilePath,_tmpRemoteUrl,_tmpFormat,_tmpDurationSeconds,_tmpSizeBytes,_tmpSha256,_tmpDownloadStatus,_tmpDownloadProgress,_tmpDownloadedBytes,_tmpDownloadStartedAt,_tmpDownloadCompletedAt,_tmpDownloadRetries,_tmpDownloadError,_tmpCachedAt,_tmpLastAccessedAt,_tmpAccessCount,_tmpProtectedUntil,_tmpSyncedAt,_tmpAffinityScore);
            _result.add(_item);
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
  public Object getCreativesByStatus(final String status,
      final Continuation<? super List<CreativeCache>> $completion) {
    // Oldest cached_at first, so the rows cached longest ago lead the list. Rows with equal
    // cached_at come out in whatever order SQLite yields.
    final String _sql = "\n"
            + "        SELECT * FROM creatives_cache\n"
            + "        WHERE download_status = ?\n"
            + "        ORDER BY cached_at ASC\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status is matched exactly as a string, so a value with different letter case matches
    // nothing.
    _statement.bindString(_argIndex, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CreativeCache>>() {
      @Override
      @NonNull
      public List<CreativeCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_url");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_seconds");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "size_bytes");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
          final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_bytes");
          final int _cursorIndexOfDownloadStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_started_at");
          final int _cursorIndexOfDownloadCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_completed_at");
          final int _cursorIndexOfDownloadRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "download_retries");
          final int _cursorIndexOfDownloadError = CursorUtil.getColumnIndexOrThrow(_cursor, "download_error");
          final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
          final int _cursorIndexOfLastAccessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_accessed_at");
          final int _cursorIndexOfAccessCount = CursorUtil.getColumnIndexOrThrow(_cursor, "access_count");
          final int _cursorIndexOfProtectedUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "protected_until");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfAffinityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "affinity_score");
          // With no matching rows the loop never runs and an empty list is returned.
          final List<CreativeCache> _result = new ArrayList<CreativeCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CreativeCache _item;
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final String _tmpRemoteUrl;
            _tmpRemoteUrl = _cursor.getString(_cursorIndexOfRemoteUrl);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            final Integer _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            }
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpSha256;
            _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            final String _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
            final int _tmpDownloadProgress;
            _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
            final Long _tmpDownloadStartedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadStartedAt)) {
              _tmpDownloadStartedAt = null;
            } else {
              _tmpDownloadStartedAt = _cursor.getLong(_cursorIndexOfDownloadStartedAt);
            }
            final Long _tmpDownloadCompletedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadCompletedAt)) {
              _tmpDownloadCompletedAt = null;
            } else {
              _tmpDownloadCompletedAt = _cursor.getLong(_cursorIndexOfDownloadCompletedAt);
            }
            final int _tmpDownloadRetries;
            _tmpDownloadRetries = _cursor.getInt(_cursorIndexOfDownloadRetries);
            final String _tmpDownloadError;
            if (_cursor.isNull(_cursorIndexOfDownloadError)) {
              _tmpDownloadError = null;
            } else {
              _tmpDownloadError = _cursor.getString(_cursorIndexOfDownloadError);
            }
            final long _tmpCachedAt;
            _tmpCachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
            final long _tmpLastAccessedAt;
            _tmpLastAccessedAt = _cursor.getLong(_cursorIndexOfLastAccessedAt);
            final int _tmpAccessCount;
            _tmpAccessCount = _cursor.getInt(_cursorIndexOfAccessCount);
            final Long _tmpProtectedUntil;
            if (_cursor.isNull(_cursorIndexOfProtectedUntil)) {
              _tmpProtectedUntil = null;
            } else {
              _tmpProtectedUntil = _cursor.getLong(_cursorIndexOfProtectedUntil);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final float _tmpAffinityScore;
            _tmpAffinityScore = _cursor.getFloat(_cursorIndexOfAffinityScore);
            _item = new CreativeCache(_tmpCreativeId,_tmpCampaignId,_tmpAdvertiserId,_tmpFilePath,_tmpRemoteUrl,_tmpFormat,_tmpDurationSeconds,_tmpSizeBytes,_tmpSha256,_tmpDownloadStatus,_tmpDownloadProgress,_tmpDownloadedBytes,_tmpDownloadStartedAt,_tmpDownloadCompletedAt,_tmpDownloadRetries,_tmpDownloadError,_tmpCachedAt,_tmpLastAccessedAt,_tmpAccessCount,_tmpProtectedUntil,_tmpSyncedAt,_tmpAffinityScore);
            _result.add(_item);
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
  public Object getVerifiedCreatives(final Continuation<? super List<CreativeCache>> $completion) {
    // Filters on the literal 'verified' and orders most recently accessed first, the reverse of
    // the eviction order.
    final String _sql = "\n"
            + "        SELECT `creatives_cache`.`creative_id` AS `creative_id`, `creatives_cache`.`campaign_id` AS `campaign_id`, `creatives_cache`.`advertiser_id` AS `advertiser_id`, `creatives_cache`.`file_path` AS `file_path`, `creatives_cache`.`remote_url` AS `remote_url`, `creatives_cache`.`format` AS `format`, `creatives_cache`.`duration_seconds` AS `duration_seconds`, `creatives_cache`.`size_bytes` AS `size_bytes`, `creatives_cache`.`sha256` AS `sha256`, `creatives_cache`.`download_status` AS `download_status`, `creatives_cache`.`download_progress` AS `download_progress`, `creatives_cache`.`downloaded_bytes` AS `downloaded_bytes`, `creatives_cache`.`download_started_at` AS `download_started_at`, `creatives_cache`.`download_completed_at` AS `download_completed_at`, `creatives_cache`.`download_retries` AS `download_retries`, `creatives_cache`.`download_error` AS `download_error`, `creatives_cache`.`cached_at` AS `cached_at`, `creatives_cache`.`last_accessed_at` AS `last_accessed_at`, `creatives_cache`.`access_count` AS `access_count`, `creatives_cache`.`protected_until` AS `protected_until`, `creatives_cache`.`synced_at` AS `synced_at`, `creatives_cache`.`affinity_score` AS `affinity_score` FROM creatives_cache\n"
            + "        WHERE download_status = 'verified'\n"
            + "        ORDER BY last_accessed_at DESC\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CreativeCache>>() {
      @Override
      @NonNull
      public List<CreativeCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CreativeCache> _result = new ArrayList<CreativeCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CreativeCache _item;
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(0);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(1);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(2);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(3);
            final String _tmpRemoteUrl;
            _tmpRemoteUrl = _cursor.getString(4);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(5);
            final Integer _tmpDurationSeconds;
            if (_cursor.isNull(6)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getInt(6);
            }
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(7);
            final String _tmpSha256;
            _tmpSha256 = _cursor.getString(8);
            final String _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getString(9);
            final int _tmpDownloadProgress;
            _tmpDownloadProgress = _cursor.getInt(10);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(11);
            final Long _tmpDownloadStartedAt;
            if (_cursor.isNull(12)) {
              _tmpDownloadStartedAt = null;
            } else {
              _tmpDownloadStartedAt = _cursor.getLong(12);
            }
            final Long _tmpDownloadCompletedAt;
            if (_cursor.isNull(13)) {
              _tmpDownloadCompletedAt = null;
            } else {
              _tmpDownloadCompletedAt = _cursor.getLong(13);
            }
            final int _tmpDownloadRetries;
            _tmpDownloadRetries = _cursor.getInt(14);
            final String _tmpDownloadError;
            if (_cursor.isNull(15)) {
              _tmpDownloadError = null;
            } else {
              _tmpDownloadError = _cursor.getString(15);
            }
            final long _tmpCachedAt;
            _tmpCachedAt = _cursor.getLong(16);
            final long _tmpLastAccessedAt;
            _tmpLastAccessedAt = _cursor.getLong(17);
            final int _tmpAccessCount;
            _tmpAccessCount = _cursor.getInt(18);
            final Long _tmpProtectedUntil;
            if (_cursor.isNull(19)) {
              _tmpProtectedUntil = null;
            } else {
              _tmpProtectedUntil = _cursor.getLong(19);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(20);
            final float _tmpAffinityScore;
            _tmpAffinityScore = _cursor.getFloat(21);
            _item = new CreativeCache(_tmpCreativeId,_tmpCampaignId,_tmpAdvertiserId,_tmpFilePath,_tmpRemoteUrl,_tmpFormat,_tmpDurationSeconds,_tmpSizeBytes,_tmpSha256,_tmpDownloadStatus,_tmpDownloadProgress,_tmpDownloadedBytes,_tmpDownloadStartedAt,_tmpDownloadCompletedAt,_tmpDownloadRetries,_tmpDownloadError,_tmpCachedAt,_tmpLastAccessedAt,_tmpAccessCount,_tmpProtectedUntil,_tmpSyncedAt,_tmpAffinityScore);
            _result.add(_item);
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
  public Object getEvictionCandidates(final long currentTime,
      final Continuation<? super List<CreativeCache>> $completion) {
    // A row is a candidate only if it is verified and its protection is absent or already past.
    // The least recently accessed come first, with ties broken by fewer accesses. For example, at
    // currentTime 500, a row protected until 600 is skipped, and rows protected until 400 or NULL
    // are listed.
    final String _sql = "\n"
            + "        SELECT * FROM creatives_cache\n"
            + "        WHERE (protected_until IS NULL OR protected_until < ?)\n"
            + "          AND download_status = 'verified'\n"
            + "        ORDER BY last_accessed_at ASC, access_count ASC\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // currentTime must share the clock and unit that protectUntil's argument was written in, or
    // the comparison is meaningless.
    _statement.bindLong(_argIndex, currentTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CreativeCache>>() {
      @Override
      @NonNull
      public List<CreativeCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_url");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_seconds");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "size_bytes");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
          final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_bytes");
          final int _cursorIndexOfDownloadStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_started_at");
          final int _cursorIndexOfDownloadCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_completed_at");
          final int _cursorIndexOfDownloadRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "download_retries");
          final int _cursorIndexOfDownloadError = CursorUtil.getColumnIndexOrThrow(_cursor, "download_error");
          final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
          final int _cursorIndexOfLastAccessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_accessed_at");
          final int _cursorIndexOfAccessCount = CursorUtil.getColumnIndexOrThrow(_cursor, "access_count");
          final int _cursorIndexOfProtectedUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "protected_until");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfAffinityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "affinity_score");
          final List<CreativeCache> _result = new ArrayList<CreativeCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CreativeCache _item;
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final String _tmpRemoteUrl;
            _tmpRemoteUrl = _cursor.getString(_cursorIndexOfRemoteUrl);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            final Integer _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            }
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpSha256;
            _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            final String _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
            final int _tmpDownloadProgress;
            _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
            final Long _tmpDownloadStartedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadStartedAt)) {
              _tmpDownloadStartedAt = null;
            } else {
              _tmpDownloadStartedAt = _cursor.getLong(_cursorIndexOfDownloadStartedAt);
            }
            final Long _tmpDownloadCompletedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadCompletedAt)) {
              _tmpDownloadCompletedAt = null;
            } else {
              _tmpDownloadCompletedAt = _cursor.getLong(_cursorIndexOfDownloadCompletedAt);
            }
            final int _tmpDownloadRetries;
            _tmpDownloadRetries = _cursor.getInt(_cursorIndexOfDownloadRetries);
            final String _tmpDownloadError;
            if (_cursor.isNull(_cursorIndexOfDownloadError)) {
              _tmpDownloadError = null;
            } else {
              _tmpDownloadError = _cursor.getString(_cursorIndexOfDownloadError);
            }
            final long _tmpCachedAt;
            _tmpCachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
            final long _tmpLastAccessedAt;
            _tmpLastAccessedAt = _cursor.getLong(_cursorIndexOfLastAccessedAt);
            final int _tmpAccessCount;
            _tmpAccessCount = _cursor.getInt(_cursorIndexOfAccessCount);
            final Long _tmpProtectedUntil;
            if (_cursor.isNull(_cursorIndexOfProtectedUntil)) {
              _tmpProtectedUntil = null;
            } else {
              _tmpProtectedUntil = _cursor.getLong(_cursorIndexOfProtectedUntil);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final float _tmpAffinityScore;
            _tmpAffinityScore = _cursor.getFloat(_cursorIndexOfAffinityScore);
            _item = new CreativeCache(_tmpCreativeId,_tmpCampaignId,_tmpAdvertiserId,_tmpFilePath,_tmpRemoteUrl,_tmpFormat,_tmpDurationSeconds,_tmpSizeBytes,_tmpSha256,_tmpDownloadStatus,_tmpDownloadProgress,_tmpDownloadedBytes,_tmpDownloadStartedAt,_tmpDownloadCompletedAt,_tmpDownloadRetries,_tmpDownloadError,_tmpCachedAt,_tmpLastAccessedAt,_tmpAccessCount,_tmpProtectedUntil,_tmpSyncedAt,_tmpAffinityScore);
            _result.add(_item);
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
  public Object getDownloadQueue(final long urgentThreshold, final long next24h,
      final Continuation<? super List<CreativeCache>> $completion) {
    // Only pending or failed rows with fewer than five retries are returned. A creative leaves the
    // queue on the markFailed call that brings download_retries to 5. Each row's bucket comes from
    // the first WHEN that holds: protected_until up to urgentThreshold gives 0, otherwise up to
    // next24h gives 1, and anything else gives 2. A NULL protected_until never satisfies a
    // comparison, so it always lands in bucket 2. Within a bucket the earliest protected_until
    // comes first, and SQLite sorts NULLs ahead of every value in ascending order.
    final String _sql = "\n"
            + "        SELECT * FROM creatives_cache\n"
            + "        WHERE download_status IN ('pending', 'failed')\n"
            + "          AND download_retries < 5\n"
            + "        ORDER BY\n"
            + "          CASE\n"
            + "            WHEN protected_until <= ? THEN 0  -- Urgent (playing soon)\n"
            + "            WHEN protected_until <= ? THEN 1          -- 24h horizon\n"
            + "            ELSE 2                                          -- 24-72h horizon\n"
            + "          END ASC,\n"
            + "          protected_until ASC\n"
            + "        ";
    // Two arguments, bound in the order their WHEN clauses appear. Swapping them would reverse the
    // urgent and 24-hour tests.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // With urgentThreshold 1,000 and next24h 5,000, a protected_until of 800 gives bucket 0, 3,000
    // gives bucket 1 and 9,000 gives bucket 2. If urgentThreshold is not below next24h, bucket 1
    // stays empty.
    _statement.bindLong(_argIndex, urgentThreshold);
    _argIndex = 2;
    _statement.bindLong(_argIndex, next24h);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CreativeCache>>() {
      @Override
      @NonNull
      public List<CreativeCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_url");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_seconds");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "size_bytes");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
          final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_bytes");
          final int _cursorIndexOfDownloadStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_started_at");
          final int _cursorIndexOfDownloadCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_completed_at");
          final int _cursorIndexOfDownloadRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "download_retries");
          final int _cursorIndexOfDownloadError = CursorUtil.getColumnIndexOrThrow(_cursor, "download_error");
          final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
          final int _cursorIndexOfLastAccessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_accessed_at");
          final int _cursorIndexOfAccessCount = CursorUtil.getColumnIndexOrThrow(_cursor, "access_count");
          final int _cursorIndexOfProtectedUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "protected_until");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfAffinityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "affinity_score");
          // Rows already marked failed five times are absent, so an empty list can mean either
          // nothing queued or everything exhausted its retries.
          final List<CreativeCache> _result = new ArrayList<CreativeCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CreativeCache _item;
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final String _tmpRemoteUrl;
            _tmpRemoteUrl = _cursor.getString(_cursorIndexOfRemoteUrl);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            final Integer _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            }
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpSha256;
            _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            final String _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
            final int _tmpDownloadProgress;
            _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
            final Long _tmpDownloadStartedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadStartedAt)) {
              _tmpDownloadStartedAt = null;
            } else {
              _tmpDownloadStartedAt = _cursor.getLong(_cursorIndexOfDownloadStartedAt);
            }
            final Long _tmpDownloadCompletedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadCompletedAt)) {
              _tmpDownloadCompletedAt = null;
            } else {
              _tmpDownloadCompletedAt = _cursor.getLong(_cursorIndexOfDownloadCompletedAt);
            }
            final int _tmpDownloadRetries;
            _tmpDownloadRetries = _cursor.getInt(_cursorIndexOfDownloadRetries);
            final String _tmpDownloadError;
            if (_cursor.isNull(_cursorIndexOfDownloadError)) {
              _tmpDownloadError = null;
            } else {
              _tmpDownloadError = _cursor.getString(_cursorIndexOfDownloadError);
            }
            final long _tmpCachedAt;
            _tmpCachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
            final long _tmpLastAccessedAt;
            _tmpLastAccessedAt = _cursor.getLong(_cursorIndexOfLastAccessedAt);
            final int _tmpAccessCount;
            _tmpAccessCount = _cursor.getInt(_cursorIndexOfAccessCount);
            final Long _tmpProtectedUntil;
            if (_cursor.isNull(_cursorIndexOfProtectedUntil)) {
              _tmpProtectedUntil = null;
            } else {
              _tmpProtectedUntil = _cursor.getLong(_cursorIndexOfProtectedUntil);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final float _tmpAffinityScore;
            _tmpAffinityScore = _cursor.getFloat(_cursorIndexOfAffinityScore);
            _item = new CreativeCache(_tmpCreativeId,_tmpCampaignId,_tmpAdvertiserId,_tmpFilePath,_tmpRemoteUrl,_tmpFormat,_tmpDurationSeconds,_tmpSizeBytes,_tmpSha256,_tmpDownloadStatus,_tmpDownloadProgress,_tmpDownloadedBytes,_tmpDownloadStartedAt,_tmpDownloadCompletedAt,_tmpDownloadRetries,_tmpDownloadError,_tmpCachedAt,_tmpLastAccessedAt,_tmpAccessCount,_tmpProtectedUntil,_tmpSyncedAt,_tmpAffinityScore);
            _result.add(_item);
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
  public Object getByCampaign(final String campaignId,
      final Continuation<? super List<CreativeCache>> $completion) {
    // Returns every row for the campaign in no declared order, whatever their download status.
    final String _sql = "SELECT * FROM creatives_cache WHERE campaign_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, campaignId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CreativeCache>>() {
      @Override
      @NonNull
      public List<CreativeCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_url");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_seconds");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "size_bytes");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
          final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_bytes");
          final int _cursorIndexOfDownloadStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_started_at");
          final int _cursorIndexOfDownloadCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_completed_at");
          final int _cursorIndexOfDownloadRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "download_retries");
          final int _cursorIndexOfDownloadError = CursorUtil.getColumnIndexOrThrow(_cursor, "download_error");
          final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
          final int _cursorIndexOfLastAccessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_accessed_at");
          final int _cursorIndexOfAccessCount = CursorUtil.getColumnIndexOrThrow(_cursor, "access_count");
          final int _cursorIndexOfProtectedUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "protected_until");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfAffinityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "affinity_score");
          final List<CreativeCache> _result = new ArrayList<CreativeCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CreativeCache _item;
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final String _tmpRemoteUrl;
            _tmpRemoteUrl = _cursor.getString(_cursorIndexOfRemoteUrl);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            final Integer _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            }
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpSha256;
            _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            final String _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
            final int _tmpDownloadProgress;
            _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
            final Long _tmpDownloadStartedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadStartedAt)) {
              _tmpDownloadStartedAt = null;
            } else {
              _tmpDownloadStartedAt = _cursor.getLong(_cursorIndexOfDownloadStartedAt);
            }
            final Long _tmpDownloadCompletedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadCompletedAt)) {
              _tmpDownloadCompletedAt = null;
            } else {
              _tmpDownloadCompletedAt = _cursor.getLong(_cursorIndexOfDownloadCompletedAt);
            }
            final int _tmpDownloadRetries;
            _tmpDownloadRetries = _cursor.getInt(_cursorIndexOfDownloadRetries);
            final String _tmpDownloadError;
            if (_cursor.isNull(_cursorIndexOfDownloadError)) {
              _tmpDownloadError = null;
            } else {
              _tmpDownloadError = _cursor.getString(_cursorIndexOfDownloadError);
            }
            final long _tmpCachedAt;
            _tmpCachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
            final long _tmpLastAccessedAt;
            _tmpLastAccessedAt = _cursor.getLong(_cursorIndexOfLastAccessedAt);
            final int _tmpAccessCount;
            _tmpAccessCount = _cursor.getInt(_cursorIndexOfAccessCount);
            final Long _tmpProtectedUntil;
            if (_cursor.isNull(_cursorIndexOfProtectedUntil)) {
              _tmpProtectedUntil = null;
            } else {
              _tmpProtectedUntil = _cursor.getLong(_cursorIndexOfProtectedUntil);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final float _tmpAffinityScore;
            _tmpAffinityScore = _cursor.getFloat(_cursorIndexOfAffinityScore);
            _item = new CreativeCache(_tmpCreativeId,_tmpCampaignId,_tmpAdvertiserId,_tmpFilePath,_tmpRemoteUrl,_tmpFormat,_tmpDurationSeconds,_tmpSizeBytes,_tmpSha256,_tmpDownloadStatus,_tmpDownloadProgress,_tmpDownloadedBytes,_tmpDownloadStartedAt,_tmpDownloadCompletedAt,_tmpDownloadRetries,_tmpDownloadError,_tmpCachedAt,_tmpLastAccessedAt,_tmpAccessCount,_tmpProtectedUntil,_tmpSyncedAt,_tmpAffinityScore);
            _result.add(_item);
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
  public Flow<CreativeCache> observeCreative(final String creativeId) {
    // Same single-row lookup as getById, but its result is emitted as a stream.
    final String _sql = "SELECT * FROM creatives_cache WHERE creative_id = ?";
    // The query is bound once here and reused for every re-run of the flow. That is why it is not
    // released after each read, unlike the one-shot methods.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, creativeId);
    // Room re-runs the callable whenever creatives_cache is invalidated by any write, not only
    // writes to this creative. Collectors should expect repeated emissions of equal values.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"creatives_cache"}, new Callable<CreativeCache>() {
      @Override
      @Nullable
      public CreativeCache call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_url");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_seconds");
          final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "size_bytes");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
          final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_bytes");
          final int _cursorIndexOfDownloadStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_started_at");
          final int _cursorIndexOfDownloadCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "download_completed_at");
          final int _cursorIndexOfDownloadRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "download_retries");
          final int _cursorIndexOfDownloadError = CursorUtil.getColumnIndexOrThrow(_cursor, "download_error");
          final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
          final int _cursorIndexOfLastAccessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_accessed_at");
          final int _cursorIndexOfAccessCount = CursorUtil.getColumnIndexOrThrow(_cursor, "access_count");
          final int _cursorIndexOfProtectedUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "protected_until");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfAffinityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "affinity_score");
          final CreativeCache _result;
          // When the row is absent or has been deleted, the flow emits null instead of ending.
          if (_cursor.moveToFirst()) {
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final String _tmpRemoteUrl;
            _tmpRemoteUrl = _cursor.getString(_cursorIndexOfRemoteUrl);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            final Integer _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            }
            final long _tmpSizeBytes;
            _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
            final String _tmpSha256;
            _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            final String _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
            final int _tmpDownloadProgress;
            _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
            final Long _tmpDownloadStartedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadStartedAt)) {
              _tmpDownloadStartedAt = null;
            } else {
              _tmpDownloadStartedAt = _cursor.getLong(_cursorIndexOfDownloadStartedAt);
            }
            final Long _tmpDownloadCompletedAt;
            if (_cursor.isNull(_cursorIndexOfDownloadCompletedAt)) {
              _tmpDownloadCompletedAt = null;
            } else {
              _tmpDownloadCompletedAt = _cursor.getLong(_cursorIndexOfDownloadCompletedAt);
            }
            final int _tmpDownloadRetries;
            _tmpDownloadRetries = _cursor.getInt(_cursorIndexOfDownloadRetries);
            final String _tmpDownloadError;
            if (_cursor.isNull(_cursorIndexOfDownloadError)) {
              _tmpDownloadError = null;
            } else {
              _tmpDownloadError = _cursor.getString(_cursorIndexOfDownloadError);
            }
            final long _tmpCachedAt;
            _tmpCachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
            final long _tmpLastAccessedAt;
            _tmpLastAccessedAt = _cursor.getLong(_cursorIndexOfLastAccessedAt);
            final int _tmpAccessCount;
            _tmpAccessCount = _cursor.getInt(_cursorIndexOfAccessCount);
            final Long _tmpProtectedUntil;
            if (_cursor.isNull(_cursorIndexOfProtectedUntil)) {
              _tmpProtectedUntil = null;
            } else {
              _tmpProtectedUntil = _cursor.getLong(_cursorIndexOfProtectedUntil);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final float _tmpAffinityScore;
            _tmpAffinityScore = _cursor.getFloat(_cursorIndexOfAffinityScore);
            _result = new CreativeCache(_tmpCreativeId,_tmpCampaignId,_tmpAdvertiserId,_tmpFilePath,_tmpRemoteUrl,_tmpFormat,_tmpDurationSeconds,_tmpSizeBytes,_tmpSha256,_tmpDownloadStatus,_tmpDownloadProgress,_tmpDownloadedBytes,_tmpDownloadStartedAt,_tmpDownloadCompletedAt,_tmpDownloadRetries,_tmpDownloadError,_tmpCachedAt,_tmpLastAccessedAt,_tmpAccessCount,_tmpProtectedUntil,_tmpSyncedAt,_tmpAffinityScore);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Each run closes its own cursor, while the shared query object stays alive for the next
          // invalidation.
          _cursor.close();
        }
      }

      // The query is re-run on every table change, so it is released only when the callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getTotalCacheSize(final Continuation<? super Long> $completion) {
    // Only verified rows count toward the size. COALESCE turns the NULL from an empty sum into 0,
    // so a cache with no verified rows reports 0 bytes.
    final String _sql = "SELECT COALESCE(SUM(size_bytes), 0) FROM creatives_cache WHERE download_status = 'verified'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // An aggregate without GROUP BY yields exactly one row, so the 0L fallback only guards
          // the cursor API.
          if (_cursor.moveToFirst()) {
            final long _tmp;
            _tmp = _cursor.getLong(0);
            _result = _tmp;
          } else {
            _result = 0L;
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
  public Object countByStatus(final String status, final Continuation<? super Integer> $completion) {
    // Counts rows whose status matches the argument exactly. An unknown status gives 0.
    final String _sql = "SELECT COUNT(*) FROM creatives_cache WHERE download_status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT always produces one row, so the fallback of 0 does not normally apply.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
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
  public Object countTotal(final Continuation<? super Integer> $completion) {
    // Counts every row regardless of status, including 'completed' rows that getStats does not
    // break out.
    final String _sql = "SELECT COUNT(*) FROM creatives_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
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
  public Object getStats(final Continuation<? super CacheStats> $completion) {
    // total counts all rows, but only four statuses have their own column. A row in 'completed'
    // adds to total and total_bytes without adding to any bucket. Unlike getTotalCacheSize,
    // total_bytes sums size_bytes for every status.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            COUNT(*) as total,\n"
            + "            SUM(CASE WHEN download_status = 'verified' THEN 1 ELSE 0 END) as verified,\n"
            + "            SUM(CASE WHEN download_status = 'downloading' THEN 1 ELSE 0 END) as downloading,\n"
            + "            SUM(CASE WHEN download_status = 'pending' THEN 1 ELSE 0 END) as pending,\n"
            + "            SUM(CASE WHEN download_status = 'failed' THEN 1 ELSE 0 END) as failed,\n"
            + "            COALESCE(SUM(size_bytes), 0) as total_bytes\n"
            + "        FROM creatives_cache\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CacheStats>() {
      @Override
      @Nullable
      public CacheStats call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CacheStats _result;
          // An aggregate over the table returns one row even when the table is empty.
          if (_cursor.moveToFirst()) {
            final int _tmpTotal;
            // Columns are read by position in SELECT order: total, verified, downloading, pending,
            // failed and then total_bytes.
            _tmpTotal = _cursor.getInt(0);
            final int _tmpVerified;
            _tmpVerified = _cursor.getInt(1);
            final int _tmpDownloading;
            _tmpDownloading = _cursor.getInt(2);
            final int _tmpPending;
            _tmpPending = _cursor.getInt(3);
            final int _tmpFailed;
            _tmpFailed = _cursor.getInt(4);
            final long _tmpTotalBytes;
            _tmpTotalBytes = _cursor.getLong(5);
            // CacheStats receives the six values in SELECT order. The last one is a long, so byte
            // totals are not truncated to int.
            _result = new CacheStats(_tmpTotal,_tmpVerified,_tmpDownloading,_tmpPending,_tmpFailed,_tmpTotalBytes);
          } else {
            // Reached only if the aggregate query yields no row, in which case the suspend call
            // resolves to null.
            _result = null;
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
  public Object deleteByIds(final List<String> creativeIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The IN clause carries one placeholder per id, so the SQL text depends on the list size
        // and cannot use a shared cached statement. For example, three ids give IN (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM creatives_cache WHERE creative_id IN (");
        final int _inputSize = creativeIds.size();
        // An empty list yields IN (), which SQLite accepts and which matches no row. SQLite also
        // caps the number of bound parameters, so a very long list can fail to compile.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on every call, because the placeholder count varies.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound from 1 upward in list order. Duplicates simply bind the same value to two
        // placeholders.
        for (String _item : creativeIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        // The delete of all listed ids runs inside one transaction, so either every matching row
        // is removed or none is.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No column needs a type converter, because each one maps to a String, a long, an int or a
    // floating-point value bound directly.
    return Collections.emptyList();
  }
}
