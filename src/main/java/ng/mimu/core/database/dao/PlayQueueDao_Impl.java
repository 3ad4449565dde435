/*
 * Stores play records in the SQLite table play_queue through Room and tracks each record's upload
 * state in the string column sync_status. Inserts, deletes and full-row updates go through entity
 * adapters built once in the constructor. Single-purpose status changes go through shared
 * statements, also built there, and reads build a fresh pooled query per call. Every public method
 * hands its work to CoroutinesRoom, so callers suspend rather than block. The status strings form
 * a cycle: markSyncing writes 'syncing', markSynced 'synced', incrementRetries 'failed',
 * markDeadLetter 'dead_letter', and resetToPending writes 'pending' again, which is the status
 * getPendingPlays selects.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import ng.mimu.core.database.entities.PlayQueue;

/**
 * Every field is final and assigned once in the constructor. No field holds per-call data: each
 * method binds its own arguments into a statement that it acquires and releases within the same
 * call.
 */
public final class PlayQueueDao_Impl implements PlayQueueDao {
  /**
   * The database every adapter, shared statement and query in this class runs against. Each method
   * that begins a transaction on it also ends that transaction in its own finally block, so no
   * transaction stays open between calls.
   */
  public final RoomDatabase __db;

  /**
   * Shared by insert and insertAll, so both use the same INSERT OR IGNORE conflict rule and the
   * same 43-column binding order. Any change to the column list here must be matched in the update
   * adapter and in every reader below.
   */
  public final EntityInsertionAdapter<PlayQueue> __insertionAdapterOfPlayQueue;

  /**
   * Used only by delete. It matches rows on id alone, so the other fields of the PlayQueue passed
   * in have no effect on which row is removed.
   */
  public final EntityDeletionOrUpdateAdapter<PlayQueue> __deletionAdapterOfPlayQueue;

  /**
   * Used only by update. It rewrites every column of the row whose id equals the entity's id, so
   * an entity read before a mark method ran will overwrite the status, timestamps and error that
   * the mark method wrote.
   */
  public final EntityDeletionOrUpdateAdapter<PlayQueue> __updateAdapterOfPlayQueue;

  /**
   * Each SharedSQLiteStatement below compiles its SQL once and lends the compiled statement out
   * through acquire(). The matching release() at the end of each method returns it, so later calls
   * can reuse it instead of compiling again.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkSyncing;

  /**
   * Backs markSynced. Its SQL writes three columns and clears a fourth in one statement, so the
   * status never reads 'synced' while synced_at is still unset.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkSynced;

  /**
   * Backs incrementRetries. The SQL adds 1 to sync_retries inside the database rather than writing
   * a value computed in code, so two calls on the same row count two retries even when neither
   * caller reread the row first.
   */
  public final SharedSQLiteStatement __preparedStmtOfIncrementRetries;

  /**
   * Backs markDeadLetter. The statement sets a status that neither batch reader selects, which
   * takes the row out of the upload rotation.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkDeadLetter;

  /**
   * Backs resetToPending, the only statement here that moves a row back to 'pending'.
   */
  public final SharedSQLiteStatement __preparedStmtOfResetToPending;

