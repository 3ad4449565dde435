/*
 * Builds and checks the on-device SQLite schema for five tables (scheduled plays, cached
 * creatives, a play queue, a sync log and a camera audit log) and hands out one data-access object
 * per table. A database open goes through createOpenHelper, whose callback creates every table and
 * index on a fresh file, drops them all for a destructive migration, and on each open compares the
 * real schema with the expected one in onValidateSchema. The table names used in createAllTables,
 * dropAllTables, createInvalidationTracker and clearAllTables must stay in step, and each column
 * text in onValidateSchema must match the matching CREATE TABLE statement. The DAO accessors
 * create their objects lazily under one lock, so each instance is built at most once per database.
 */
package ng.mimu.core.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.mimu.core.database.dao.CameraAuditDao;
import ng.mimu.core.database.dao.CameraAuditDao_Impl;
import ng.mimu.core.database.dao.CreativeCacheDao;
import ng.mimu.core.database.dao.CreativeCacheDao_Impl;
import ng.mimu.core.database.dao.PlayQueueDao;
import ng.mimu.core.database.dao.PlayQueueDao_Impl;
import ng.mimu.core.database.dao.ScheduledPlayDao;
import ng.mimu.core.database.dao.ScheduledPlayDao_Impl;
import ng.mimu.core.database.dao.SyncLogDao;
import ng.mimu.core.database.dao.SyncLogDao_Impl;