  /**
   * Backs deleteSyncedPlays. Its single argument is a time cutoff compared against synced_at.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteSyncedPlays;

  /**
   * Backs deleteAll. The statement has no WHERE clause and no arguments.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Backs markIncompleteAsPowerCut. The statement takes no arguments, and the count of changed
   * rows is its only output.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkIncompleteAsPowerCut;

  /**
   * Builds every adapter and shared statement up front. createQuery only returns SQL text, so
   * constructing this object runs nothing against the database until a method is called.
   */
  public PlayQueueDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayQueue = new EntityInsertionAdapter<PlayQueue>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that breaks a uniqueness or primary-key constraint
        // instead of raising an error. Queuing a play whose id is already stored therefore leaves
        // the stored row exactly as it was. The order of the 43 column names fixes the placeholder
        // numbers that bind must follow.
        return "INSERT OR IGNORE INTO `play_queue` (`id`,`idempotency_key`,`screen_id`,`campaign_id`,`creative_id`,`advertiser_id`,`played_at`,`play_duration_ms`,`expected_revenue_kobo`,`category`,`play_source`,`decision_token`,`scheduled_play_id`,`cv_data`,`cv_available`,`raw_unique_person_count`,`raw_max_concurrent`,`raw_avg_concurrent`,`raw_total_person_seconds`,`calibrated_unique_person_count`,`calibrated_max_concurrent`,`calibrated_avg_concurrent`,`calibrated_total_person_seconds`,`calibration_factor_version`,`tamper_flags_json`,`measurement_source`,`device_reach_count`,`reach_max_concurrent`,`reach_avg_concurrent`,`reach_dwell_seconds`,`reach_turnover_per_min`,`reach_approach_ratio`,`partial_play`,`cancelled_reason`,`player_state`,`network_quality`,`sync_status`,`queued_at`,`sync_attempted_at`,`synced_at`,`sync_retries`,`sync_error`,`server_response`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlayQueue entity) {
        // Placeholder numbers follow the column list in createQuery: id is 1, idempotency_key is
        // 2, and so on up to server_response at 43. Inserting or moving a column means renumbering
        // every later bind here, in the update adapter and in every reader's constructor call.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getIdempotencyKey());
        statement.bindString(3, entity.getScreenId());
        statement.bindString(4, entity.getCampaignId());
        statement.bindString(5, entity.getCreativeId());
        statement.bindString(6, entity.getAdvertiserId());
        // Times, durations and the kobo revenue amount bind as 64-bit integers, so they are stored
        // exactly, with no floating-point rounding of money or milliseconds.
        statement.bindLong(7, entity.getPlayedAt());
        statement.bindLong(8, entity.getPlayDurationMs());
        statement.bindLong(9, entity.getExpectedRevenueKobo());
        statement.bindString(10, entity.getCategory());
        statement.bindString(11, entity.getPlaySource());
        // Each nullable field gets an explicit NULL rather than a placeholder value. A missing
        // decision token is stored as NULL, and the readers turn it back into null through their
        // isNull checks.
        if (entity.getDecisionToken() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDecisionToken());
        }
        if (entity.getScheduledPlayId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getScheduledPlayId());
        }
        if (entity.getCvData() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getCvData());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        // markIncompleteAsPowerCut filters on these exact integers through cv_available = 0 and
        // partial_play = 0.
        final int _tmp = entity.getCvAvailable() ? 1 : 0;
        statement.bindLong(15, _tmp);
        // Counts bind as integers, while averages and person-seconds bind through bindDouble. Each
        // float widens to double exactly, and the readers narrow it back with getFloat, so a value
        // written here reads back bit-for-bit equal.
        statement.bindLong(16, entity.getRawUniquePersonCount());
        statement.bindLong(17, entity.getRawMaxConcurrent());
        statement.bindDouble(18, entity.getRawAvgConcurrent());
        statement.bindDouble(19, entity.getRawTotalPersonSeconds());
        // The calibrated measures bind as REAL, unlike the integer raw counts above. A calibrated
        // unique person count can therefore hold a fraction such as 12.5.
        statement.bindDouble(20, entity.getCalibratedUniquePersonCount());
        statement.bindDouble(21, entity.getCalibratedMaxConcurrent());
        statement.bindDouble(22, entity.getCalibratedAvgConcurrent());
        statement.bindDouble(23, entity.getCalibratedTotalPersonSeconds());
        statement.bindLong(24, entity.getCalibrationFactorVersion());
        statement.bindString(25, entity.getTamperFlagsJson());
        statement.bindString(26, entity.getMeasurementSource());
        statement.bindLong(27, entity.getDeviceReachCount());
        statement.bindLong(28, entity.getReachMaxConcurrent());
        statement.bindDouble(29, entity.getReachAvgConcurrent());
        // The three reach metrics are nullable boxed values. Null is stored as NULL rather than 0,
        // so a reading of zero and a missing reading stay distinct in the table and after reading
        // back.
        if (entity.getReachDwellSeconds() == null) {
          statement.bindNull(30);
        } else {
          statement.bindDouble(30, entity.getReachDwellSeconds());
        }
        if (entity.getReachTurnoverPerMin() == null) {
          statement.bindNull(31);
        } else {
          statement.bindDouble(31, entity.getReachTurnoverPerMin());
        }
        if (entity.getReachApproachRatio() == null) {
          statement.bindNull(32);
        } else {
          statement.bindDouble(32, entity.getReachApproachRatio());
        }
        // This is the column markIncompleteAsPowerCut changes from 0 to 1 for rows that match its
        // filter. Writing true here keeps the row out of that statement.
        final int _tmp_1 = entity.getPartialPlay() ? 1 : 0;
        statement.bindLong(33, _tmp_1);
        if (entity.getCancelledReason() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getCancelledReason());
        }
        // player_state is a required string with no null branch, as are the other non-null text
        // fields.
        statement.bindString(35, entity.getPlayerState());
        if (entity.getNetworkQuality() == null) {
          statement.bindNull(36);
        } else {
          // network_quality goes in as a double directly. It is the only double-typed field in the
          // entity, so no widening happens here.
          statement.bindDouble(36, entity.getNetworkQuality());
        }
        // The status is written exactly as the entity holds it. getPendingPlays picks the row up
        // only if this string is exactly 'pending', and the count and stats queries match the same
        // literal strings.
        statement.bindString(37, entity.getSyncStatus());
        // queued_at is required, unlike the three sync timestamps that follow, which may each be
        // NULL.
        statement.bindLong(38, entity.getQueuedAt());
        // A NULL here matters later: getRetryablePlays treats a 'failed' row with NULL
        // sync_attempted_at as eligible no matter what cutoff it is given.
        if (entity.getSyncAttemptedAt() == null) {
          statement.bindNull(39);
        } else {
          statement.bindLong(39, entity.getSyncAttemptedAt());
        }
        if (entity.getSyncedAt() == null) {
          statement.bindNull(40);
        } else {
          statement.bindLong(40, entity.getSyncedAt());
        }
        // sync_retries is written as given. Afterwards only incrementRetries raises it, adding 1
        // in SQL; no statement in this class ever lowers it.
        statement.bindLong(41, entity.getSyncRetries());
        if (entity.getSyncError() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getSyncError());
        }
        if (entity.getServerResponse() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getServerResponse());
        }
      }
    };
    // The delete adapter needs only the primary key, so its bind sets a single placeholder.
    this.__deletionAdapterOfPlayQueue = new EntityDeletionOrUpdateAdapter<PlayQueue>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The row is matched by id only. If no row has that id, nothing is removed and no error is
        // raised.
        return "DELETE FROM `play_queue` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlayQueue entity) {
        statement.bindString(1, entity.getId());
      }
    };
    // The update adapter shares the insert adapter's 43 bindings and adds the id once more for the
    // WHERE clause.
    this.__updateAdapterOfPlayQueue = new EntityDeletionOrUpdateAdapter<PlayQueue>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement, and that exception
        // then rolls back the transaction in update. The SET list rewrites every column, id
        // included, so there are 43 SET placeholders and the WHERE id = ? is number 44.
        return "UPDATE OR ABORT `play_queue` SET `id` = ?,`idempotency_key` = ?,`screen_id` = ?,`campaign_id` = ?,`creative_id` = ?,`advertiser_id` = ?,`played_at` = ?,`play_duration_ms` = ?,`expected_revenue_kobo` = ?,`category` = ?,`play_source` = ?,`decision_token` = ?,`scheduled_play_id` = ?,`cv_data` = ?,`cv_available` = ?,`raw_unique_person_count` = ?,`raw_max_concurrent` = ?,`raw_avg_concurrent` = ?,`raw_total_person_seconds` = ?,`calibrated_unique_person_count` = ?,`calibrated_max_concurrent` = ?,`calibrated_avg_concurrent` = ?,`calibrated_total_person_seconds` = ?,`calibration_factor_version` = ?,`tamper_flags_json` = ?,`measurement_source` = ?,`device_reach_count` = ?,`reach_max_concurrent` = ?,`reach_avg_concurrent` = ?,`reach_dwell_seconds` = ?,`reach_turnover_per_min` = ?,`reach_approach_ratio` = ?,`partial_play` = ?,`cancelled_reason` = ?,`player_state` = ?,`network_quality` = ?,`sync_status` = ?,`queued_at` = ?,`sync_attempted_at` = ?,`synced_at` = ?,`sync_retries` = ?,`sync_error` = ?,`server_response` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlayQueue entity) {
        // Bindings 1 to 43 must match the SET list position by position, exactly as in the
        // insertion adapter. A column added to one adapter has to be added to the other in the
        // same place.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getIdempotencyKey());
        statement.bindString(3, entity.getScreenId());
        statement.bindString(4, entity.getCampaignId());
        statement.bindString(5, entity.getCreativeId());
        statement.bindString(6, entity.getAdvertiserId());
        statement.bindLong(7, entity.getPlayedAt());
        statement.bindLong(8, entity.getPlayDurationMs());
        statement.bindLong(9, entity.getExpectedRevenueKobo());
        statement.bindString(10, entity.getCategory());
        statement.bindString(11, entity.getPlaySource());
        if (entity.getDecisionToken() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDecisionToken());
        }
        if (entity.getScheduledPlayId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getScheduledPlayId());
        }
        if (entity.getCvData() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getCvData());
        }
        // Booleans are stored as 1 and 0 here as well, so an updated row still matches the integer
        // filters in markIncompleteAsPowerCut.
        final int _tmp = entity.getCvAvailable() ? 1 : 0;
        statement.bindLong(15, _tmp);
        statement.bindLong(16, entity.getRawUniquePersonCount());
        statement.bindLong(17, entity.getRawMaxConcurrent());
        statement.bindDouble(18, entity.getRawAvgConcurrent());
        statement.bindDouble(19, entity.getRawTotalPersonSeconds());
        statement.bindDouble(20, entity.getCalibratedUniquePersonCount());
        statement.bindDouble(21, entity.getCalibratedMaxConcurrent());
        statement.bindDouble(22, entity.getCalibratedAvgConcurrent());
        statement.bindDouble(23, entity.getCalibratedTotalPersonSeconds());
        statement.bindLong(24, entity.getCalibrationFactorVersion());
        statement.bindString(25, entity.getTamperFlagsJson());
        statement.bindString(26, entity.getMeasurementSource());
        statement.bindLong(27, entity.getDeviceReachCount());
        statement.bindLong(28, entity.getReachMaxConcurrent());
        statement.bindDouble(29, entity.getReachAvgConcurrent());
        if (entity.getReachDwellSeconds() == null) {
          statement.bindNull(30);
        } else {
          statement.bindDouble(30, entity.getReachDwellSeconds());
        }
        if (entity.getReachTurnoverPerMin() == null) {
          statement.bindNull(31);
        } else {
          statement.bindDouble(31, entity.getReachTurnoverPerMin());
        }
        if (entity.getReachApproachRatio() == null) {
          statement.bindNull(32);
        } else {
          statement.bindDouble(32, entity.getReachApproachRatio());
        }
        final int _tmp_1 = entity.getPartialPlay() ? 1 : 0;
        statement.bindLong(33, _tmp_1);
        if (entity.getCancelledReason() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getCancelledReason());
        }
        // The column order continues unchanged from the insert binding, so player_state stays at
        // 35 and sync_status at 37.
        statement.bindString(35, entity.getPlayerState());
        if (entity.getNetworkQuality() == null) {
          statement.bindNull(36);
        } else {
          statement.bindDouble(36, entity.getNetworkQuality());
        }
        statement.bindString(37, entity.getSyncStatus());
        statement.bindLong(38, entity.getQueuedAt());
        if (entity.getSyncAttemptedAt() == null) {
          statement.bindNull(39);
        } else {
          statement.bindLong(39, entity.getSyncAttemptedAt());
        }
        if (entity.getSyncedAt() == null) {
          statement.bindNull(40);
        } else {
          statement.bindLong(40, entity.getSyncedAt());
        }
        statement.bindLong(41, entity.getSyncRetries());
        if (entity.getSyncError() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getSyncError());
        }
        if (entity.getServerResponse() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getServerResponse());
        }
        // Placeholder 44 is the WHERE id, and it uses the same entity id as SET position 1. update
        // can therefore never change a row's id; it only rewrites a row that already has that id.
        // If none does, zero rows change and update returns normally.
        statement.bindString(44, entity.getId());
      }
    };
    this.__preparedStmtOfMarkSyncing = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 is the attempt time and placeholder 2 is the row id; markSyncing binds
        // them in that order. Only the status and attempt time change, so retries, error and
        // response keep their earlier values.
        final String _query = "\n"
                + "        UPDATE play_queue\n"
                + "        SET sync_status = 'syncing',\n"
                + "            sync_attempted_at = ?\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSynced = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clearing sync_error means a row that failed earlier and later syncs keeps no old error
        // text. sync_retries is left alone, so it still records how many failures came before the
        // success.
        final String _query = "\n"
                + "        UPDATE play_queue\n"
                + "        SET sync_status = 'synced',\n"
                + "            synced_at = ?,\n"
                + "            server_response = ?,\n"
                + "            sync_error = NULL\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementRetries = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Moves the row to 'failed' whatever its previous status was, and adds 1 to sync_retries.
        // For example, a row with sync_retries 2 becomes 3, and its sync_attempted_at becomes the
        // passed time, which getRetryablePlays then compares with its cutoff.
        final String _query = "\n"
                + "        UPDATE play_queue\n"
                + "        SET sync_status = 'failed',\n"
                + "            sync_retries = sync_retries + 1,\n"
                + "            sync_error = ?,\n"
                + "            sync_attempted_at = ?\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfMarkDeadLetter = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // sync_retries is not changed here; the statement records the error and time and sets
        // 'dead_letter'. Neither getPendingPlays nor getRetryablePlays selects that status, so the
        // row stays put until resetToPending, delete or deleteAll acts on it.
        final String _query = "\n"
                + "        UPDATE play_queue\n"
                + "        SET sync_status = 'dead_letter',\n"
                + "            sync_error = ?,\n"
                + "            sync_attempted_at = ?\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfResetToPending = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clearing sync_attempted_at puts the row back in the state getPendingPlays reads.
        // sync_retries and sync_error are kept, so the retry count carries over across a reset.
        final String _query = "\n"
                + "        UPDATE play_queue\n"
                + "        SET sync_status = 'pending',\n"
                + "            sync_attempted_at = NULL\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSyncedPlays = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only 'synced' rows whose synced_at is strictly before the cutoff are removed. A row with
        // synced_at equal to the cutoff stays, and a NULL synced_at never matches, because
        // comparing NULL with a number is not true. For example, a cutoff of 5000 removes
        // synced_at 4999 and keeps 5000.
        final String _query = "\n"
                + "        DELETE FROM play_queue\n"
                + "        WHERE sync_status = 'synced'\n"
                + "          AND synced_at < ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row is removed whatever its status, including pending, failed
        // and dead-letter rows that were never uploaded.
        final String _query = "DELETE FROM play_queue";
        return _query;
      }
    };
    this.__preparedStmtOfMarkIncompleteAsPowerCut = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Targets rows still 'pending' that are not yet partial and carry no measurement:
        // cv_available 0, zero raw unique persons and 0.0 person-seconds. A matching row is marked
        // partial with reason 'power_cut' but stays 'pending', so getPendingPlays still returns
        // it. A second run changes nothing, because partial_play = 0 no longer matches.
        final String _query = "\n"
                + "        UPDATE play_queue\n"
                + "           SET partial_play = 1,\n"
                + "               cancelled_reason = 'power_cut'\n"
                + "         WHERE partial_play = 0\n"
                + "           AND sync_status = 'pending'\n"
                + "           AND cv_available = 0\n"
                + "           AND raw_unique_person_count = 0\n"
                + "           AND raw_total_person_seconds = 0.0\n"
                + "        ";
        return _query;
      }
    };
  }

  /**
   * The true argument sends the work down Room's transaction path, and the explicit transaction
   * commits only once setTransactionSuccessful is reached; an exception skips that call, and
   * endTransaction rolls back. The Long returned is the new rowid, or -1 when OR IGNORE skipped
   * the row because of a conflict, which lets a caller tell a duplicate from a fresh insert.
   */
  @Override
  public Object insert(final PlayQueue play, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId runs the shared INSERT OR IGNORE once, with play bound through the
          // adapter's bind.
          final Long _result = __insertionAdapterOfPlayQueue.insertAndReturnId(play);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * All rows go in within one transaction. A conflicting row is skipped by OR IGNORE without
   * affecting the others, while any exception rolls back every row inserted so far in the call. An
   * empty list opens and commits a transaction that writes nothing, and no per-row ids are
   * returned.
   */
  @Override
  public Object insertAll(final List<PlayQueue> plays,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPlayQueue.insert(plays);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Goes through the deletion adapter, so only play.getId() decides which row is removed. The
   * number of rows removed is not returned, so deleting a missing id looks the same as deleting a
   * present one.
   */
  @Override
  public Object delete(final PlayQueue play, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfPlayQueue.handle(play);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Rewrites all 43 columns of the row with play's id inside one transaction. A missing row is not
   * reported, and a constraint failure throws from the OR ABORT statement and rolls the
   * transaction back.
   */
  @Override
  public Object update(final PlayQueue play, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfPlayQueue.handle(play);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The arguments are bound before the transaction begins. The outer finally releases the shared
   * statement even if beginTransaction or the update throws, so the statement goes back on every
   * path. A playId with no matching row changes nothing, and this is not reported to the caller.
   */
  @Override
  public Object markSyncing(final String playId, final long attemptedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSyncing.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, attemptedAt);
        _argIndex = 2;
        _stmt.bindString(_argIndex, playId);
        // endTransaction in the inner finally runs before release in the outer one, so the
        // statement is returned only after its transaction has committed or rolled back.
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
          __preparedStmtOfMarkSyncing.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * response is bound as a string with no null branch, unlike error in incrementRetries, so this
   * method expects a non-null response even though the column itself accepts NULL. syncedAt is the
   * value deleteSyncedPlays later compares with its cutoff.
   */
  @Override
  public Object markSynced(final String playId, final long syncedAt, final String response,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSynced.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, syncedAt);
        _argIndex = 2;
        _stmt.bindString(_argIndex, response);
        _argIndex = 3;
        _stmt.bindString(_argIndex, playId);
        try {
          __db.beginTransaction();
          try {
            // One statement changes status, synced_at, server_response and sync_error together, so
            // a reader never sees a 'synced' row still carrying its last error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkSynced.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * error may be null, and is then stored as NULL, replacing any earlier message. syncAttemptedAt
   * becomes the time that getRetryablePlays compares with its cutoff to decide whether the row is
   * due for another attempt.
   */
  @Override
  public Object incrementRetries(final String playId, final String error,
      final long syncAttemptedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementRetries.acquire();
        int _argIndex = 1;
        // This null branch is the only place in the mark methods where the error text may be
        // absent; markDeadLetter binds its error with bindString and no branch.
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 2;
        // The bind order follows the placeholders in the SQL, where the error comes before the
        // attempt time, not the order of the method's parameters.
        _stmt.bindLong(_argIndex, syncAttemptedAt);
        _argIndex = 3;
        _stmt.bindString(_argIndex, playId);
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
          __preparedStmtOfIncrementRetries.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * error goes through bindString with no null branch, unlike incrementRetries, so callers are
   * expected to supply a message. The row keeps its sync_retries value, which records how many
   * failures came before it was parked.
   */
  @Override
  public Object markDeadLetter(final String playId, final String error,
      final long syncAttemptedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDeadLetter.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, error);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, syncAttemptedAt);
        _argIndex = 3;
        _stmt.bindString(_argIndex, playId);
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
          __preparedStmtOfMarkDeadLetter.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Takes only the row id. The attempt time is cleared in SQL, and no other sync field is touched.
   * A row in any status, 'synced' included, becomes 'pending' again and is uploaded once more
   * through getPendingPlays.
   */
  @Override
  public Object resetToPending(final String playId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetToPending.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, playId);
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
          __preparedStmtOfResetToPending.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * olderThan is compared with synced_at, so it must use the same clock and units as the times
   * passed to markSynced. Unsynced rows are never removed here, however old they are.
   */
  @Override
  public Object deleteSyncedPlays(final long olderThan,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSyncedPlays.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, olderThan);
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
          __preparedStmtOfDeleteSyncedPlays.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Binds nothing and commits the wipe in one transaction, so if the delete throws, every row is
   * kept.
   */
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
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

  /**
   * Returns the number of rows changed, taken from executeUpdateDelete inside the transaction. 0
   * means no pending row matched, for example on an empty queue or after an earlier run already
   * marked every match.
   */
  @Override
  public Object markIncompleteAsPowerCut(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkIncompleteAsPowerCut.acquire();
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
          __preparedStmtOfMarkIncompleteAsPowerCut.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns up to batchSize rows in 'pending', oldest played_at first, so the earliest plays leave
   * first. Rows in 'syncing' are not selected, so a row stays out of every batch from markSyncing
   * until a later status change.
   */
  @Override
  public Object getPendingPlays(final int batchSize,
      final Continuation<? super List<PlayQueue>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM play_queue\n"
            + "        WHERE sync_status = 'pending'\n"
            + "        ORDER BY played_at ASC\n"
            + "        LIMIT ?\n"
            + "        ";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument. It is released
    // in the finally together with the cursor close, so it returns to the pool on both the success
    // path and the exception path.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // batchSize fills LIMIT ?. A value of 0 returns an empty list, and SQLite reads a negative
    // limit as no upper bound, so -1 returns every pending row.
    _statement.bindLong(_argIndex, batchSize);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument runs this read without a transaction. A cancellation signal is created
    // for the call and passed to CoroutinesRoom.execute along with the callable.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlayQueue>>() {
      @Override
      @NonNull
      public List<PlayQueue> call() throws Exception {
        // DBUtil.query runs the bound statement against __db. The cursor it returns is closed in
        // the finally whatever happens while reading rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop, instead of assuming the
          // order SELECT * returns. getColumnIndexOrThrow throws if a column was renamed or
          // dropped, rather than quietly reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdempotencyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "idempotency_key");
          final int _cursorIndexOfScreenId = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "played_at");
          final int _cursorIndexOfPlayDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "play_duration_ms");
          final int _cursorIndexOfExpectedRevenueKobo = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_revenue_kobo");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfPlaySource = CursorUtil.getColumnIndexOrThrow(_cursor, "play_source");
          final int _cursorIndexOfDecisionToken = CursorUtil.getColumnIndexOrThrow(_cursor, "decision_token");
          final int _cursorIndexOfScheduledPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_play_id");
          final int _cursorIndexOfCvData = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_data");
          final int _cursorIndexOfCvAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_available");
          final int _cursorIndexOfRawUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_unique_person_count");
          final int _cursorIndexOfRawMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_max_concurrent");
          final int _cursorIndexOfRawAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_avg_concurrent");
          final int _cursorIndexOfRawTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_total_person_seconds");
          final int _cursorIndexOfCalibratedUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_unique_person_count");
          final int _cursorIndexOfCalibratedMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_max_concurrent");
          final int _cursorIndexOfCalibratedAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_avg_concurrent");
          final int _cursorIndexOfCalibratedTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_total_person_seconds");
          final int _cursorIndexOfCalibrationFactorVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "calibration_factor_version");
          final int _cursorIndexOfTamperFlagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tamper_flags_json");
          final int _cursorIndexOfMeasurementSource = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_source");
          final int _cursorIndexOfDeviceReachCount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_reach_count");
          final int _cursorIndexOfReachMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_max_concurrent");
          final int _cursorIndexOfReachAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_avg_concurrent");
          final int _cursorIndexOfReachDwellSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_dwell_seconds");
          final int _cursorIndexOfReachTurnoverPerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_turnover_per_min");
          final int _cursorIndexOfReachApproachRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_approach_ratio");
          final int _cursorIndexOfPartialPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "partial_play");
          final int _cursorIndexOfCancelledReason = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled_reason");
          final int _cursorIndexOfPlayerState = CursorUtil.getColumnIndexOrThrow(_cursor, "player_state");
          final int _cursorIndexOfNetworkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "network_quality");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
          final int _cursorIndexOfQueuedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "queued_at");
          final int _cursorIndexOfSyncAttemptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_attempted_at");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_retries");
          final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_error");
          final int _cursorIndexOfServerResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "server_response");
          // The list is sized from the cursor's row count, which LIMIT caps at batchSize when
          // batchSize is not negative.
          final List<PlayQueue> _result = new ArrayList<PlayQueue>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlayQueue _item;
            final String _tmpId;
            // Non-null text columns are read with no isNull check. Whatever getString returns goes
            // straight to the PlayQueue constructor.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpIdempotencyKey;
            _tmpIdempotencyKey = _cursor.getString(_cursorIndexOfIdempotencyKey);
            final String _tmpScreenId;
            _tmpScreenId = _cursor.getString(_cursorIndexOfScreenId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final long _tmpPlayedAt;
            _tmpPlayedAt = _cursor.getLong(_cursorIndexOfPlayedAt);
            final long _tmpPlayDurationMs;
            _tmpPlayDurationMs = _cursor.getLong(_cursorIndexOfPlayDurationMs);
            final long _tmpExpectedRevenueKobo;
            _tmpExpectedRevenueKobo = _cursor.getLong(_cursorIndexOfExpectedRevenueKobo);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpPlaySource;
            _tmpPlaySource = _cursor.getString(_cursorIndexOfPlaySource);
            final String _tmpDecisionToken;
            // Nullable columns are tested with isNull before being read, so NULL stays null. For
            // the numeric columns further down this check is essential, because the numeric
            // getters return 0 for a NULL cell, and a missing value would otherwise read as a real
            // zero.
            if (_cursor.isNull(_cursorIndexOfDecisionToken)) {
              _tmpDecisionToken = null;
            } else {
              _tmpDecisionToken = _cursor.getString(_cursorIndexOfDecisionToken);
            }
            final String _tmpScheduledPlayId;
            if (_cursor.isNull(_cursorIndexOfScheduledPlayId)) {
              _tmpScheduledPlayId = null;
            } else {
              _tmpScheduledPlayId = _cursor.getString(_cursorIndexOfScheduledPlayId);
            }
            final String _tmpCvData;
            if (_cursor.isNull(_cursorIndexOfCvData)) {
              _tmpCvData = null;
            } else {
              _tmpCvData = _cursor.getString(_cursorIndexOfCvData);
            }
            final boolean _tmpCvAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCvAvailable);
            // Any nonzero integer reads as true and only 0 reads as false, which matches the 1 and
            // 0 the adapters write.
            _tmpCvAvailable = _tmp != 0;
            final int _tmpRawUniquePersonCount;
            _tmpRawUniquePersonCount = _cursor.getInt(_cursorIndexOfRawUniquePersonCount);
            final int _tmpRawMaxConcurrent;
            _tmpRawMaxConcurrent = _cursor.getInt(_cursorIndexOfRawMaxConcurrent);
            final float _tmpRawAvgConcurrent;
            // The REAL column is narrowed to float. Values written by this class started as
            // floats, so they come back exactly equal.
            _tmpRawAvgConcurrent = _cursor.getFloat(_cursorIndexOfRawAvgConcurrent);
            final float _tmpRawTotalPersonSeconds;
            _tmpRawTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfRawTotalPersonSeconds);
            final float _tmpCalibratedUniquePersonCount;
            _tmpCalibratedUniquePersonCount = _cursor.getFloat(_cursorIndexOfCalibratedUniquePersonCount);
            final float _tmpCalibratedMaxConcurrent;
            _tmpCalibratedMaxConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedMaxConcurrent);
            final float _tmpCalibratedAvgConcurrent;
            _tmpCalibratedAvgConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedAvgConcurrent);
            final float _tmpCalibratedTotalPersonSeconds;
            _tmpCalibratedTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfCalibratedTotalPersonSeconds);
            final int _tmpCalibrationFactorVersion;
            _tmpCalibrationFactorVersion = _cursor.getInt(_cursorIndexOfCalibrationFactorVersion);
            final String _tmpTamperFlagsJson;
            _tmpTamperFlagsJson = _cursor.getString(_cursorIndexOfTamperFlagsJson);
            final String _tmpMeasurementSource;
            _tmpMeasurementSource = _cursor.getString(_cursorIndexOfMeasurementSource);
            final int _tmpDeviceReachCount;
            _tmpDeviceReachCount = _cursor.getInt(_cursorIndexOfDeviceReachCount);
            final int _tmpReachMaxConcurrent;
            _tmpReachMaxConcurrent = _cursor.getInt(_cursorIndexOfReachMaxConcurrent);
            final float _tmpReachAvgConcurrent;
            _tmpReachAvgConcurrent = _cursor.getFloat(_cursorIndexOfReachAvgConcurrent);
            // A boxed Float lets a NULL cell come back as null instead of 0.0f, keeping the
            // distinction the adapters preserved when they bound NULL.
            final Float _tmpReachDwellSeconds;
            if (_cursor.isNull(_cursorIndexOfReachDwellSeconds)) {
              _tmpReachDwellSeconds = null;
            } else {
              _tmpReachDwellSeconds = _cursor.getFloat(_cursorIndexOfReachDwellSeconds);
            }
            final Float _tmpReachTurnoverPerMin;
            if (_cursor.isNull(_cursorIndexOfReachTurnoverPerMin)) {
              _tmpReachTurnoverPerMin = null;
            } else {
              _tmpReachTurnoverPerMin = _cursor.getFloat(_cursorIndexOfReachTurnoverPerMin);
            }
            final Float _tmpReachApproachRatio;
            if (_cursor.isNull(_cursorIndexOfReachApproachRatio)) {
              _tmpReachApproachRatio = null;
            } else {
              _tmpReachApproachRatio = _cursor.getFloat(_cursorIndexOfReachApproachRatio);
            }
            final boolean _tmpPartialPlay;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPartialPlay);
            _tmpPartialPlay = _tmp_1 != 0;
            final String _tmpCancelledReason;
            if (_cursor.isNull(_cursorIndexOfCancelledReason)) {
              _tmpCancelledReason = null;
            } else {
              _tmpCancelledReason = _cursor.getString(_cursorIndexOfCancelledReason);
            }
            final String _tmpPlayerState;
            _tmpPlayerState = _cursor.getString(_cursorIndexOfPlayerState);
            // network_quality is read with getDouble into a boxed Double, the only
            // double-precision field, so its stored value is not narrowed.
            final Double _tmpNetworkQuality;
            if (_cursor.isNull(_cursorIndexOfNetworkQuality)) {
              _tmpNetworkQuality = null;
            } else {
              _tmpNetworkQuality = _cursor.getDouble(_cursorIndexOfNetworkQuality);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final long _tmpQueuedAt;
            _tmpQueuedAt = _cursor.getLong(_cursorIndexOfQueuedAt);
            final Long _tmpSyncAttemptedAt;
            if (_cursor.isNull(_cursorIndexOfSyncAttemptedAt)) {
              _tmpSyncAttemptedAt = null;
            } else {
              _tmpSyncAttemptedAt = _cursor.getLong(_cursorIndexOfSyncAttemptedAt);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final int _tmpSyncRetries;
            _tmpSyncRetries = _cursor.getInt(_cursorIndexOfSyncRetries);
            final String _tmpSyncError;
            if (_cursor.isNull(_cursorIndexOfSyncError)) {
              _tmpSyncError = null;
            } else {
              _tmpSyncError = _cursor.getString(_cursorIndexOfSyncError);
            }
            final String _tmpServerResponse;
            if (_cursor.isNull(_cursorIndexOfServerResponse)) {
              _tmpServerResponse = null;
            } else {
              _tmpServerResponse = _cursor.getString(_cursorIndexOfServerResponse);
            }
            // The constructor arguments follow the table's column order. Adding a column means
            // adding a read here and an argument in the same position in every reader in this
            // class.
            _item = new PlayQueue(_tmpId,_tmpIdempotencyKey,_tmpScreenId,_tmpCampaignId,_tmpCreativeId,_tmpAdvertiserId,_tmpPlayedAt,_tmpPlayDurationMs,_tmpExpectedRevenueKobo,_tmpCategory,_tmpPlaySource,_tmpDecisionToken,_tmpScheduledPlayId,_tmpCvData,_tmpCvAvailable,_tmpRawUniquePersonCount,_tmpRawMaxConcurrent,_tmpRawAvgConcurrent,_tmpRawTotalPersonSeconds,_tmpCalibratedUniquePersonCount,_tmpCalibratedMaxConcurrent,_tmpCalibratedAvgConcurrent,_tmpCalibratedTotalPersonSeconds,_tmpCalibrationFactorVersion,_tmpTamperFlagsJson,_tmpMeasurementSource,_tmpDeviceReachCount,_tmpReachMaxConcurrent,_tmpReachAvgConcurrent,_tmpReachDwellSeconds,_tmpReachTurnoverPerMin,_tmpReachApproachRatio,_tmpPartialPlay,_tmpCancelledReason,_tmpPlayerState,_tmpNetworkQuality,_tmpSyncStatus,_tmpQueuedAt,_tmpSyncAttemptedAt,_tmpSyncedAt,_tmpSyncRetries,_tmpSyncError,_tmpServerResponse);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query object is released, and both run in the finally,
          // so an exception thrown while building an entity still frees both.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns up to batchSize 'failed' rows whose last attempt is strictly older than retryAfter,
   * oldest play first. retryAfter is a cutoff time, not a delay. With retryAfter 10000, a row
   * attempted at 9999 qualifies, one attempted at 10000 does not, and one with a NULL attempt time
   * always qualifies.
   */
  @Override
  public Object getRetryablePlays(final int batchSize, final long retryAfter,
      final Continuation<? super List<PlayQueue>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM play_queue\n"
            + "        WHERE sync_status = 'failed'\n"
            + "          AND (sync_attempted_at IS NULL OR sync_attempted_at < ?)\n"
            + "        ORDER BY played_at ASC\n"
            + "        LIMIT ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Placeholders are numbered by their position in the SQL: the cutoff is 1 and the LIMIT is 2.
    // Swapping these two binds would use batchSize as the time cutoff.
    _statement.bindLong(_argIndex, retryAfter);
    _argIndex = 2;
    _statement.bindLong(_argIndex, batchSize);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlayQueue>>() {
      @Override
      @NonNull
      public List<PlayQueue> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are resolved by name, exactly as in getPendingPlays, so this reader is
          // unaffected by the order SELECT * returns them.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdempotencyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "idempotency_key");
          final int _cursorIndexOfScreenId = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "played_at");
          final int _cursorIndexOfPlayDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "play_duration_ms");
          final int _cursorIndexOfExpectedRevenueKobo = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_revenue_kobo");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfPlaySource = CursorUtil.getColumnIndexOrThrow(_cursor, "play_source");
          final int _cursorIndexOfDecisionToken = CursorUtil.getColumnIndexOrThrow(_cursor, "decision_token");
          final int _cursorIndexOfScheduledPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_play_id");
          final int _cursorIndexOfCvData = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_data");
          final int _cursorIndexOfCvAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_available");
          final int _cursorIndexOfRawUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_unique_person_count");
          final int _cursorIndexOfRawMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_max_concurrent");
          final int _cursorIndexOfRawAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_avg_concurrent");
          final int _cursorIndexOfRawTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_total_person_seconds");
          final int _cursorIndexOfCalibratedUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_unique_person_count");
          final int _cursorIndexOfCalibratedMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_max_concurrent");
          final int _cursorIndexOfCalibratedAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_avg_concurrent");
          final int _cursorIndexOfCalibratedTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_total_person_seconds");
          final int _cursorIndexOfCalibrationFactorVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "calibration_factor_version");
          final int _cursorIndexOfTamperFlagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tamper_flags_json");
          final int _cursorIndexOfMeasurementSource = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_source");
          final int _cursorIndexOfDeviceReachCount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_reach_count");
          final int _cursorIndexOfReachMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_max_concurrent");
          final int _cursorIndexOfReachAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_avg_concurrent");
          final int _cursorIndexOfReachDwellSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_dwell_seconds");
          final int _cursorIndexOfReachTurnoverPerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_turnover_per_min");
          final int _cursorIndexOfReachApproachRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_approach_ratio");
          final int _cursorIndexOfPartialPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "partial_play");
          final int _cursorIndexOfCancelledReason = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled_reason");
          final int _cursorIndexOfPlayerState = CursorUtil.getColumnIndexOrThrow(_cursor, "player_state");
          final int _cursorIndexOfNetworkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "network_quality");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
          final int _cursorIndexOfQueuedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "queued_at");
          final int _cursorIndexOfSyncAttemptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_attempted_at");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_retries");
          final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_error");
          final int _cursorIndexOfServerResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "server_response");
          // The list is pre-sized to the row count the LIMIT allows. An empty result gives an
          // empty list, never null.
          final List<PlayQueue> _result = new ArrayList<PlayQueue>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlayQueue _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpIdempotencyKey;
            _tmpIdempotencyKey = _cursor.getString(_cursorIndexOfIdempotencyKey);
            final String _tmpScreenId;
            _tmpScreenId = _cursor.getString(_cursorIndexOfScreenId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final long _tmpPlayedAt;
            _tmpPlayedAt = _cursor.getLong(_cursorIndexOfPlayedAt);
            final long _tmpPlayDurationMs;
            _tmpPlayDurationMs = _cursor.getLong(_cursorIndexOfPlayDurationMs);
            final long _tmpExpectedRevenueKobo;
            _tmpExpectedRevenueKobo = _cursor.getLong(_cursorIndexOfExpectedRevenueKobo);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpPlaySource;
            _tmpPlaySource = _cursor.getString(_cursorIndexOfPlaySource);
            final String _tmpDecisionToken;
            if (_cursor.isNull(_cursorIndexOfDecisionToken)) {
              _tmpDecisionToken = null;
            } else {
              _tmpDecisionToken = _cursor.getString(_cursorIndexOfDecisionToken);
            }
            final String _tmpScheduledPlayId;
            if (_cursor.isNull(_cursorIndexOfScheduledPlayId)) {
              _tmpScheduledPlayId = null;
            } else {
              _tmpScheduledPlayId = _cursor.getString(_cursorIndexOfScheduledPlayId);
            }
            final String _tmpCvData;
            if (_cursor.isNull(_cursorIndexOfCvData)) {
              _tmpCvData = null;
            } else {
              _tmpCvData = _cursor.getString(_cursorIndexOfCvData);
            }
            final boolean _tmpCvAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCvAvailable);
            // Booleans decode by comparing with zero, the inverse of the adapters' 1 and 0
            // encoding.
            _tmpCvAvailable = _tmp != 0;
            final int _tmpRawUniquePersonCount;
            _tmpRawUniquePersonCount = _cursor.getInt(_cursorIndexOfRawUniquePersonCount);
            final int _tmpRawMaxConcurrent;
            _tmpRawMaxConcurrent = _cursor.getInt(_cursorIndexOfRawMaxConcurrent);
            final float _tmpRawAvgConcurrent;
            _tmpRawAvgConcurrent = _cursor.getFloat(_cursorIndexOfRawAvgConcurrent);
            final float _tmpRawTotalPersonSeconds;
            _tmpRawTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfRawTotalPersonSeconds);
            final float _tmpCalibratedUniquePersonCount;
            _tmpCalibratedUniquePersonCount = _cursor.getFloat(_cursorIndexOfCalibratedUniquePersonCount);
            final float _tmpCalibratedMaxConcurrent;
            _tmpCalibratedMaxConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedMaxConcurrent);
            final float _tmpCalibratedAvgConcurrent;
            _tmpCalibratedAvgConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedAvgConcurrent);
            final float _tmpCalibratedTotalPersonSeconds;
            _tmpCalibratedTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfCalibratedTotalPersonSeconds);
            final int _tmpCalibrationFactorVersion;
            _tmpCalibrationFactorVersion = _cursor.getInt(_cursorIndexOfCalibrationFactorVersion);
            final String _tmpTamperFlagsJson;
            _tmpTamperFlagsJson = _cursor.getString(_cursorIndexOfTamperFlagsJson);
            final String _tmpMeasurementSource;
            _tmpMeasurementSource = _cursor.getString(_cursorIndexOfMeasurementSource);
            final int _tmpDeviceReachCount;
            _tmpDeviceReachCount = _cursor.getInt(_cursorIndexOfDeviceReachCount);
            final int _tmpReachMaxConcurrent;
            _tmpReachMaxConcurrent = _cursor.getInt(_cursorIndexOfReachMaxConcurrent);
            final float _tmpReachAvgConcurrent;
            _tmpReachAvgConcurrent = _cursor.getFloat(_cursorIndexOfReachAvgConcurrent);
            final Float _tmpReachDwellSeconds;
            if (_cursor.isNull(_cursorIndexOfReachDwellSeconds)) {
              _tmpReachDwellSeconds = null;
            } else {
              _tmpReachDwellSeconds = _cursor.getFloat(_cursorIndexOfReachDwellSeconds);
            }
            final Float _tmpReachTurnoverPerMin;
            if (_cursor.isNull(_cursorIndexOfReachTurnoverPerMin)) {
              _tmpReachTurnoverPerMin = null;
            } else {
              _tmpReachTurnoverPerMin = _cursor.getFloat(_cursorIndexOfReachTurnoverPerMin);
            }
            final Float _tmpReachApproachRatio;
            if (_cursor.isNull(_cursorIndexOfReachApproachRatio)) {
              _tmpReachApproachRatio = null;
            } else {
              _tmpReachApproachRatio = _cursor.getFloat(_cursorIndexOfReachApproachRatio);
            }
            final boolean _tmpPartialPlay;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPartialPlay);
            _tmpPartialPlay = _tmp_1 != 0;
            final String _tmpCancelledReason;
            if (_cursor.isNull(_cursorIndexOfCancelledReason)) {
              _tmpCancelledReason = null;
            } else {
              _tmpCancelledReason = _cursor.getString(_cursorIndexOfCancelledReason);
            }
            final String _tmpPlayerState;
            _tmpPlayerState = _cursor.getString(_cursorIndexOfPlayerState);
            final Double _tmpNetworkQuality;
            if (_cursor.isNull(_cursorIndexOfNetworkQuality)) {
              _tmpNetworkQuality = null;
            } else {
              _tmpNetworkQuality = _cursor.getDouble(_cursorIndexOfNetworkQuality);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final long _tmpQueuedAt;
            _tmpQueuedAt = _cursor.getLong(_cursorIndexOfQueuedAt);
            final Long _tmpSyncAttemptedAt;
            // sync_attempted_at comes back as null when the row was selected through the IS NULL
            // branch of the WHERE clause.
            if (_cursor.isNull(_cursorIndexOfSyncAttemptedAt)) {
              _tmpSyncAttemptedAt = null;
            } else {
              _tmpSyncAttemptedAt = _cursor.getLong(_cursorIndexOfSyncAttemptedAt);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final int _tmpSyncRetries;
            _tmpSyncRetries = _cursor.getInt(_cursorIndexOfSyncRetries);
            final String _tmpSyncError;
            if (_cursor.isNull(_cursorIndexOfSyncError)) {
              _tmpSyncError = null;
            } else {
              _tmpSyncError = _cursor.getString(_cursorIndexOfSyncError);
            }
            final String _tmpServerResponse;
            if (_cursor.isNull(_cursorIndexOfServerResponse)) {
              _tmpServerResponse = null;
            } else {
              _tmpServerResponse = _cursor.getString(_cursorIndexOfServerResponse);
            }
            // Each row becomes a new PlayQueue built from the 43 values read, in column order.
            _item = new PlayQueue(_tmpId,_tmpIdempotencyKey,_tmpScreenId,_tmpCampaignId,_tmpCreativeId,_tmpAdvertiserId,_tmpPlayedAt,_tmpPlayDurationMs,_tmpExpectedRevenueKobo,_tmpCategory,_tmpPlaySource,_tmpDecisionToken,_tmpScheduledPlayId,_tmpCvData,_tmpCvAvailable,_tmpRawUniquePersonCount,_tmpRawMaxConcurrent,_tmpRawAvgConcurrent,_tmpRawTotalPersonSeconds,_tmpCalibratedUniquePersonCount,_tmpCalibratedMaxConcurrent,_tmpCalibratedAvgConcurrent,_tmpCalibratedTotalPersonSeconds,_tmpCalibrationFactorVersion,_tmpTamperFlagsJson,_tmpMeasurementSource,_tmpDeviceReachCount,_tmpReachMaxConcurrent,_tmpReachAvgConcurrent,_tmpReachDwellSeconds,_tmpReachTurnoverPerMin,_tmpReachApproachRatio,_tmpPartialPlay,_tmpCancelledReason,_tmpPlayerState,_tmpNetworkQuality,_tmpSyncStatus,_tmpQueuedAt,_tmpSyncAttemptedAt,_tmpSyncedAt,_tmpSyncRetries,_tmpSyncError,_tmpServerResponse);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both the cursor and the pooled query are freed on every path, including an exception
          // thrown while mapping a row.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the row with that primary key, or null when there is none; moveToFirst returning false
   * on an empty cursor is what yields the null.
   */
  @Override
  public Object getById(final String id, final Continuation<? super PlayQueue> $completion) {
    final String _sql = "SELECT * FROM play_queue WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as text with no null branch, so callers must pass a real id.
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlayQueue>() {
      @Override
      @Nullable
      public PlayQueue call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdempotencyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "idempotency_key");
          final int _cursorIndexOfScreenId = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "played_at");
          final int _cursorIndexOfPlayDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "play_duration_ms");
          final int _cursorIndexOfExpectedRevenueKobo = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_revenue_kobo");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfPlaySource = CursorUtil.getColumnIndexOrThrow(_cursor, "play_source");
          final int _cursorIndexOfDecisionToken = CursorUtil.getColumnIndexOrThrow(_cursor, "decision_token");
          final int _cursorIndexOfScheduledPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_play_id");
          final int _cursorIndexOfCvData = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_data");
          final int _cursorIndexOfCvAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_available");
          final int _cursorIndexOfRawUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_unique_person_count");
          final int _cursorIndexOfRawMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_max_concurrent");
          final int _cursorIndexOfRawAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_avg_concurrent");
          final int _cursorIndexOfRawTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_total_person_seconds");
          final int _cursorIndexOfCalibratedUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_unique_person_count");
          final int _cursorIndexOfCalibratedMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_max_concurrent");
          final int _cursorIndexOfCalibratedAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_avg_concurrent");
          final int _cursorIndexOfCalibratedTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_total_person_seconds");
          final int _cursorIndexOfCalibrationFactorVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "calibration_factor_version");
          final int _cursorIndexOfTamperFlagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tamper_flags_json");
          final int _cursorIndexOfMeasurementSource = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_source");
          final int _cursorIndexOfDeviceReachCount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_reach_count");
          final int _cursorIndexOfReachMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_max_concurrent");
          final int _cursorIndexOfReachAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_avg_concurrent");
          final int _cursorIndexOfReachDwellSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_dwell_seconds");
          final int _cursorIndexOfReachTurnoverPerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_turnover_per_min");
          final int _cursorIndexOfReachApproachRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_approach_ratio");
          final int _cursorIndexOfPartialPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "partial_play");
          final int _cursorIndexOfCancelledReason = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled_reason");
          final int _cursorIndexOfPlayerState = CursorUtil.getColumnIndexOrThrow(_cursor, "player_state");
          final int _cursorIndexOfNetworkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "network_quality");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
          final int _cursorIndexOfQueuedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "queued_at");
          final int _cursorIndexOfSyncAttemptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_attempted_at");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_retries");
          final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_error");
          final int _cursorIndexOfServerResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "server_response");
          final PlayQueue _result;
          // Only the first row is read, and because the lookup is on the primary key, at most one
          // row can match.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpIdempotencyKey;
            _tmpIdempotencyKey = _cursor.getString(_cursorIndexOfIdempotencyKey);
            final String _tmpScreenId;
            _tmpScreenId = _cursor.getString(_cursorIndexOfScreenId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final long _tmpPlayedAt;
            _tmpPlayedAt = _cursor.getLong(_cursorIndexOfPlayedAt);
            final long _tmpPlayDurationMs;
            _tmpPlayDurationMs = _cursor.getLong(_cursorIndexOfPlayDurationMs);
            final long _tmpExpectedRevenueKobo;
            _tmpExpectedRevenueKobo = _cursor.getLong(_cursorIndexOfExpectedRevenueKobo);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpPlaySource;
            _tmpPlaySource = _cursor.getString(_cursorIndexOfPlaySource);
            final String _tmpDecisionToken;
            if (_cursor.isNull(_cursorIndexOfDecisionToken)) {
              _tmpDecisionToken = null;
            } else {
              _tmpDecisionToken = _cursor.getString(_cursorIndexOfDecisionToken);
            }
            final String _tmpScheduledPlayId;
            if (_cursor.isNull(_cursorIndexOfScheduledPlayId)) {
              _tmpScheduledPlayId = null;
            } else {
              _tmpScheduledPlayId = _cursor.getString(_cursorIndexOfScheduledPlayId);
            }
            final String _tmpCvData;
            if (_cursor.isNull(_cursorIndexOfCvData)) {
              _tmpCvData = null;
            } else {
              _tmpCvData = _cursor.getString(_cursorIndexOfCvData);
            }
            final boolean _tmpCvAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCvAvailable);
            _tmpCvAvailable = _tmp != 0;
            final int _tmpRawUniquePersonCount;
            _tmpRawUniquePersonCount = _cursor.getInt(_cursorIndexOfRawUniquePersonCount);
            final int _tmpRawMaxConcurrent;
            _tmpRawMaxConcurrent = _cursor.getInt(_cursorIndexOfRawMaxConcurrent);
            final float _tmpRawAvgConcurrent;
            _tmpRawAvgConcurrent = _cursor.getFloat(_cursorIndexOfRawAvgConcurrent);
            final float _tmpRawTotalPersonSeconds;
            _tmpRawTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfRawTotalPersonSeconds);
            final float _tmpCalibratedUniquePersonCount;
            _tmpCalibratedUniquePersonCount = _cursor.getFloat(_cursorIndexOfCalibratedUniquePersonCount);
            final float _tmpCalibratedMaxConcurrent;
            _tmpCalibratedMaxConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedMaxConcurrent);
            final float _tmpCalibratedAvgConcurrent;
            _tmpCalibratedAvgConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedAvgConcurrent);
            final float _tmpCalibratedTotalPersonSeconds;
            _tmpCalibratedTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfCalibratedTotalPersonSeconds);
            final int _tmpCalibrationFactorVersion;
            _tmpCalibrationFactorVersion = _cursor.getInt(_cursorIndexOfCalibrationFactorVersion);
            final String _tmpTamperFlagsJson;
            _tmpTamperFlagsJson = _cursor.getString(_cursorIndexOfTamperFlagsJson);
            final String _tmpMeasurementSource;
            _tmpMeasurementSource = _cursor.getString(_cursorIndexOfMeasurementSource);
            final int _tmpDeviceReachCount;
            _tmpDeviceReachCount = _cursor.getInt(_cursorIndexOfDeviceReachCount);
            final int _tmpReachMaxConcurrent;
            _tmpReachMaxConcurrent = _cursor.getInt(_cursorIndexOfReachMaxConcurrent);
            final float _tmpReachAvgConcurrent;
            _tmpReachAvgConcurrent = _cursor.getFloat(_cursorIndexOfReachAvgConcurrent);
            final Float _tmpReachDwellSeconds;
            if (_cursor.isNull(_cursorIndexOfReachDwellSeconds)) {
              _tmpReachDwellSeconds = null;
            } else {
              _tmpReachDwellSeconds = _cursor.getFloat(_cursorIndexOfReachDwellSeconds);
            }
            final Float _tmpReachTurnoverPerMin;
            if (_cursor.isNull(_cursorIndexOfReachTurnoverPerMin)) {
              _tmpReachTurnoverPerMin = null;
            } else {
              _tmpReachTurnoverPerMin = _cursor.getFloat(_cursorIndexOfReachTurnoverPerMin);
            }
            final Float _tmpReachApproachRatio;
            if (_cursor.isNull(_cursorIndexOfReachApproachRatio)) {
              _tmpReachApproachRatio = null;
            } else {
              _tmpReachApproachRatio = _cursor.getFloat(_cursorIndexOfReachApproachRatio);
            }
            final boolean _tmpPartialPlay;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPartialPlay);
            _tmpPartialPlay = _tmp_1 != 0;
            final String _tmpCancelledReason;
            if (_cursor.isNull(_cursorIndexOfCancelledReason)) {
              _tmpCancelledReason = null;
            } else {
              _tmpCancelledReason = _cursor.getString(_cursorIndexOfCancelledReason);
            }
            final String _tmpPlayerState;
            _tmpPlayerState = _cursor.getString(_cursorIndexOfPlayerState);
            final Double _tmpNetworkQuality;
            if (_cursor.isNull(_cursorIndexOfNetworkQuality)) {
              _tmpNetworkQuality = null;
            } else {
              _tmpNetworkQuality = _cursor.getDouble(_cursorIndexOfNetworkQuality);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final long _tmpQueuedAt;
            _tmpQueuedAt = _cursor.getLong(_cursorIndexOfQueuedAt);
            final Long _tmpSyncAttemptedAt;
            if (_cursor.isNull(_cursorIndexOfSyncAttemptedAt)) {
              _tmpSyncAttemptedAt = null;
            } else {
              _tmpSyncAttemptedAt = _cursor.getLong(_cursorIndexOfSyncAttemptedAt);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final int _tmpSyncRetries;
            _tmpSyncRetries = _cursor.getInt(_cursorIndexOfSyncRetries);
            final String _tmpSyncError;
            if (_cursor.isNull(_cursorIndexOfSyncError)) {
              _tmpSyncError = null;
            } else {
              _tmpSyncError = _cursor.getString(_cursorIndexOfSyncError);
            }
            final String _tmpServerResponse;
            if (_cursor.isNull(_cursorIndexOfServerResponse)) {
              _tmpServerResponse = null;
            } else {
              _tmpServerResponse = _cursor.getString(_cursorIndexOfServerResponse);
            }
            // Builds the single entity from the same column reads as the list readers, in the same
            // argument order.
            _result = new PlayQueue(_tmpId,_tmpIdempotencyKey,_tmpScreenId,_tmpCampaignId,_tmpCreativeId,_tmpAdvertiserId,_tmpPlayedAt,_tmpPlayDurationMs,_tmpExpectedRevenueKobo,_tmpCategory,_tmpPlaySource,_tmpDecisionToken,_tmpScheduledPlayId,_tmpCvData,_tmpCvAvailable,_tmpRawUniquePersonCount,_tmpRawMaxConcurrent,_tmpRawAvgConcurrent,_tmpRawTotalPersonSeconds,_tmpCalibratedUniquePersonCount,_tmpCalibratedMaxConcurrent,_tmpCalibratedAvgConcurrent,_tmpCalibratedTotalPersonSeconds,_tmpCalibrationFactorVersion,_tmpTamperFlagsJson,_tmpMeasurementSource,_tmpDeviceReachCount,_tmpReachMaxConcurrent,_tmpReachAvgConcurrent,_tmpReachDwellSeconds,_tmpReachTurnoverPerMin,_tmpReachApproachRatio,_tmpPartialPlay,_tmpCancelledReason,_tmpPlayerState,_tmpNetworkQuality,_tmpSyncStatus,_tmpQueuedAt,_tmpSyncAttemptedAt,_tmpSyncedAt,_tmpSyncRetries,_tmpSyncError,_tmpServerResponse);
          } else {
            // No matching row gives null rather than an exception, which the @Nullable on call
            // declares.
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

  /**
   * Returns one row with this idempotency key, or null. If several rows share the key, only the
   * first row the cursor returns is used; the query has no ORDER BY, so which row comes first is
   * not fixed by this SQL.
   */
  @Override
  public Object getByIdempotencyKey(final String key,
      final Continuation<? super PlayQueue> $completion) {
    final String _sql = "SELECT * FROM play_queue WHERE idempotency_key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The key is bound as text with no null branch.
    _statement.bindString(_argIndex, key);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlayQueue>() {
      @Override
      @Nullable
      public PlayQueue call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdempotencyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "idempotency_key");
          final int _cursorIndexOfScreenId = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "played_at");
          final int _cursorIndexOfPlayDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "play_duration_ms");
          final int _cursorIndexOfExpectedRevenueKobo = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_revenue_kobo");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfPlaySource = CursorUtil.getColumnIndexOrThrow(_cursor, "play_source");
          final int _cursorIndexOfDecisionToken = CursorUtil.getColumnIndexOrThrow(_cursor, "decision_token");
          final int _cursorIndexOfScheduledPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_play_id");
          final int _cursorIndexOfCvData = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_data");
          final int _cursorIndexOfCvAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_available");
          final int _cursorIndexOfRawUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_unique_person_count");
          final int _cursorIndexOfRawMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_max_concurrent");
          final int _cursorIndexOfRawAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_avg_concurrent");
          final int _cursorIndexOfRawTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_total_person_seconds");
          final int _cursorIndexOfCalibratedUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_unique_person_count");
          final int _cursorIndexOfCalibratedMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_max_concurrent");
          final int _cursorIndexOfCalibratedAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_avg_concurrent");
          final int _cursorIndexOfCalibratedTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_total_person_seconds");
          final int _cursorIndexOfCalibrationFactorVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "calibration_factor_version");
          final int _cursorIndexOfTamperFlagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tamper_flags_json");
          final int _cursorIndexOfMeasurementSource = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_source");
          final int _cursorIndexOfDeviceReachCount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_reach_count");
          final int _cursorIndexOfReachMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_max_concurrent");
          final int _cursorIndexOfReachAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_avg_concurrent");
          final int _cursorIndexOfReachDwellSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_dwell_seconds");
          final int _cursorIndexOfReachTurnoverPerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_turnover_per_min");
          final int _cursorIndexOfReachApproachRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_approach_ratio");
          final int _cursorIndexOfPartialPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "partial_play");
          final int _cursorIndexOfCancelledReason = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled_reason");
          final int _cursorIndexOfPlayerState = CursorUtil.getColumnIndexOrThrow(_cursor, "player_state");
          final int _cursorIndexOfNetworkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "network_quality");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
          final int _cursorIndexOfQueuedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "queued_at");
          final int _cursorIndexOfSyncAttemptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_attempted_at");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_retries");
          final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_error");
          final int _cursorIndexOfServerResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "server_response");
          final PlayQueue _result;
          // A second matching row, if there is one, is never read, because moveToFirst positions
          // on one row and no loop follows.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpIdempotencyKey;
            _tmpIdempotencyKey = _cursor.getString(_cursorIndexOfIdempotencyKey);
            final String _tmpScreenId;
            _tmpScreenId = _cursor.getString(_cursorIndexOfScreenId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final long _tmpPlayedAt;
            _tmpPlayedAt = _cursor.getLong(_cursorIndexOfPlayedAt);
            final long _tmpPlayDurationMs;
            _tmpPlayDurationMs = _cursor.getLong(_cursorIndexOfPlayDurationMs);
            final long _tmpExpectedRevenueKobo;
            _tmpExpectedRevenueKobo = _cursor.getLong(_cursorIndexOfExpectedRevenueKobo);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpPlaySource;
            _tmpPlaySource = _cursor.getString(_cursorIndexOfPlaySource);
            final String _tmpDecisionToken;
            if (_cursor.isNull(_cursorIndexOfDecisionToken)) {
              _tmpDecisionToken = null;
            } else {
              _tmpDecisionToken = _cursor.getString(_cursorIndexOfDecisionToken);
            }
            final String _tmpScheduledPlayId;
            if (_cursor.isNull(_cursorIndexOfScheduledPlayId)) {
              _tmpScheduledPlayId = null;
            } else {
              _tmpScheduledPlayId = _cursor.getString(_cursorIndexOfScheduledPlayId);
            }
            final String _tmpCvData;
            if (_cursor.isNull(_cursorIndexOfCvData)) {
              _tmpCvData = null;
            } else {
              _tmpCvData = _cursor.getString(_cursorIndexOfCvData);
            }
            final boolean _tmpCvAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCvAvailable);
            _tmpCvAvailable = _tmp != 0;
            final int _tmpRawUniquePersonCount;
            _tmpRawUniquePersonCount = _cursor.getInt(_cursorIndexOfRawUniquePersonCount);
            final int _tmpRawMaxConcurrent;
            _tmpRawMaxConcurrent = _cursor.getInt(_cursorIndexOfRawMaxConcurrent);
            final float _tmpRawAvgConcurrent;
            _tmpRawAvgConcurrent = _cursor.getFloat(_cursorIndexOfRawAvgConcurrent);
            final float _tmpRawTotalPersonSeconds;
            _tmpRawTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfRawTotalPersonSeconds);
            final float _tmpCalibratedUniquePersonCount;
            _tmpCalibratedUniquePersonCount = _cursor.getFloat(_cursorIndexOfCalibratedUniquePersonCount);
            final float _tmpCalibratedMaxConcurrent;
            _tmpCalibratedMaxConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedMaxConcurrent);
            final float _tmpCalibratedAvgConcurrent;
            _tmpCalibratedAvgConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedAvgConcurrent);
            final float _tmpCalibratedTotalPersonSeconds;
            _tmpCalibratedTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfCalibratedTotalPersonSeconds);
            final int _tmpCalibrationFactorVersion;
            _tmpCalibrationFactorVersion = _cursor.getInt(_cursorIndexOfCalibrationFactorVersion);
            final String _tmpTamperFlagsJson;
            _tmpTamperFlagsJson = _cursor.getString(_cursorIndexOfTamperFlagsJson);
            final String _tmpMeasurementSource;
            _tmpMeasurementSource = _cursor.getString(_cursorIndexOfMeasurementSource);
            final int _tmpDeviceReachCount;
            _tmpDeviceReachCount = _cursor.getInt(_cursorIndexOfDeviceReachCount);
            final int _tmpReachMaxConcurrent;
            _tmpReachMaxConcurrent = _cursor.getInt(_cursorIndexOfReachMaxConcurrent);
            final float _tmpReachAvgConcurrent;
            _tmpReachAvgConcurrent = _cursor.getFloat(_cursorIndexOfReachAvgConcurrent);
            final Float _tmpReachDwellSeconds;
            if (_cursor.isNull(_cursorIndexOfReachDwellSeconds)) {
              _tmpReachDwellSeconds = null;
            } else {
              _tmpReachDwellSeconds = _cursor.getFloat(_cursorIndexOfReachDwellSeconds);
            }
            final Float _tmpReachTurnoverPerMin;
            if (_cursor.isNull(_cursorIndexOfReachTurnoverPerMin)) {
              _tmpReachTurnoverPerMin = null;
            } else {
              _tmpReachTurnoverPerMin = _cursor.getFloat(_cursorIndexOfReachTurnoverPerMin);
            }
            final Float _tmpReachApproachRatio;
            if (_cursor.isNull(_cursorIndexOfReachApproachRatio)) {
              _tmpReachApproachRatio = null;
            } else {
              _tmpReachApproachRatio = _cursor.getFloat(_cursorIndexOfReachApproachRatio);
            }
            final boolean _tmpPartialPlay;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPartialPlay);
            _tmpPartialPlay = _tmp_1 != 0;
            final String _tmpCancelledReason;
            if (_cursor.isNull(_cursorIndexOfCancelledReason)) {
              _tmpCancelledReason = null;
            } else {
              _tmpCancelledReason = _cursor.getString(_cursorIndexOfCancelledReason);
            }
            final String _tmpPlayerState;
            _tmpPlayerState = _cursor.getString(_cursorIndexOfPlayerState);
            final Double _tmpNetworkQuality;
            if (_cursor.isNull(_cursorIndexOfNetworkQuality)) {
              _tmpNetworkQuality = null;
            } else {
              _tmpNetworkQuality = _cursor.getDouble(_cursorIndexOfNetworkQuality);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final long _tmpQueuedAt;
            _tmpQueuedAt = _cursor.getLong(_cursorIndexOfQueuedAt);
            final Long _tmpSyncAttemptedAt;
            if (_cursor.isNull(_cursorIndexOfSyncAttemptedAt)) {
              _tmpSyncAttemptedAt = null;
            } else {
              _tmpSyncAttemptedAt = _cursor.getLong(_cursorIndexOfSyncAttemptedAt);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final int _tmpSyncRetries;
            _tmpSyncRetries = _cursor.getInt(_cursorIndexOfSyncRetries);
            final String _tmpSyncError;
            if (_cursor.isNull(_cursorIndexOfSyncError)) {
              _tmpSyncError = null;
            } else {
              _tmpSyncError = _cursor.getString(_cursorIndexOfSyncError);
            }
            final String _tmpServerResponse;
            if (_cursor.isNull(_cursorIndexOfServerResponse)) {
              _tmpServerResponse = null;
            } else {
              _tmpServerResponse = _cursor.getString(_cursorIndexOfServerResponse);
            }
            _result = new PlayQueue(_tmpId,_tmpIdempotencyKey,_tmpScreenId,_tmpCampaignId,_tmpCreativeId,_tmpAdvertiserId,_tmpPlayedAt,_tmpPlayDurationMs,_tmpExpectedRevenueKobo,_tmpCategory,_tmpPlaySource,_tmpDecisionToken,_tmpScheduledPlayId,_tmpCvData,_tmpCvAvailable,_tmpRawUniquePersonCount,_tmpRawMaxConcurrent,_tmpRawAvgConcurrent,_tmpRawTotalPersonSeconds,_tmpCalibratedUniquePersonCount,_tmpCalibratedMaxConcurrent,_tmpCalibratedAvgConcurrent,_tmpCalibratedTotalPersonSeconds,_tmpCalibrationFactorVersion,_tmpTamperFlagsJson,_tmpMeasurementSource,_tmpDeviceReachCount,_tmpReachMaxConcurrent,_tmpReachAvgConcurrent,_tmpReachDwellSeconds,_tmpReachTurnoverPerMin,_tmpReachApproachRatio,_tmpPartialPlay,_tmpCancelledReason,_tmpPlayerState,_tmpNetworkQuality,_tmpSyncStatus,_tmpQueuedAt,_tmpSyncAttemptedAt,_tmpSyncedAt,_tmpSyncRetries,_tmpSyncError,_tmpServerResponse);
          } else {
            // An unknown key gives null, which lets a caller check for an earlier copy of a play
            // before inserting it.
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

  /**
   * Returns a Flow that runs the count when collected and again each time Room reports a write to
   * play_queue, the one table named in the array. Only 'pending' and 'failed' rows are counted, so
   * a row drops out of the number while it is 'syncing' and comes back if incrementRetries moves
   * it to 'failed'.
   */
  @Override
  public Flow<Integer> observeQueueSize() {
    final String _sql = "SELECT COUNT(*) FROM play_queue WHERE sync_status IN ('pending', 'failed')";
    // The query object is acquired once for the whole life of the Flow rather than once per run,
    // because the callable runs again after every table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"play_queue"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields exactly one row, so the branch that returns 0 is a fallback
          // only.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The query object must survive for the next
          // emission, so it is not released here.
          _cursor.close();
        }
      }

      // Releases the pooled query when the callable object is finalized. This is the only release
      // point for a statement reused across emissions, since the per-run finally closes only the
      // cursor.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Selects plays for one screen in the half-open range fromTime inclusive to toTime exclusive,
   * newest first, with no row limit. For example, fromTime 1000 and toTime 2000 include a play at
   * 1000 and exclude one at 2000. fromTime greater than or equal to toTime returns an empty list.
   */
  @Override
  public Object getPlaysByScreen(final String screenId, final long fromTime, final long toTime,
      final Continuation<? super List<PlayQueue>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM play_queue\n"
            + "        WHERE screen_id = ?\n"
            + "          AND played_at >= ?\n"
            + "          AND played_at < ?\n"
            + "        ORDER BY played_at DESC\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Bound in placeholder order: the screen id as text, then the two bounds as integers.
    _statement.bindString(_argIndex, screenId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlayQueue>>() {
      @Override
      @NonNull
      public List<PlayQueue> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdempotencyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "idempotency_key");
          final int _cursorIndexOfScreenId = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "played_at");
          final int _cursorIndexOfPlayDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "play_duration_ms");
          final int _cursorIndexOfExpectedRevenueKobo = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_revenue_kobo");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfPlaySource = CursorUtil.getColumnIndexOrThrow(_cursor, "play_source");
          final int _cursorIndexOfDecisionToken = CursorUtil.getColumnIndexOrThrow(_cursor, "decision_token");
          final int _cursorIndexOfScheduledPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_play_id");
          final int _cursorIndexOfCvData = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_data");
          final int _cursorIndexOfCvAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_available");
          final int _cursorIndexOfRawUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_unique_person_count");
          final int _cursorIndexOfRawMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_max_concurrent");
          final int _cursorIndexOfRawAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_avg_concurrent");
          final int _cursorIndexOfRawTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_total_person_seconds");
          final int _cursorIndexOfCalibratedUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_unique_person_count");
          final int _cursorIndexOfCalibratedMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_max_concurrent");
          final int _cursorIndexOfCalibratedAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_avg_concurrent");
          final int _cursorIndexOfCalibratedTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_total_person_seconds");
          final int _cursorIndexOfCalibrationFactorVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "calibration_factor_version");
          final int _cursorIndexOfTamperFlagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tamper_flags_json");
          final int _cursorIndexOfMeasurementSource = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_source");
          final int _cursorIndexOfDeviceReachCount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_reach_count");
          final int _cursorIndexOfReachMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_max_concurrent");
          final int _cursorIndexOfReachAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_avg_concurrent");
          final int _cursorIndexOfReachDwellSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_dwell_seconds");
          final int _cursorIndexOfReachTurnoverPerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_turnover_per_min");
          final int _cursorIndexOfReachApproachRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_approach_ratio");
          final int _cursorIndexOfPartialPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "partial_play");
          final int _cursorIndexOfCancelledReason = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled_reason");
          final int _cursorIndexOfPlayerState = CursorUtil.getColumnIndexOrThrow(_cursor, "player_state");
          final int _cursorIndexOfNetworkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "network_quality");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
          final int _cursorIndexOfQueuedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "queued_at");
          final int _cursorIndexOfSyncAttemptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_attempted_at");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_retries");
          final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_error");
          final int _cursorIndexOfServerResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "server_response");
          // The list is sized to the full row count, since no LIMIT applies here.
          final List<PlayQueue> _result = new ArrayList<PlayQueue>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlayQueue _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpIdempotencyKey;
            _tmpIdempotencyKey = _cursor.getString(_cursorIndexOfIdempotencyKey);
            final String _tmpScreenId;
            _tmpScreenId = _cursor.getString(_cursorIndexOfScreenId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final long _tmpPlayedAt;
            _tmpPlayedAt = _cursor.getLong(_cursorIndexOfPlayedAt);
            final long _tmpPlayDurationMs;
            _tmpPlayDurationMs = _cursor.getLong(_cursorIndexOfPlayDurationMs);
            final long _tmpExpectedRevenueKobo;
            _tmpExpectedRevenueKobo = _cursor.getLong(_cursorIndexOfExpectedRevenueKobo);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpPlaySource;
            _tmpPlaySource = _cursor.getString(_cursorIndexOfPlaySource);
            final String _tmpDecisionToken;
            if (_cursor.isNull(_cursorIndexOfDecisionToken)) {
              _tmpDecisionToken = null;
            } else {
              _tmpDecisionToken = _cursor.getString(_cursorIndexOfDecisionToken);
            }
            final String _tmpScheduledPlayId;
            if (_cursor.isNull(_cursorIndexOfScheduledPlayId)) {
              _tmpScheduledPlayId = null;
            } else {
              _tmpScheduledPlayId = _cursor.getString(_cursorIndexOfScheduledPlayId);
            }
            final String _tmpCvData;
            if (_cursor.isNull(_cursorIndexOfCvData)) {
              _tmpCvData = null;
            } else {
              _tmpCvData = _cursor.getString(_cursorIndexOfCvData);
            }
            final boolean _tmpCvAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCvAvailable);
            _tmpCvAvailable = _tmp != 0;
            final int _tmpRawUniquePersonCount;
            _tmpRawUniquePersonCount = _cursor.getInt(_cursorIndexOfRawUniquePersonCount);
            final int _tmpRawMaxConcurrent;
            _tmpRawMaxConcurrent = _cursor.getInt(_cursorIndexOfRawMaxConcurrent);
            final float _tmpRawAvgConcurrent;
            _tmpRawAvgConcurrent = _cursor.getFloat(_cursorIndexOfRawAvgConcurrent);
            final float _tmpRawTotalPersonSeconds;
            _tmpRawTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfRawTotalPersonSeconds);
            final float _tmpCalibratedUniquePersonCount;
            _tmpCalibratedUniquePersonCount = _cursor.getFloat(_cursorIndexOfCalibratedUniquePersonCount);
            final float _tmpCalibratedMaxConcurrent;
            _tmpCalibratedMaxConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedMaxConcurrent);
            final float _tmpCalibratedAvgConcurrent;
            _tmpCalibratedAvgConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedAvgConcurrent);
            final float _tmpCalibratedTotalPersonSeconds;
            _tmpCalibratedTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfCalibratedTotalPersonSeconds);
            final int _tmpCalibrationFactorVersion;
            _tmpCalibrationFactorVersion = _cursor.getInt(_cursorIndexOfCalibrationFactorVersion);
            final String _tmpTamperFlagsJson;
            _tmpTamperFlagsJson = _cursor.getString(_cursorIndexOfTamperFlagsJson);
            final String _tmpMeasurementSource;
            _tmpMeasurementSource = _cursor.getString(_cursorIndexOfMeasurementSource);
            final int _tmpDeviceReachCount;
            _tmpDeviceReachCount = _cursor.getInt(_cursorIndexOfDeviceReachCount);
            final int _tmpReachMaxConcurrent;
            _tmpReachMaxConcurrent = _cursor.getInt(_cursorIndexOfReachMaxConcurrent);
            final float _tmpReachAvgConcurrent;
            _tmpReachAvgConcurrent = _cursor.getFloat(_cursorIndexOfReachAvgConcurrent);
            final Float _tmpReachDwellSeconds;
            if (_cursor.isNull(_cursorIndexOfReachDwellSeconds)) {
              _tmpReachDwellSeconds = null;
            } else {
              _tmpReachDwellSeconds = _cursor.getFloat(_cursorIndexOfReachDwellSeconds);
            }
            final Float _tmpReachTurnoverPerMin;
            if (_cursor.isNull(_cursorIndexOfReachTurnoverPerMin)) {
              _tmpReachTurnoverPerMin = null;
            } else {
              _tmpReachTurnoverPerMin = _cursor.getFloat(_cursorIndexOfReachTurnoverPerMin);
            }
            final Float _tmpReachApproachRatio;
            if (_cursor.isNull(_cursorIndexOfReachApproachRatio)) {
              _tmpReachApproachRatio = null;
            } else {
              _tmpReachApproachRatio = _cursor.getFloat(_cursorIndexOfReachApproachRatio);
            }
            final boolean _tmpPartialPlay;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPartialPlay);
            _tmpPartialPlay = _tmp_1 != 0;
            final String _tmpCancelledReason;
            if (_cursor.isNull(_cursorIndexOfCancelledReason)) {
              _tmpCancelledReason = null;
            } else {
              _tmpCancelledReason = _cursor.getString(_cursorIndexOfCancelledReason);
            }
            final String _tmpPlayerState;
            _tmpPlayerState = _cursor.getString(_cursorIndexOfPlayerState);
            final Double _tmpNetworkQuality;
            if (_cursor.isNull(_cursorIndexOfNetworkQuality)) {
              _tmpNetworkQuality = null;
            } else {
              _tmpNetworkQuality = _cursor.getDouble(_cursorIndexOfNetworkQuality);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final long _tmpQueuedAt;
            _tmpQueuedAt = _cursor.getLong(_cursorIndexOfQueuedAt);
            final Long _tmpSyncAttemptedAt;
            if (_cursor.isNull(_cursorIndexOfSyncAttemptedAt)) {
              _tmpSyncAttemptedAt = null;
            } else {
              _tmpSyncAttemptedAt = _cursor.getLong(_cursorIndexOfSyncAttemptedAt);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final int _tmpSyncRetries;
            _tmpSyncRetries = _cursor.getInt(_cursorIndexOfSyncRetries);
            final String _tmpSyncError;
            if (_cursor.isNull(_cursorIndexOfSyncError)) {
              _tmpSyncError = null;
            } else {
              _tmpSyncError = _cursor.getString(_cursorIndexOfSyncError);
            }
            final String _tmpServerResponse;
            if (_cursor.isNull(_cursorIndexOfServerResponse)) {
              _tmpServerResponse = null;
            } else {
              _tmpServerResponse = _cursor.getString(_cursorIndexOfServerResponse);
            }
            // Rows keep the descending played_at order of the query as they are added.
            _item = new PlayQueue(_tmpId,_tmpIdempotencyKey,_tmpScreenId,_tmpCampaignId,_tmpCreativeId,_tmpAdvertiserId,_tmpPlayedAt,_tmpPlayDurationMs,_tmpExpectedRevenueKobo,_tmpCategory,_tmpPlaySource,_tmpDecisionToken,_tmpScheduledPlayId,_tmpCvData,_tmpCvAvailable,_tmpRawUniquePersonCount,_tmpRawMaxConcurrent,_tmpRawAvgConcurrent,_tmpRawTotalPersonSeconds,_tmpCalibratedUniquePersonCount,_tmpCalibratedMaxConcurrent,_tmpCalibratedAvgConcurrent,_tmpCalibratedTotalPersonSeconds,_tmpCalibrationFactorVersion,_tmpTamperFlagsJson,_tmpMeasurementSource,_tmpDeviceReachCount,_tmpReachMaxConcurrent,_tmpReachAvgConcurrent,_tmpReachDwellSeconds,_tmpReachTurnoverPerMin,_tmpReachApproachRatio,_tmpPartialPlay,_tmpCancelledReason,_tmpPlayerState,_tmpNetworkQuality,_tmpSyncStatus,_tmpQueuedAt,_tmpSyncAttemptedAt,_tmpSyncedAt,_tmpSyncRetries,_tmpSyncError,_tmpServerResponse);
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

  /**
   * Returns every row for the campaign, in any status, newest play first. With no LIMIT, the whole
   * result is loaded into memory at once.
   */
  @Override
  public Object getPlaysByCampaign(final String campaignId,
      final Continuation<? super List<PlayQueue>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM play_queue\n"
            + "        WHERE campaign_id = ?\n"
            + "        ORDER BY played_at DESC\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // campaignId is bound as text with no null branch.
    _statement.bindString(_argIndex, campaignId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlayQueue>>() {
      @Override
      @NonNull
      public List<PlayQueue> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdempotencyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "idempotency_key");
          final int _cursorIndexOfScreenId = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "played_at");
          final int _cursorIndexOfPlayDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "play_duration_ms");
          final int _cursorIndexOfExpectedRevenueKobo = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_revenue_kobo");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfPlaySource = CursorUtil.getColumnIndexOrThrow(_cursor, "play_source");
          final int _cursorIndexOfDecisionToken = CursorUtil.getColumnIndexOrThrow(_cursor, "decision_token");
          final int _cursorIndexOfScheduledPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_play_id");
          final int _cursorIndexOfCvData = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_data");
          final int _cursorIndexOfCvAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_available");
          final int _cursorIndexOfRawUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_unique_person_count");
          final int _cursorIndexOfRawMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_max_concurrent");
          final int _cursorIndexOfRawAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_avg_concurrent");
          final int _cursorIndexOfRawTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_total_person_seconds");
          final int _cursorIndexOfCalibratedUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_unique_person_count");
          final int _cursorIndexOfCalibratedMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_max_concurrent");
          final int _cursorIndexOfCalibratedAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_avg_concurrent");
          final int _cursorIndexOfCalibratedTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_total_person_seconds");
          final int _cursorIndexOfCalibrationFactorVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "calibration_factor_version");
          final int _cursorIndexOfTamperFlagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tamper_flags_json");
          final int _cursorIndexOfMeasurementSource = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_source");
          final int _cursorIndexOfDeviceReachCount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_reach_count");
          final int _cursorIndexOfReachMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_max_concurrent");
          final int _cursorIndexOfReachAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_avg_concurrent");
          final int _cursorIndexOfReachDwellSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_dwell_seconds");
          final int _cursorIndexOfReachTurnoverPerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_turnover_per_min");
          final int _cursorIndexOfReachApproachRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_approach_ratio");
          final int _cursorIndexOfPartialPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "partial_play");
          final int _cursorIndexOfCancelledReason = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled_reason");
          final int _cursorIndexOfPlayerState = CursorUtil.getColumnIndexOrThrow(_cursor, "player_state");
          final int _cursorIndexOfNetworkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "network_quality");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
          final int _cursorIndexOfQueuedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "queued_at");
          final int _cursorIndexOfSyncAttemptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_attempted_at");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_retries");
          final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_error");
          final int _cursorIndexOfServerResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "server_response");
          // An unknown campaign gives an empty list, never null.
          final List<PlayQueue> _result = new ArrayList<PlayQueue>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlayQueue _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpIdempotencyKey;
            _tmpIdempotencyKey = _cursor.getString(_cursorIndexOfIdempotencyKey);
            final String _tmpScreenId;
            _tmpScreenId = _cursor.getString(_cursorIndexOfScreenId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final long _tmpPlayedAt;
            _tmpPlayedAt = _cursor.getLong(_cursorIndexOfPlayedAt);
            final long _tmpPlayDurationMs;
            _tmpPlayDurationMs = _cursor.getLong(_cursorIndexOfPlayDurationMs);
            final long _tmpExpectedRevenueKobo;
            _tmpExpectedRevenueKobo = _cursor.getLong(_cursorIndexOfExpectedRevenueKobo);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpPlaySource;
            _tmpPlaySource = _cursor.getString(_cursorIndexOfPlaySource);
            final String _tmpDecisionToken;
            if (_cursor.isNull(_cursorIndexOfDecisionToken)) {
              _tmpDecisionToken = null;
            } else {
              _tmpDecisionToken = _cursor.getString(_cursorIndexOfDecisionToken);
            }
            final String _tmpScheduledPlayId;
            if (_cursor.isNull(_cursorIndexOfScheduledPlayId)) {
              _tmpScheduledPlayId = null;
            } else {
              _tmpScheduledPlayId = _cursor.getString(_cursorIndexOfScheduledPlayId);
            }
            final String _tmpCvData;
            if (_cursor.isNull(_cursorIndexOfCvData)) {
              _tmpCvData = null;
            } else {
              _tmpCvData = _cursor.getString(_cursorIndexOfCvData);
            }
            final boolean _tmpCvAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCvAvailable);
            _tmpCvAvailable = _tmp != 0;
            final int _tmpRawUniquePersonCount;
            _tmpRawUniquePersonCount = _cursor.getInt(_cursorIndexOfRawUniquePersonCount);
            final int _tmpRawMaxConcurrent;
            _tmpRawMaxConcurrent = _cursor.getInt(_cursorIndexOfRawMaxConcurrent);
            final float _tmpRawAvgConcurrent;
            _tmpRawAvgConcurrent = _cursor.getFloat(_cursorIndexOfRawAvgConcurrent);
            final float _tmpRawTotalPersonSeconds;
            _tmpRawTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfRawTotalPersonSeconds);
            final float _tmpCalibratedUniquePersonCount;
            _tmpCalibratedUniquePersonCount = _cursor.getFloat(_cursorIndexOfCalibratedUniquePersonCount);
            final float _tmpCalibratedMaxConcurrent;
            _tmpCalibratedMaxConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedMaxConcurrent);
            final float _tmpCalibratedAvgConcurrent;
            _tmpCalibratedAvgConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedAvgConcurrent);
            final float _tmpCalibratedTotalPersonSeconds;
            _tmpCalibratedTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfCalibratedTotalPersonSeconds);
            final int _tmpCalibrationFactorVersion;
            _tmpCalibrationFactorVersion = _cursor.getInt(_cursorIndexOfCalibrationFactorVersion);
            final String _tmpTamperFlagsJson;
            _tmpTamperFlagsJson = _cursor.getString(_cursorIndexOfTamperFlagsJson);
            final String _tmpMeasurementSource;
            _tmpMeasurementSource = _cursor.getString(_cursorIndexOfMeasurementSource);
            final int _tmpDeviceReachCount;
            _tmpDeviceReachCount = _cursor.getInt(_cursorIndexOfDeviceReachCount);
            final int _tmpReachMaxConcurrent;
            _tmpReachMaxConcurrent = _cursor.getInt(_cursorIndexOfReachMaxConcurrent);
            final float _tmpReachAvgConcurrent;
            _tmpReachAvgConcurrent = _cursor.getFloat(_cursorIndexOfReachAvgConcurrent);
            final Float _tmpReachDwellSeconds;
            if (_cursor.isNull(_cursorIndexOfReachDwellSeconds)) {
              _tmpReachDwellSeconds = null;
            } else {
              _tmpReachDwellSeconds = _cursor.getFloat(_cursorIndexOfReachDwellSeconds);
            }
            final Float _tmpReachTurnoverPerMin;
            if (_cursor.isNull(_cursorIndexOfReachTurnoverPerMin)) {
              _tmpReachTurnoverPerMin = null;
            } else {
              _tmpReachTurnoverPerMin = _cursor.getFloat(_cursorIndexOfReachTurnoverPerMin);
            }
            final Float _tmpReachApproachRatio;
            if (_cursor.isNull(_cursorIndexOfReachApproachRatio)) {
              _tmpReachApproachRatio = null;
            } else {
              _tmpReachApproachRatio = _cursor.getFloat(_cursorIndexOfReachApproachRatio);
            }
            final boolean _tmpPartialPlay;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPartialPlay);
            _tmpPartialPlay = _tmp_1 != 0;
            final String _tmpCancelledReason;
            if (_cursor.isNull(_cursorIndexOfCancelledReason)) {
              _tmpCancelledReason = null;
            } else {
              _tmpCancelledReason = _cursor.getString(_cursorIndexOfCancelledReason);
            }
            final String _tmpPlayerState;
            _tmpPlayerState = _cursor.getString(_cursorIndexOfPlayerState);
            final Double _tmpNetworkQuality;
            if (_cursor.isNull(_cursorIndexOfNetworkQuality)) {
              _tmpNetworkQuality = null;
            } else {
              _tmpNetworkQuality = _cursor.getDouble(_cursorIndexOfNetworkQuality);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final long _tmpQueuedAt;
            _tmpQueuedAt = _cursor.getLong(_cursorIndexOfQueuedAt);
            final Long _tmpSyncAttemptedAt;
            if (_cursor.isNull(_cursorIndexOfSyncAttemptedAt)) {
              _tmpSyncAttemptedAt = null;
            } else {
              _tmpSyncAttemptedAt = _cursor.getLong(_cursorIndexOfSyncAttemptedAt);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final int _tmpSyncRetries;
            _tmpSyncRetries = _cursor.getInt(_cursorIndexOfSyncRetries);
            final String _tmpSyncError;
            if (_cursor.isNull(_cursorIndexOfSyncError)) {
              _tmpSyncError = null;
            } else {
              _tmpSyncError = _cursor.getString(_cursorIndexOfSyncError);
            }
            final String _tmpServerResponse;
            if (_cursor.isNull(_cursorIndexOfServerResponse)) {
              _tmpServerResponse = null;
            } else {
              _tmpServerResponse = _cursor.getString(_cursorIndexOfServerResponse);
            }
            _item = new PlayQueue(_tmpId,_tmpIdempotencyKey,_tmpScreenId,_tmpCampaignId,_tmpCreativeId,_tmpAdvertiserId,_tmpPlayedAt,_tmpPlayDurationMs,_tmpExpectedRevenueKobo,_tmpCategory,_tmpPlaySource,_tmpDecisionToken,_tmpScheduledPlayId,_tmpCvData,_tmpCvAvailable,_tmpRawUniquePersonCount,_tmpRawMaxConcurrent,_tmpRawAvgConcurrent,_tmpRawTotalPersonSeconds,_tmpCalibratedUniquePersonCount,_tmpCalibratedMaxConcurrent,_tmpCalibratedAvgConcurrent,_tmpCalibratedTotalPersonSeconds,_tmpCalibrationFactorVersion,_tmpTamperFlagsJson,_tmpMeasurementSource,_tmpDeviceReachCount,_tmpReachMaxConcurrent,_tmpReachAvgConcurrent,_tmpReachDwellSeconds,_tmpReachTurnoverPerMin,_tmpReachApproachRatio,_tmpPartialPlay,_tmpCancelledReason,_tmpPlayerState,_tmpNetworkQuality,_tmpSyncStatus,_tmpQueuedAt,_tmpSyncAttemptedAt,_tmpSyncedAt,_tmpSyncRetries,_tmpSyncError,_tmpServerResponse);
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

  /**
   * status is compared with sync_status exactly as written in the SQL. A string no row uses gives
   * 0 rather than an error, so a mistyped status name fails silently.
   */
  @Override
  public Object countByStatus(final String status, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM play_queue WHERE sync_status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status string is bound, not spliced into the SQL, so any value, including one containing
    // quotes, is matched literally.
    _statement.bindString(_argIndex, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The single COUNT row is always present, so this returns the real count; the else
          // branch with 0 is a fallback.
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

  /**
   * Gives the same result as countByStatus with 'pending', but the status is fixed in the SQL, so
   * no argument is bound and the query is acquired with 0 arguments.
   */
  @Override
  public Object countPending(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM play_queue WHERE sync_status = 'pending'";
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

  /**
   * Counts only 'synced' rows, the same set deleteSyncedPlays draws from, so this count falls
   * after a prune.
   */
  @Override
  public Object countSynced(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM play_queue WHERE sync_status = 'synced'";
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

  /**
   * Counts 'failed' rows whether or not they are due yet under getRetryablePlays' cutoff, so it
   * can be larger than any retry batch.
   */
  @Override
  public Object countFailed(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM play_queue WHERE sync_status = 'failed'";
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

  /**
   * Counts rows parked by markDeadLetter; the number falls only through resetToPending, delete or
   * deleteAll.
   */
  @Override
  public Object countDeadLetter(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM play_queue WHERE sync_status = 'dead_letter'";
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

  /**
   * Returns up to limit dead-letter rows, most recent attempt first. SQLite sorts NULL as the
   * lowest value, so in this descending order rows with a NULL sync_attempted_at come last;
   * markDeadLetter always sets that column, so such rows can only be ones that reached this status
   * some other way.
   */
  @Override
  public Object getDeadLetterPlays(final int limit,
      final Continuation<? super List<PlayQueue>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM play_queue\n"
            + "        WHERE sync_status = 'dead_letter'\n"
            + "        ORDER BY sync_attempted_at DESC\n"
            + "        LIMIT ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit fills LIMIT ?, with the same SQLite rules as batchSize: 0 gives no rows, and a
    // negative value gives all of them.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlayQueue>>() {
      @Override
      @NonNull
      public List<PlayQueue> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdempotencyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "idempotency_key");
          final int _cursorIndexOfScreenId = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCreativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_id");
          final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertiser_id");
          final int _cursorIndexOfPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "played_at");
          final int _cursorIndexOfPlayDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "play_duration_ms");
          final int _cursorIndexOfExpectedRevenueKobo = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_revenue_kobo");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfPlaySource = CursorUtil.getColumnIndexOrThrow(_cursor, "play_source");
          final int _cursorIndexOfDecisionToken = CursorUtil.getColumnIndexOrThrow(_cursor, "decision_token");
          final int _cursorIndexOfScheduledPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_play_id");
          final int _cursorIndexOfCvData = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_data");
          final int _cursorIndexOfCvAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "cv_available");
          final int _cursorIndexOfRawUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_unique_person_count");
          final int _cursorIndexOfRawMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_max_concurrent");
          final int _cursorIndexOfRawAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_avg_concurrent");
          final int _cursorIndexOfRawTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_total_person_seconds");
          final int _cursorIndexOfCalibratedUniquePersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_unique_person_count");
          final int _cursorIndexOfCalibratedMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_max_concurrent");
          final int _cursorIndexOfCalibratedAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_avg_concurrent");
          final int _cursorIndexOfCalibratedTotalPersonSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrated_total_person_seconds");
          final int _cursorIndexOfCalibrationFactorVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "calibration_factor_version");
          final int _cursorIndexOfTamperFlagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tamper_flags_json");
          final int _cursorIndexOfMeasurementSource = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement_source");
          final int _cursorIndexOfDeviceReachCount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_reach_count");
          final int _cursorIndexOfReachMaxConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_max_concurrent");
          final int _cursorIndexOfReachAvgConcurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_avg_concurrent");
          final int _cursorIndexOfReachDwellSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_dwell_seconds");
          final int _cursorIndexOfReachTurnoverPerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_turnover_per_min");
          final int _cursorIndexOfReachApproachRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_approach_ratio");
          final int _cursorIndexOfPartialPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "partial_play");
          final int _cursorIndexOfCancelledReason = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled_reason");
          final int _cursorIndexOfPlayerState = CursorUtil.getColumnIndexOrThrow(_cursor, "player_state");
          final int _cursorIndexOfNetworkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "network_quality");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
          final int _cursorIndexOfQueuedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "queued_at");
          final int _cursorIndexOfSyncAttemptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_attempted_at");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_retries");
          final int _cursorIndexOfSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_error");
          final int _cursorIndexOfServerResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "server_response");
          // The list is pre-sized to at most limit rows when limit is not negative.
          final List<PlayQueue> _result = new ArrayList<PlayQueue>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlayQueue _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpIdempotencyKey;
            _tmpIdempotencyKey = _cursor.getString(_cursorIndexOfIdempotencyKey);
            final String _tmpScreenId;
            _tmpScreenId = _cursor.getString(_cursorIndexOfScreenId);
            final String _tmpCampaignId;
            _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            final String _tmpCreativeId;
            _tmpCreativeId = _cursor.getString(_cursorIndexOfCreativeId);
            final String _tmpAdvertiserId;
            _tmpAdvertiserId = _cursor.getString(_cursorIndexOfAdvertiserId);
            final long _tmpPlayedAt;
            _tmpPlayedAt = _cursor.getLong(_cursorIndexOfPlayedAt);
            final long _tmpPlayDurationMs;
            _tmpPlayDurationMs = _cursor.getLong(_cursorIndexOfPlayDurationMs);
            final long _tmpExpectedRevenueKobo;
            _tmpExpectedRevenueKobo = _cursor.getLong(_cursorIndexOfExpectedRevenueKobo);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpPlaySource;
            _tmpPlaySource = _cursor.getString(_cursorIndexOfPlaySource);
            final String _tmpDecisionToken;
            if (_cursor.isNull(_cursorIndexOfDecisionToken)) {
              _tmpDecisionToken = null;
            } else {
              _tmpDecisionToken = _cursor.getString(_cursorIndexOfDecisionToken);
            }
            final String _tmpScheduledPlayId;
            if (_cursor.isNull(_cursorIndexOfScheduledPlayId)) {
              _tmpScheduledPlayId = null;
            } else {
              _tmpScheduledPlayId = _cursor.getString(_cursorIndexOfScheduledPlayId);
            }
            final String _tmpCvData;
            if (_cursor.isNull(_cursorIndexOfCvData)) {
              _tmpCvData = null;
            } else {
              _tmpCvData = _cursor.getString(_cursorIndexOfCvData);
            }
            final boolean _tmpCvAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCvAvailable);
            _tmpCvAvailable = _tmp != 0;
            final int _tmpRawUniquePersonCount;
            _tmpRawUniquePersonCount = _cursor.getInt(_cursorIndexOfRawUniquePersonCount);
            final int _tmpRawMaxConcurrent;
            _tmpRawMaxConcurrent = _cursor.getInt(_cursorIndexOfRawMaxConcurrent);
            final float _tmpRawAvgConcurrent;
            _tmpRawAvgConcurrent = _cursor.getFloat(_cursorIndexOfRawAvgConcurrent);
            final float _tmpRawTotalPersonSeconds;
            _tmpRawTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfRawTotalPersonSeconds);
            final float _tmpCalibratedUniquePersonCount;
            _tmpCalibratedUniquePersonCount = _cursor.getFloat(_cursorIndexOfCalibratedUniquePersonCount);
            final float _tmpCalibratedMaxConcurrent;
            _tmpCalibratedMaxConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedMaxConcurrent);
            final float _tmpCalibratedAvgConcurrent;
            _tmpCalibratedAvgConcurrent = _cursor.getFloat(_cursorIndexOfCalibratedAvgConcurrent);
            final float _tmpCalibratedTotalPersonSeconds;
            _tmpCalibratedTotalPersonSeconds = _cursor.getFloat(_cursorIndexOfCalibratedTotalPersonSeconds);
            final int _tmpCalibrationFactorVersion;
            _tmpCalibrationFactorVersion = _cursor.getInt(_cursorIndexOfCalibrationFactorVersion);
            final String _tmpTamperFlagsJson;
            _tmpTamperFlagsJson = _cursor.getString(_cursorIndexOfTamperFlagsJson);
            final String _tmpMeasurementSource;
            _tmpMeasurementSource = _cursor.getString(_cursorIndexOfMeasurementSource);
            final int _tmpDeviceReachCount;
            _tmpDeviceReachCount = _cursor.getInt(_cursorIndexOfDeviceReachCount);
            final int _tmpReachMaxConcurrent;
            _tmpReachMaxConcurrent = _cursor.getInt(_cursorIndexOfReachMaxConcurrent);
            final float _tmpReachAvgConcurrent;
            _tmpReachAvgConcurrent = _cursor.getFloat(_cursorIndexOfReachAvgConcurrent);
            final Float _tmpReachDwellSeconds;
            if (_cursor.isNull(_cursorIndexOfReachDwellSeconds)) {
              _tmpReachDwellSeconds = null;
            } else {
              _tmpReachDwellSeconds = _cursor.getFloat(_cursorIndexOfReachDwellSeconds);
            }
            final Float _tmpReachTurnoverPerMin;
            if (_cursor.isNull(_cursorIndexOfReachTurnoverPerMin)) {
              _tmpReachTurnoverPerMin = null;
            } else {
              _tmpReachTurnoverPerMin = _cursor.getFloat(_cursorIndexOfReachTurnoverPerMin);
            }
            final Float _tmpReachApproachRatio;
            if (_cursor.isNull(_cursorIndexOfReachApproachRatio)) {
              _tmpReachApproachRatio = null;
            } else {
              _tmpReachApproachRatio = _cursor.getFloat(_cursorIndexOfReachApproachRatio);
            }
            final boolean _tmpPartialPlay;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPartialPlay);
            _tmpPartialPlay = _tmp_1 != 0;
            final String _tmpCancelledReason;
            if (_cursor.isNull(_cursorIndexOfCancelledReason)) {
              _tmpCancelledReason = null;
            } else {
              _tmpCancelledReason = _cursor.getString(_cursorIndexOfCancelledReason);
            }
            final String _tmpPlayerState;
            _tmpPlayerState = _cursor.getString(_cursorIndexOfPlayerState);
            final Double _tmpNetworkQuality;
            if (_cursor.isNull(_cursorIndexOfNetworkQuality)) {
              _tmpNetworkQuality = null;
            } else {
              _tmpNetworkQuality = _cursor.getDouble(_cursorIndexOfNetworkQuality);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final long _tmpQueuedAt;
            _tmpQueuedAt = _cursor.getLong(_cursorIndexOfQueuedAt);
            final Long _tmpSyncAttemptedAt;
            if (_cursor.isNull(_cursorIndexOfSyncAttemptedAt)) {
              _tmpSyncAttemptedAt = null;
            } else {
              _tmpSyncAttemptedAt = _cursor.getLong(_cursorIndexOfSyncAttemptedAt);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final int _tmpSyncRetries;
            _tmpSyncRetries = _cursor.getInt(_cursorIndexOfSyncRetries);
            final String _tmpSyncError;
            if (_cursor.isNull(_cursorIndexOfSyncError)) {
              _tmpSyncError = null;
            } else {
              _tmpSyncError = _cursor.getString(_cursorIndexOfSyncError);
            }
            final String _tmpServerResponse;
            if (_cursor.isNull(_cursorIndexOfServerResponse)) {
              _tmpServerResponse = null;
            } else {
              _tmpServerResponse = _cursor.getString(_cursorIndexOfServerResponse);
            }
            // Dead-letter rows map through the same constructor call as every other reader, so the
            // last error and retry count are available to the caller.
            _item = new PlayQueue(_tmpId,_tmpIdempotencyKey,_tmpScreenId,_tmpCampaignId,_tmpCreativeId,_tmpAdvertiserId,_tmpPlayedAt,_tmpPlayDurationMs,_tmpExpectedRevenueKobo,_tmpCategory,_tmpPlaySource,_tmpDecisionToken,_tmpScheduledPlayId,_tmpCvData,_tmpCvAvailable,_tmpRawUniquePersonCount,_tmpRawMaxConcurrent,_tmpRawAvgConcurrent,_tmpRawTotalPersonSeconds,_tmpCalibratedUniquePersonCount,_tmpCalibratedMaxConcurrent,_tmpCalibratedAvgConcurrent,_tmpCalibratedTotalPersonSeconds,_tmpCalibrationFactorVersion,_tmpTamperFlagsJson,_tmpMeasurementSource,_tmpDeviceReachCount,_tmpReachMaxConcurrent,_tmpReachAvgConcurrent,_tmpReachDwellSeconds,_tmpReachTurnoverPerMin,_tmpReachApproachRatio,_tmpPartialPlay,_tmpCancelledReason,_tmpPlayerState,_tmpNetworkQuality,_tmpSyncStatus,_tmpQueuedAt,_tmpSyncAttemptedAt,_tmpSyncedAt,_tmpSyncRetries,_tmpSyncError,_tmpServerResponse);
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

  /**
   * Returns the earliest played_at among 'pending' and 'failed' rows. MIN over no matching rows
   * still yields one row holding NULL, so null means nothing is waiting, and never a time of 0.
   */
  @Override
  public Object getOldestPendingTime(final Continuation<? super Long> $completion) {
    final String _sql = "\n"
            + "        SELECT MIN(played_at) FROM play_queue\n"
            + "        WHERE sync_status IN ('pending', 'failed')\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            // The single aggregate row is always present, so this isNull check, not moveToFirst,
            // is what tells an empty queue from a real time.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
          } else {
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

  /**
   * Counts every status in one pass over the table. For example, rows pending at 500, failed at
   * 300 and synced at 100 give total 3, pending 1, failed 1, synced 1, syncing 0, dead_letter 0
   * and oldest_pending 300. total counts every row, so it exceeds the sum of the five if a row
   * holds any other status string.
   */
  @Override
  public Object getStats(final Continuation<? super QueueStats> $completion) {
    final String _sql = "\n"
            + "        SELECT\n"
            + "            COUNT(*) as total,\n"
            + "            SUM(CASE WHEN sync_status = 'pending' THEN 1 ELSE 0 END) as pending,\n"
            + "            SUM(CASE WHEN sync_status = 'syncing' THEN 1 ELSE 0 END) as syncing,\n"
            + "            SUM(CASE WHEN sync_status = 'synced' THEN 1 ELSE 0 END) as synced,\n"
            + "            SUM(CASE WHEN sync_status = 'failed' THEN 1 ELSE 0 END) as failed,\n"
            + "            SUM(CASE WHEN sync_status = 'dead_letter' THEN 1 ELSE 0 END) as dead_letter,\n"
            + "            MIN(CASE WHEN sync_status IN ('pending', 'failed') THEN played_at END) as oldest_pending\n"
            + "        FROM play_queue\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<QueueStats>() {
      @Override
      @Nullable
      public QueueStats call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final QueueStats _result;
          if (_cursor.moveToFirst()) {
            final int _tmpTotal;
            // COUNT(*) is 0 on an empty table, but each SUM over no rows is NULL. getInt reads
            // NULL as 0, so on an empty table every count comes back 0 rather than failing.
            _tmpTotal = _cursor.getInt(0);
            final int _tmpPending;
            _tmpPending = _cursor.getInt(1);
            final int _tmpSyncing;
            _tmpSyncing = _cursor.getInt(2);
            final int _tmpSynced;
            _tmpSynced = _cursor.getInt(3);
            final int _tmpFailed;
            _tmpFailed = _cursor.getInt(4);
            final int _tmpDeadLetter;
            _tmpDeadLetter = _cursor.getInt(5);
            final Long _tmpOldestPending;
            // CASE with no ELSE gives NULL for rows outside 'pending' and 'failed', and MIN skips
            // NULLs. oldest_pending therefore looks only at those two statuses and is NULL, read
            // back as null, when neither has rows.
            if (_cursor.isNull(6)) {
              _tmpOldestPending = null;
            } else {
              _tmpOldestPending = _cursor.getLong(6);
            }
            // Values are read by position, 0 to 6, matching the order of the aliases in the
            // SELECT. Reordering the SELECT list would move values between QueueStats fields
            // without any error.
            _result = new QueueStats(_tmpTotal,_tmpPending,_tmpSyncing,_tmpSynced,_tmpFailed,_tmpDeadLetter,_tmpOldestPending);
          } else {
            // The aggregate query always returns one row, so this null branch is a fallback only.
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

  /**
   * Returns an empty list, because every column maps straight to a string, integer, boolean or
   * floating value and this DAO needs no type converters.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