/**
 * Concrete MimuDatabase. Each table needs matching entries in five places: the CREATE statement,
 * the validation block, the invalidation tracker list, the DELETE in clearAllTables and the DROP
 * in dropAllTables. The five volatile fields below hold the lazily built DAOs and are shared by
 * every caller of this database instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MimuDatabase_Impl extends MimuDatabase {
  // Set once by scheduledPlayDao() and never reset. It is volatile so that the unlocked first read
  // in the accessor sees either null or a fully constructed object.
  private volatile ScheduledPlayDao _scheduledPlayDao;

  // Lazily built by creativeCacheDao() under the same double-checked pattern and the same monitor
  // as the other DAO fields.
  private volatile CreativeCacheDao _creativeCacheDao;

  // Lazily built by playQueueDao(). It stays null until that accessor is first called.
  private volatile PlayQueueDao _playQueueDao;

  // Lazily built by syncLogDao(). It stays null until that accessor is first called.
  private volatile SyncLogDao _syncLogDao;

  // Lazily built by cameraAuditDao(). It stays null until that accessor is first called.
  private volatile CameraAuditDao _cameraAuditDao;

  // Called when the database is built. It wraps the schema callbacks below in a RoomOpenHelper and
  // asks the configured factory for a SupportSQLiteOpenHelper. Nothing is opened here: creation,
  // migration, validation and onOpen run later, on the first readable or writable database
  // request.
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 8 given to the Delegate is the schema version that RoomOpenHelper compares against the
    // version stored in the file to decide between create, migrate or plain open. The first string
    // after the delegate is the identity hash also written into room_master_table below; the
    // second is accepted as a legacy identity. A file holding neither one is treated as a
    // different schema when opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      // Runs only for a database file that has no schema yet. The statements run in order, so each
      // table exists before its indexes. IF NOT EXISTS lets a repeat run leave existing objects
      // untouched instead of failing.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Nullable columns here are duration_seconds, decision_token, played_at and
        // components_json; every other column is NOT NULL, so inserts must supply them. The
        // nullability of each column must match the notNull flags checked in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_plays` (`id` TEXT NOT NULL, `screen_id` TEXT NOT NULL, `campaign_id` TEXT NOT NULL, `creative_id` TEXT NOT NULL, `advertiser_id` TEXT NOT NULL, `creative_path` TEXT NOT NULL, `scheduled_at` INTEGER NOT NULL, `format` TEXT NOT NULL, `duration_seconds` INTEGER, `expected_revenue_kobo` INTEGER NOT NULL, `category` TEXT NOT NULL, `decision_token` TEXT, `synced_at` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `played_at` INTEGER, `components_json` TEXT, PRIMARY KEY(`id`))");
        // Each index created here reappears by name and column order in the scheduled_plays block
        // of onValidateSchema. Renaming one in only one place makes validation fail on the next
        // open.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_plays_scheduled_at` ON `scheduled_plays` (`scheduled_at`)");
        // Composite index on (screen_id, scheduled_at). SQLite can use its left column alone, so
        // lookups by screen_id, and lookups by screen_id ordered or ranged by scheduled_at, can
        // both use it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_plays_screen_id_scheduled_at` ON `scheduled_plays` (`screen_id`, `scheduled_at`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_plays_creative_id` ON `scheduled_plays` (`creative_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_plays_campaign_id` ON `scheduled_plays` (`campaign_id`)");
        // Keyed by creative_id, so each creative has at most one cache row. The three nullable
        // timestamp-like columns (download_started_at, download_completed_at, protected_until) and
        // download_error may be absent; the download counters and affinity_score are required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `creatives_cache` (`creative_id` TEXT NOT NULL, `campaign_id` TEXT NOT NULL, `advertiser_id` TEXT NOT NULL, `file_path` TEXT NOT NULL, `remote_url` TEXT NOT NULL, `format` TEXT NOT NULL, `duration_seconds` INTEGER, `size_bytes` INTEGER NOT NULL, `sha256` TEXT NOT NULL, `download_status` TEXT NOT NULL, `download_progress` INTEGER NOT NULL, `downloaded_bytes` INTEGER NOT NULL, `download_started_at` INTEGER, `download_completed_at` INTEGER, `download_retries` INTEGER NOT NULL, `download_error` TEXT, `cached_at` INTEGER NOT NULL, `last_accessed_at` INTEGER NOT NULL, `access_count` INTEGER NOT NULL, `protected_until` INTEGER, `synced_at` INTEGER NOT NULL, `affinity_score` REAL NOT NULL, PRIMARY KEY(`creative_id`))");
        // Five single-column indexes follow, one per filter or sort column (campaign_id,
        // last_accessed_at, download_status, protected_until, size_bytes). Each is mirrored in
        // _indicesCreativesCache during validation.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_creatives_cache_campaign_id` ON `creatives_cache` (`campaign_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_creatives_cache_last_accessed_at` ON `creatives_cache` (`last_accessed_at`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_creatives_cache_download_status` ON `creatives_cache` (`download_status`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_creatives_cache_protected_until` ON `creatives_cache` (`protected_until`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_creatives_cache_size_bytes` ON `creatives_cache` (`size_bytes`)");
        // The only table whose columns carry DEFAULT clauses, so rows written by statements that
        // leave those columns out still satisfy NOT NULL. The default texts are compared during
        // validation exactly as written. For example, raw_avg_concurrent uses 0.0 and is checked
        // as "0.0", while reach_avg_concurrent uses 0 and is checked as "0". Editing either side
        // alone breaks the match.
        db.execSQL("CREATE TABLE IF NOT EXISTS `play_queue` (`id` TEXT NOT NULL, `idempotency_key` TEXT NOT NULL, `screen_id` TEXT NOT NULL, `campaign_id` TEXT NOT NULL, `creative_id` TEXT NOT NULL, `advertiser_id` TEXT NOT NULL, `played_at` INTEGER NOT NULL, `play_duration_ms` INTEGER NOT NULL, `expected_revenue_kobo` INTEGER NOT NULL, `category` TEXT NOT NULL, `play_source` TEXT NOT NULL, `decision_token` TEXT, `scheduled_play_id` TEXT, `cv_data` TEXT, `cv_available` INTEGER NOT NULL DEFAULT 0, `raw_unique_person_count` INTEGER NOT NULL DEFAULT 0, `raw_max_concurrent` INTEGER NOT NULL DEFAULT 0, `raw_avg_concurrent` REAL NOT NULL DEFAULT 0.0, `raw_total_person_seconds` REAL NOT NULL DEFAULT 0.0, `calibrated_unique_person_count` REAL NOT NULL DEFAULT 0.0, `calibrated_max_concurrent` REAL NOT NULL DEFAULT 0.0, `calibrated_avg_concurrent` REAL NOT NULL DEFAULT 0.0, `calibrated_total_person_seconds` REAL NOT NULL DEFAULT 0.0, `calibration_factor_version` INTEGER NOT NULL DEFAULT 0, `tamper_flags_json` TEXT NOT NULL DEFAULT '[]', `measurement_source` TEXT NOT NULL DEFAULT 'cv', `device_reach_count` INTEGER NOT NULL DEFAULT 0, `reach_max_concurrent` INTEGER NOT NULL DEFAULT 0, `reach_avg_concurrent` REAL NOT NULL DEFAULT 0, `reach_dwell_seconds` REAL, `reach_turnover_per_min` REAL, `reach_approach_ratio` REAL, `partial_play` INTEGER NOT NULL DEFAULT 0, `cancelled_reason` TEXT DEFAULT NULL, `player_state` TEXT NOT NULL, `network_quality` REAL, `sync_status` TEXT NOT NULL, `queued_at` INTEGER NOT NULL, `sync_attempted_at` INTEGER, `synced_at` INTEGER, `sync_retries` INTEGER NOT NULL, `sync_error` TEXT, `server_response` TEXT, PRIMARY KEY(`id`))");
        // Leads with sync_status and then played_at, so a filter on a status with ordering or a
        // range on played_at can be served from this single index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_queue_sync_status_played_at` ON `play_queue` (`sync_status`, `played_at`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_queue_screen_id` ON `play_queue` (`screen_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_queue_campaign_id` ON `play_queue` (`campaign_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_queue_played_at` ON `play_queue` (`played_at`)");
        // The one unique index in the schema. A second play_queue row with an idempotency_key
        // already present violates this constraint, so how a repeated insert ends depends on the
        // conflict strategy of the statement that writes it.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_play_queue_idempotency_key` ON `play_queue` (`idempotency_key`)");
        // The id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ids that never repeat,
        // even after rows are deleted. Only sync_type, started_at, status, player_state and
        // retry_attempt are required; every metric column may be NULL for a run that did not reach
        // that stage.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sync_type` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `finished_at` INTEGER, `duration_ms` INTEGER, `status` TEXT NOT NULL, `player_state` TEXT NOT NULL, `network_type` TEXT, `network_quality` REAL, `plays_pulled` INTEGER, `creatives_queued` INTEGER, `plays_pushed` INTEGER, `batch_size` INTEGER, `plays_synced` INTEGER, `plays_failed` INTEGER, `error_message` TEXT, `error_code` TEXT, `error_trace` TEXT, `retry_attempt` INTEGER NOT NULL, `worker_run_id` TEXT, `storage_free_bytes` INTEGER, `battery_level` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_log_sync_type_started_at` ON `sync_log` (`sync_type`, `started_at`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_log_status` ON `sync_log` (`status`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_log_started_at` ON `sync_log` (`started_at`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_log_player_state` ON `sync_log` (`player_state`)");
        // Every column is NOT NULL, including both hash columns. Nothing in this class computes or
        // checks prev_hash or entry_hash; it only defines where they are stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS `camera_audit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp_ms` INTEGER NOT NULL, `purpose` TEXT NOT NULL, `duration_ms` INTEGER NOT NULL, `camera_source_id` TEXT NOT NULL, `frame_count` INTEGER NOT NULL, `tamper_flags_json` TEXT NOT NULL, `prev_hash` TEXT NOT NULL, `entry_hash` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_camera_audit_timestamp_ms` ON `camera_audit` (`timestamp_ms`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_camera_audit_purpose` ON `camera_audit` (`purpose`)");
        // This bookkeeping table is created with the others but is not dropped in dropAllTables
        // and is not part of onValidateSchema. RoomOpenHelper reads the identity_hash stored here
        // when it opens the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps exactly one row, so running this again
        // overwrites the stored identity instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f39bb03e304f4e0a6ee3bfe7e6e78263')");
      }

      // Used for a destructive migration. It drops the five app tables, leaving room_master_table
      // in place, and then tells each registered callback. RoomOpenHelper follows this with
      // createAllTables to rebuild the schema.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `scheduled_plays`");
        db.execSQL("DROP TABLE IF EXISTS `creatives_cache`");
        db.execSQL("DROP TABLE IF EXISTS `play_queue`");
        db.execSQL("DROP TABLE IF EXISTS `sync_log`");
        db.execSQL("DROP TABLE IF EXISTS `camera_audit`");
        // Copies mCallbacks into a local before the null check, so the loop uses the same list
        // that was checked.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks see complete tables. The null check
      // covers a database built without any callbacks.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open after any creation, migration and validation have finished.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is assigned before the invalidation tracker is set up and before user
        // callbacks run, so both can reach the open database through this instance.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before migrations. It removes full-text-search sync triggers so migrations can alter
      // tables without them firing.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Runs after migrations. It has nothing to do here, and the schema is then checked by
      // onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds the expected TableInfo for each table, reads the actual one from the database with
      // TableInfo.read and compares them. Tables are checked in a fixed order (scheduled_plays,
      // creatives_cache, play_queue, sync_log, camera_audit), and the first mismatch ends the
      // method. Its message names the table and its entity class and prints the Expected and Found
      // descriptions. Only when all five match is a valid result returned.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The capacity 16 equals the number of columns. The Column arguments are name, type
        // affinity, not-null flag, primary-key position (1 for the only key column, 0 for the
        // rest), default value text, and the origin marker.
        final HashMap<String, TableInfo.Column> _columnsScheduledPlays = new HashMap<String, TableInfo.Column>(16);
        _columnsScheduledPlays.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("screen_id", new TableInfo.Column("screen_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("campaign_id", new TableInfo.Column("campaign_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("creative_id", new TableInfo.Column("creative_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("advertiser_id", new TableInfo.Column("advertiser_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("creative_path", new TableInfo.Column("creative_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("scheduled_at", new TableInfo.Column("scheduled_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("duration_seconds", new TableInfo.Column("duration_seconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("expected_revenue_kobo", new TableInfo.Column("expected_revenue_kobo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("decision_token", new TableInfo.Column("decision_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("synced_at", new TableInfo.Column("synced_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("played_at", new TableInfo.Column("played_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledPlays.put("components_json", new TableInfo.Column("components_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means the table must have no foreign keys. A foreign key added to the real
        // table would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduledPlays = new HashSet<TableInfo.ForeignKey>(0);
        // Index names, uniqueness, column order and sort order must all match what createAllTables
        // declared. For example, the two-column index lists screen_id before scheduled_at, the
        // same order as its CREATE INDEX.
        final HashSet<TableInfo.Index> _indicesScheduledPlays = new HashSet<TableInfo.Index>(4);
        _indicesScheduledPlays.add(new TableInfo.Index("index_scheduled_plays_scheduled_at", false, Arrays.asList("scheduled_at"), Arrays.asList("ASC")));
        _indicesScheduledPlays.add(new TableInfo.Index("index_scheduled_plays_screen_id_scheduled_at", false, Arrays.asList("screen_id", "scheduled_at"), Arrays.asList("ASC", "ASC")));
        _indicesScheduledPlays.add(new TableInfo.Index("index_scheduled_plays_creative_id", false, Arrays.asList("creative_id"), Arrays.asList("ASC")));
        _indicesScheduledPlays.add(new TableInfo.Index("index_scheduled_plays_campaign_id", false, Arrays.asList("campaign_id"), Arrays.asList("ASC")));
        final TableInfo _infoScheduledPlays = new TableInfo("scheduled_plays", _columnsScheduledPlays, _foreignKeysScheduledPlays, _indicesScheduledPlays);
        // Reads the real columns, foreign keys and indexes from the open database so they can be
        // compared with the expected description.
        final TableInfo _existingScheduledPlays = TableInfo.read(db, "scheduled_plays");
        // TableInfo equality covers the table name, columns, foreign keys and indexes. A single
        // differing not-null flag, affinity or index makes this branch return.
        if (!_infoScheduledPlays.equals(_existingScheduledPlays)) {
          // The text names the table and its entity class, then both the expected and the found
          // descriptions, so a mismatch can be diagnosed from the error alone.
          return new RoomOpenHelper.ValidationResult(false, "scheduled_plays(ng.mimu.core.database.entities.ScheduledPlay).\n"
                  + " Expected:\n" + _infoScheduledPlays + "\n"
                  + " Found:\n" + _existingScheduledPlays);
        }
        // 22 columns, with creative_id as primary-key position 1. No column in this table has a
        // default, so every default argument is null.
        final HashMap<String, TableInfo.Column> _columnsCreativesCache = new HashMap<String, TableInfo.Column>(22);
        _columnsCreativesCache.put("creative_id", new TableInfo.Column("creative_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("campaign_id", new TableInfo.Column("campaign_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("advertiser_id", new TableInfo.Column("advertiser_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("remote_url", new TableInfo.Column("remote_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("duration_seconds", new TableInfo.Column("duration_seconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("size_bytes", new TableInfo.Column("size_bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("sha256", new TableInfo.Column("sha256", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("download_status", new TableInfo.Column("download_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("downloaded_bytes", new TableInfo.Column("downloaded_bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("download_started_at", new TableInfo.Column("download_started_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("download_completed_at", new TableInfo.Column("download_completed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("download_retries", new TableInfo.Column("download_retries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("download_error", new TableInfo.Column("download_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("cached_at", new TableInfo.Column("cached_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("last_accessed_at", new TableInfo.Column("last_accessed_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("access_count", new TableInfo.Column("access_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("protected_until", new TableInfo.Column("protected_until", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("synced_at", new TableInfo.Column("synced_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreativesCache.put("affinity_score", new TableInfo.Column("affinity_score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCreativesCache = new HashSet<TableInfo.ForeignKey>(0);
        // The capacity 5 matches the five indexes created for creatives_cache; none of them is
        // unique.
        final HashSet<TableInfo.Index> _indicesCreativesCache = new HashSet<TableInfo.Index>(5);
        _indicesCreativesCache.add(new TableInfo.Index("index_creatives_cache_campaign_id", false, Arrays.asList("campaign_id"), Arrays.asList("ASC")));
        _indicesCreativesCache.add(new TableInfo.Index("index_creatives_cache_last_accessed_at", false, Arrays.asList("last_accessed_at"), Arrays.asList("ASC")));
        _indicesCreativesCache.add(new TableInfo.Index("index_creatives_cache_download_status", false, Arrays.asList("download_status"), Arrays.asList("ASC")));
        _indicesCreativesCache.add(new TableInfo.Index("index_creatives_cache_protected_until", false, Arrays.asList("protected_until"), Arrays.asList("ASC")));
        _indicesCreativesCache.add(new TableInfo.Index("index_creatives_cache_size_bytes", false, Arrays.asList("size_bytes"), Arrays.asList("ASC")));
        final TableInfo _infoCreativesCache = new TableInfo("creatives_cache", _columnsCreativesCache, _foreignKeysCreativesCache, _indicesCreativesCache);
        final TableInfo _existingCreativesCache = TableInfo.read(db, "creatives_cache");
        if (!_infoCreativesCache.equals(_existingCreativesCache)) {
          return new RoomOpenHelper.ValidationResult(false, "creatives_cache(ng.mimu.core.database.entities.CreativeCache).\n"
                  + " Expected:\n" + _infoCreativesCache + "\n"
                  + " Found:\n" + _existingCreativesCache);
        }
        // 43 columns, the widest table. Many carry a default-value string that must match the
        // DEFAULT clause in createAllTables character for character.
        final HashMap<String, TableInfo.Column> _columnsPlayQueue = new HashMap<String, TableInfo.Column>(43);
        _columnsPlayQueue.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("idempotency_key", new TableInfo.Column("idempotency_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("screen_id", new TableInfo.Column("screen_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("campaign_id", new TableInfo.Column("campaign_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("creative_id", new TableInfo.Column("creative_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("advertiser_id", new TableInfo.Column("advertiser_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("played_at", new TableInfo.Column("played_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("play_duration_ms", new TableInfo.Column("play_duration_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("expected_revenue_kobo", new TableInfo.Column("expected_revenue_kobo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("play_source", new TableInfo.Column("play_source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("decision_token", new TableInfo.Column("decision_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("scheduled_play_id", new TableInfo.Column("scheduled_play_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("cv_data", new TableInfo.Column("cv_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is given as the SQL text "0", not a Java number, because it is compared with
        // the DEFAULT clause as text.
        _columnsPlayQueue.put("cv_available", new TableInfo.Column("cv_available", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("raw_unique_person_count", new TableInfo.Column("raw_unique_person_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("raw_max_concurrent", new TableInfo.Column("raw_max_concurrent", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("raw_avg_concurrent", new TableInfo.Column("raw_avg_concurrent", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("raw_total_person_seconds", new TableInfo.Column("raw_total_person_seconds", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("calibrated_unique_person_count", new TableInfo.Column("calibrated_unique_person_count", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("calibrated_max_concurrent", new TableInfo.Column("calibrated_max_concurrent", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("calibrated_avg_concurrent", new TableInfo.Column("calibrated_avg_concurrent", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("calibrated_total_person_seconds", new TableInfo.Column("calibrated_total_person_seconds", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("calibration_factor_version", new TableInfo.Column("calibration_factor_version", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // The single quotes are part of the expected default because the SQL literal is quoted. A
        // bare [] here would not match the '[]' in the CREATE TABLE.
        _columnsPlayQueue.put("tamper_flags_json", new TableInfo.Column("tamper_flags_json", "TEXT", true, 0, "'[]'", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("measurement_source", new TableInfo.Column("measurement_source", "TEXT", true, 0, "'cv'", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("device_reach_count", new TableInfo.Column("device_reach_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("reach_max_concurrent", new TableInfo.Column("reach_max_concurrent", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Written "0" rather than "0.0" because the CREATE TABLE uses DEFAULT 0 for this column,
        // unlike the calibrated and raw REAL columns, which use 0.0.
        _columnsPlayQueue.put("reach_avg_concurrent", new TableInfo.Column("reach_avg_concurrent", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("reach_dwell_seconds", new TableInfo.Column("reach_dwell_seconds", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("reach_turnover_per_min", new TableInfo.Column("reach_turnover_per_min", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("reach_approach_ratio", new TableInfo.Column("reach_approach_ratio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("partial_play", new TableInfo.Column("partial_play", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // The only nullable column with an explicit default; its default text is the word NULL,
        // matching DEFAULT NULL in the table definition.
        _columnsPlayQueue.put("cancelled_reason", new TableInfo.Column("cancelled_reason", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("player_state", new TableInfo.Column("player_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("network_quality", new TableInfo.Column("network_quality", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("sync_status", new TableInfo.Column("sync_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("queued_at", new TableInfo.Column("queued_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("sync_attempted_at", new TableInfo.Column("sync_attempted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("synced_at", new TableInfo.Column("synced_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("sync_retries", new TableInfo.Column("sync_retries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("sync_error", new TableInfo.Column("sync_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayQueue.put("server_response", new TableInfo.Column("server_response", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayQueue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayQueue = new HashSet<TableInfo.Index>(5);
        _indicesPlayQueue.add(new TableInfo.Index("index_play_queue_sync_status_played_at", false, Arrays.asList("sync_status", "played_at"), Arrays.asList("ASC", "ASC")));
        _indicesPlayQueue.add(new TableInfo.Index("index_play_queue_screen_id", false, Arrays.asList("screen_id"), Arrays.asList("ASC")));
        _indicesPlayQueue.add(new TableInfo.Index("index_play_queue_campaign_id", false, Arrays.asList("campaign_id"), Arrays.asList("ASC")));
        _indicesPlayQueue.add(new TableInfo.Index("index_play_queue_played_at", false, Arrays.asList("played_at"), Arrays.asList("ASC")));
        // The true flag marks this index as unique, matching the CREATE UNIQUE INDEX statement.
        // Declaring it non-unique here would fail validation against an existing file.
        _indicesPlayQueue.add(new TableInfo.Index("index_play_queue_idempotency_key", true, Arrays.asList("idempotency_key"), Arrays.asList("ASC")));
        final TableInfo _infoPlayQueue = new TableInfo("play_queue", _columnsPlayQueue, _foreignKeysPlayQueue, _indicesPlayQueue);
        final TableInfo _existingPlayQueue = TableInfo.read(db, "play_queue");
        if (!_infoPlayQueue.equals(_existingPlayQueue)) {
          return new RoomOpenHelper.ValidationResult(false, "play_queue(ng.mimu.core.database.entities.PlayQueue).\n"
                  + " Expected:\n" + _infoPlayQueue + "\n"
                  + " Found:\n" + _existingPlayQueue);
        }
        // 22 columns, with id as the INTEGER key. AUTOINCREMENT itself does not appear in the
        // column description; only the type, not-null flag and key position are compared.
        final HashMap<String, TableInfo.Column> _columnsSyncLog = new HashMap<String, TableInfo.Column>(22);
        // The key is declared not-null here. That matches the explicit NOT NULL on the INTEGER
        // PRIMARY KEY AUTOINCREMENT column in the table definition.
        _columnsSyncLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("sync_type", new TableInfo.Column("sync_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("started_at", new TableInfo.Column("started_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("finished_at", new TableInfo.Column("finished_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("duration_ms", new TableInfo.Column("duration_ms", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("player_state", new TableInfo.Column("player_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("network_type", new TableInfo.Column("network_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("network_quality", new TableInfo.Column("network_quality", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("plays_pulled", new TableInfo.Column("plays_pulled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("creatives_queued", new TableInfo.Column("creatives_queued", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("plays_pushed", new TableInfo.Column("plays_pushed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("batch_size", new TableInfo.Column("batch_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("plays_synced", new TableInfo.Column("plays_synced", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("plays_failed", new TableInfo.Column("plays_failed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("error_message", new TableInfo.Column("error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("error_code", new TableInfo.Column("error_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("error_trace", new TableInfo.Column("error_trace", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("retry_attempt", new TableInfo.Column("retry_attempt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("worker_run_id", new TableInfo.Column("worker_run_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("storage_free_bytes", new TableInfo.Column("storage_free_bytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("battery_level", new TableInfo.Column("battery_level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncLog = new HashSet<TableInfo.ForeignKey>(0);
        // Four indexes, including one composite on (sync_type, started_at) in that column order.
        final HashSet<TableInfo.Index> _indicesSyncLog = new HashSet<TableInfo.Index>(4);
        _indicesSyncLog.add(new TableInfo.Index("index_sync_log_sync_type_started_at", false, Arrays.asList("sync_type", "started_at"), Arrays.asList("ASC", "ASC")));
        _indicesSyncLog.add(new TableInfo.Index("index_sync_log_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
        _indicesSyncLog.add(new TableInfo.Index("index_sync_log_started_at", false, Arrays.asList("started_at"), Arrays.asList("ASC")));
        _indicesSyncLog.add(new TableInfo.Index("index_sync_log_player_state", false, Arrays.asList("player_state"), Arrays.asList("ASC")));
        final TableInfo _infoSyncLog = new TableInfo("sync_log", _columnsSyncLog, _foreignKeysSyncLog, _indicesSyncLog);
        final TableInfo _existingSyncLog = TableInfo.read(db, "sync_log");
        if (!_infoSyncLog.equals(_existingSyncLog)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_log(ng.mimu.core.database.entities.SyncLog).\n"
                  + " Expected:\n" + _infoSyncLog + "\n"
                  + " Found:\n" + _existingSyncLog);
        }
        // Nine columns, all required, with id as the integer key.
        final HashMap<String, TableInfo.Column> _columnsCameraAudit = new HashMap<String, TableInfo.Column>(9);
        _columnsCameraAudit.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraAudit.put("timestamp_ms", new TableInfo.Column("timestamp_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraAudit.put("purpose", new TableInfo.Column("purpose", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraAudit.put("duration_ms", new TableInfo.Column("duration_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraAudit.put("camera_source_id", new TableInfo.Column("camera_source_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraAudit.put("frame_count", new TableInfo.Column("frame_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike the column of the same name in play_queue, this one has no default, so every
        // insert must supply tamper_flags_json.
        _columnsCameraAudit.put("tamper_flags_json", new TableInfo.Column("tamper_flags_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraAudit.put("prev_hash", new TableInfo.Column("prev_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraAudit.put("entry_hash", new TableInfo.Column("entry_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCameraAudit = new HashSet<TableInfo.ForeignKey>(0);
        // Two single-column indexes, on timestamp_ms and on purpose, matching the two CREATE INDEX
        // statements.
        final HashSet<TableInfo.Index> _indicesCameraAudit = new HashSet<TableInfo.Index>(2);
        _indicesCameraAudit.add(new TableInfo.Index("index_camera_audit_timestamp_ms", false, Arrays.asList("timestamp_ms"), Arrays.asList("ASC")));
        _indicesCameraAudit.add(new TableInfo.Index("index_camera_audit_purpose", false, Arrays.asList("purpose"), Arrays.asList("ASC")));
        final TableInfo _infoCameraAudit = new TableInfo("camera_audit", _columnsCameraAudit, _foreignKeysCameraAudit, _indicesCameraAudit);
        final TableInfo _existingCameraAudit = TableInfo.read(db, "camera_audit");
        if (!_infoCameraAudit.equals(_existingCameraAudit)) {
          return new RoomOpenHelper.ValidationResult(false, "camera_audit(ng.mimu.core.database.entities.CameraAuditEntry).\n"
                  + " Expected:\n" + _infoCameraAudit + "\n"
                  + " Found:\n" + _existingCameraAudit);
        }
        // Reached only when all five tables matched; the null message is not used for a valid
        // result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f39bb03e304f4e0a6ee3bfe7e6e78263", "23a140c2152b909c17fc6b82442bd304");
    // The helper configuration carries the context, the database name from the builder and the
    // RoomOpenHelper callback, which handles creating, migrating, validating and opening.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the database configuration, so the SQLite implementation behind the
    // helper can be swapped without changing this method.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the five tables whose changes the tracker watches, so observable queries on them are
  // notified after writes. The two maps are empty because the schema has no full-text-search
  // shadow tables and no views.
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "scheduled_plays","creatives_cache","play_queue","sync_log","camera_audit");
  }

  // Deletes every row of the five tables while keeping the schema, then reclaims file space.
  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETE statements share one transaction, so either every table is emptied or, if
      // any statement throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `scheduled_plays`");
      _db.execSQL("DELETE FROM `creatives_cache`");
      _db.execSQL("DELETE FROM `play_queue`");
      _db.execSQL("DELETE FROM `sync_log`");
      _db.execSQL("DELETE FROM `camera_audit`");
      // Marks the transaction for commit. Skipping it because a DELETE threw lets endTransaction
      // roll everything back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally so that a failing DELETE still releases it.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction
      // opened by the caller is still active on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type-converter classes its implementation needs, so the
  // database can check at startup that each required converter was provided.
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ScheduledPlayDao.class, ScheduledPlayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CreativeCacheDao.class, CreativeCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlayQueueDao.class, PlayQueueDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncLogDao.class, SyncLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CameraAuditDao.class, CameraAuditDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set because this database declares no auto-migration specs.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto-migrations, so moving from an older schema version depends on the migrations
  // or destructive fallback set in the database configuration.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // A new empty list on each call; the spec map passed in is not read.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation. The unlocked read returns the existing object cheaply, and the
  // second null check inside the lock stops two threads that both saw null from building two
  // instances. Every DAO accessor locks the same monitor, this database.
  @Override
  public ScheduledPlayDao scheduledPlayDao() {
    if (_scheduledPlayDao != null) {
      return _scheduledPlayDao;
    } else {
      synchronized(this) {
        if(_scheduledPlayDao == null) {
          _scheduledPlayDao = new ScheduledPlayDao_Impl(this);
        }
        return _scheduledPlayDao;
      }
    }
  }

  // Same lazy pattern as scheduledPlayDao. The object is built with this database, so it shares
  // its connection and invalidation tracker.
  @Override
  public CreativeCacheDao creativeCacheDao() {
    if (_creativeCacheDao != null) {
      return _creativeCacheDao;
    } else {
      synchronized(this) {
        if(_creativeCacheDao == null) {
          _creativeCacheDao = new CreativeCacheDao_Impl(this);
        }
        return _creativeCacheDao;
      }
    }
  }

  // Same lazy pattern. Every caller gets the single PlayQueueDao_Impl built on first use.
  @Override
  public PlayQueueDao playQueueDao() {
    if (_playQueueDao != null) {
      return _playQueueDao;
    } else {
      synchronized(this) {
        if(_playQueueDao == null) {
          _playQueueDao = new PlayQueueDao_Impl(this);
        }
        return _playQueueDao;
      }
    }
  }

  // Same lazy pattern. Concurrent first calls still end with one SyncLogDao_Impl.
  @Override
  public SyncLogDao syncLogDao() {
    if (_syncLogDao != null) {
      return _syncLogDao;
    } else {
      synchronized(this) {
        if(_syncLogDao == null) {
          _syncLogDao = new SyncLogDao_Impl(this);
        }
        return _syncLogDao;
      }
    }
  }

  // Same lazy pattern. The camera audit DAO is built on first request and reused afterwards.
  @Override
  public CameraAuditDao cameraAuditDao() {
    if (_cameraAuditDao != null) {
      return _cameraAuditDao;
    } else {
      synchronized(this) {
        if(_cameraAuditDao == null) {
          _cameraAuditDao = new CameraAuditDao_Impl(this);
        }
        return _cameraAuditDao;
      }
    }
  }
}
