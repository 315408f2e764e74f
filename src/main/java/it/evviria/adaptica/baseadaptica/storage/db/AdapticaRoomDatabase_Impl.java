/*
 * Defines the Room database over four tables: measure_table, devices_table, vision_table and
 * measure_report_table. createOpenHelper wraps a RoomOpenHelper delegate at schema version 4. That
 * delegate creates, drops and checks these tables, and wires up invalidation tracking and
 * registered callbacks when the database opens. createInvalidationTracker watches the same four
 * tables. clearAllTables empties them in one transaction and then compacts the file. The four DAO
 * accessors each lazily build one DAO bound to this database and return that same instance on
 * every later call.
 */
package it.evviria.adaptica.baseadaptica.storage.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import it.evviria.adaptica.baseadaptica.storage.db.dao.DevicesAssociatedDao;
import it.evviria.adaptica.baseadaptica.storage.db.dao.DevicesAssociatedDao_Impl;
import it.evviria.adaptica.baseadaptica.storage.db.dao.MeasureDao;
import it.evviria.adaptica.baseadaptica.storage.db.dao.MeasureDao_Impl;
import it.evviria.adaptica.baseadaptica.storage.db.dao.MeasureReportDao;
import it.evviria.adaptica.baseadaptica.storage.db.dao.MeasureReportDao_Impl;
import it.evviria.adaptica.baseadaptica.storage.db.dao.VisionDao;
import it.evviria.adaptica.baseadaptica.storage.db.dao.VisionDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AdapticaRoomDatabase_Impl extends AdapticaRoomDatabase {
  /**
   * Volatile so that a thread taking the unsynchronized fast path in measureDao sees a fully
   * constructed DAO published by another thread inside the synchronized block; the same holds for
   * the three fields below.
   */
  private volatile MeasureDao _measureDao;

  private volatile DevicesAssociatedDao _devicesAssociatedDao;

  private volatile VisionDao _visionDao;

  private volatile MeasureReportDao _measureReportDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 is the schema version RoomOpenHelper compares with the stored one. The first string
    // passed after this delegate is the same identity value that createAllTables writes into
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every measure_table column is NOT NULL, and measureId is the primary key. The column
        // names and types must stay in step with the map built in validateMigration, or opening
        // after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `measure_table` (`measureId` INTEGER NOT NULL, `age_range` INTEGER NOT NULL, `measurement_type` INTEGER NOT NULL, `exam_date` TEXT NOT NULL, `hyperopia` TEXT NOT NULL, `myopia` TEXT NOT NULL, `astigmatism` TEXT NOT NULL, `anisometropia` TEXT NOT NULL, `anisocoria` TEXT NOT NULL, `gaze` TEXT NOT NULL, `exam_result` TEXT NOT NULL, `exam_date_long` INTEGER NOT NULL, PRIMARY KEY(`measureId`))");
        // AUTOINCREMENT makes SQLite hand out deviceId values that are not reused after rows are
        // deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `devices_table` (`deviceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `mac_address` TEXT NOT NULL, `time_stamp` INTEGER NOT NULL)");
        // vision_table holds at most one row per patient_id. All other columns accept NULL, which
        // validateMigration mirrors by marking them not-null false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vision_table` (`patient_id` TEXT NOT NULL, `left_vision` TEXT, `right_vision` TEXT, `wear_glass_type` INTEGER, `left_correct_vision` TEXT, `right_correct_vision` TEXT, `test_time` TEXT, PRIMARY KEY(`patient_id`))");
        // Only exam_id, left_sph and the two is_high_diopters flags are NOT NULL here. Each column
        // name must match the validateMigration map character for character, so a rename needs the
        // same change in both places.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `measure_report_table` (`exam_id` INTEGER NOT NULL, `left_sph` TEXT NOT NULL, `left_cyl` TEXT, `left_ais` TEXT, `leftt_vertical_gaze_angle` TEXT, `left_horizontal_gaze_angle` TEXT, `left_pupil_size` TEXT, `left_reliability` TEXT, `left_spherical_equivalent` TEXT, `left_is_high_diopters` INTEGER NOT NULL, `right_sph` TEXT, `right_cyl` TEXT, `right_axis` TEXT, `right_pupil_size` TEXT, `right_vertical_gaze_angle` TEXT, `right_horizontal_gaze_angle` TEXT, `right_reliability` TEXT, `rightspherical_equivalent` TEXT, `right_is_high_diopters` INTEGER NOT NULL, `pupil_distance` TEXT, `test_time` TEXT, `patient_name` TEXT, `patient_date_of_birth` TEXT, `patient_id` TEXT, PRIMARY KEY(`exam_id`))");
        // room_master_table stores the schema identity that RoomOpenHelper checks on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single identity row even if this runs on a
        // database that already has one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"929b1b847dc37af2630d47dca0fcd56a\")");
      }

      // Drops only the four entity tables and leaves room_master_table in place; the identity row
      // is rewritten when createAllTables runs again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `measure_table`");
        _db.execSQL("DROP TABLE IF EXISTS `devices_table`");
        _db.execSQL("DROP TABLE IF EXISTS `vision_table`");
        _db.execSQL("DROP TABLE IF EXISTS `measure_report_table`");
      }

      // Runs after the tables are created. mCallbacks is null when no callbacks were registered,
      // hence the guard. Callbacks run in registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is assigned before the invalidation tracker is initialised and before callbacks
      // run, so both see an open database. Reordering these steps would leave the tracker or
      // callbacks without a database to use.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Checks the live schema against the expected one for each table in turn and stops at the
      // first mismatch. Each TableInfo.Column takes name, SQL type, not-null flag and primary-key
      // position: 1 marks the single key column, 0 marks the rest.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMeasureTable = new HashMap<String, TableInfo.Column>(12);
        _columnsMeasureTable.put("measureId", new TableInfo.Column("measureId", "INTEGER", true, 1));
        _columnsMeasureTable.put("age_range", new TableInfo.Column("age_range", "INTEGER", true, 0));
        _columnsMeasureTable.put("measurement_type", new TableInfo.Column("measurement_type", "INTEGER", true, 0));
        _columnsMeasureTable.put("exam_date", new TableInfo.Column("exam_date", "TEXT", true, 0));
        _columnsMeasureTable.put("hyperopia", new TableInfo.Column("hyperopia", "TEXT", true, 0));
        _columnsMeasureTable.put("myopia", new TableInfo.Column("myopia", "TEXT", true, 0));
        _columnsMeasureTable.put("astigmatism", new TableInfo.Column("astigmatism", "TEXT", true, 0));
        _columnsMeasureTable.put("anisometropia", new TableInfo.Column("anisometropia", "TEXT", true, 0));
        _columnsMeasureTable.put("anisocoria", new TableInfo.Column("anisocoria", "TEXT", true, 0));
        _columnsMeasureTable.put("gaze", new TableInfo.Column("gaze", "TEXT", true, 0));
        _columnsMeasureTable.put("exam_result", new TableInfo.Column("exam_result", "TEXT", true, 0));
        _columnsMeasureTable.put("exam_date_long", new TableInfo.Column("exam_date_long", "INTEGER", true, 0));
        // The expected table declares no foreign keys and no indices, so the live table is
        // compared against those empty sets.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasureTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasureTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeasureTable = new TableInfo("measure_table", _columnsMeasureTable, _foreignKeysMeasureTable, _indicesMeasureTable);
        // TableInfo.read describes the table as it exists now. If migration left the table out,
        // the read description has no columns, equals fails and the exception below is thrown.
        final TableInfo _existingMeasureTable = TableInfo.read(_db, "measure_table");
        // The exception text carries both the expected and the found descriptions, so a failing
        // migration shows exactly which column differs.
        if (! _infoMeasureTable.equals(_existingMeasureTable)) {
          throw new IllegalStateException("Migration didn't properly handle measure_table(it.evviria.adaptica.baseadaptica.storage.db.entity.Measure).\n"
                  + " Expected:\n" + _infoMeasureTable + "\n"
                  + " Found:\n" + _existingMeasureTable);
        }
        // devices_table has four columns, all not-null, with deviceId as key position 1.
        final HashMap<String, TableInfo.Column> _columnsDevicesTable = new HashMap<String, TableInfo.Column>(4);
        _columnsDevicesTable.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 1));
        _columnsDevicesTable.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsDevicesTable.put("mac_address", new TableInfo.Column("mac_address", "TEXT", true, 0));
        _columnsDevicesTable.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevicesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevicesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevicesTable = new TableInfo("devices_table", _columnsDevicesTable, _foreignKeysDevicesTable, _indicesDevicesTable);
        final TableInfo _existingDevicesTable = TableInfo.read(_db, "devices_table");
        if (! _infoDevicesTable.equals(_existingDevicesTable)) {
          throw new IllegalStateException("Migration didn't properly handle devices_table(it.evviria.adaptica.baseadaptica.storage.db.entity.DevicesAssociated).\n"
                  + " Expected:\n" + _infoDevicesTable + "\n"
                  + " Found:\n" + _existingDevicesTable);
        }
        // In vision_table only patient_id is marked not-null. This matches the nullable TEXT and
        // INTEGER columns in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsVisionTable = new HashMap<String, TableInfo.Column>(7);
        _columnsVisionTable.put("patient_id", new TableInfo.Column("patient_id", "TEXT", true, 1));
        _columnsVisionTable.put("left_vision", new TableInfo.Column("left_vision", "TEXT", false, 0));
        _columnsVisionTable.put("right_vision", new TableInfo.Column("right_vision", "TEXT", false, 0));
        _columnsVisionTable.put("wear_glass_type", new TableInfo.Column("wear_glass_type", "INTEGER", false, 0));
        _columnsVisionTable.put("left_correct_vision", new TableInfo.Column("left_correct_vision", "TEXT", false, 0));
        _columnsVisionTable.put("right_correct_vision", new TableInfo.Column("right_correct_vision", "TEXT", false, 0));
        _columnsVisionTable.put("test_time", new TableInfo.Column("test_time", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisionTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVisionTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVisionTable = new TableInfo("vision_table", _columnsVisionTable, _foreignKeysVisionTable, _indicesVisionTable);
        final TableInfo _existingVisionTable = TableInfo.read(_db, "vision_table");
        if (! _infoVisionTable.equals(_existingVisionTable)) {
          throw new IllegalStateException("Migration didn't properly handle vision_table(it.evviria.adaptica.baseadaptica.storage.db.entity.VisionEntity).\n"
                  + " Expected:\n" + _infoVisionTable + "\n"
                  + " Found:\n" + _existingVisionTable);
        }
        // The map capacity of 24 equals the number of measure_report_table columns put below.
        final HashMap<String, TableInfo.Column> _columnsMeasureReportTable = new HashMap<String, TableInfo.Column>(24);
        _columnsMeasureReportTable.put("exam_id", new TableInfo.Column("exam_id", "INTEGER", true, 1));
        // left_sph is the only per-eye value marked not-null, matching NOT NULL in the CREATE
        // statement. Every other left_ and right_ text value is nullable.
        _columnsMeasureReportTable.put("left_sph", new TableInfo.Column("left_sph", "TEXT", true, 0));
        _columnsMeasureReportTable.put("left_cyl", new TableInfo.Column("left_cyl", "TEXT", false, 0));
        _columnsMeasureReportTable.put("left_ais", new TableInfo.Column("left_ais", "TEXT", false, 0));
        _columnsMeasureReportTable.put("leftt_vertical_gaze_angle", new TableInfo.Column("leftt_vertical_gaze_angle", "TEXT", false, 0));
        _columnsMeasureReportTable.put("left_horizontal_gaze_angle", new TableInfo.Column("left_horizontal_gaze_angle", "TEXT", false, 0));
        _columnsMeasureReportTable.put("left_pupil_size", new TableInfo.Column("left_pupil_size", "TEXT", false, 0));
        _columnsMeasureReportTable.put("left_reliability", new TableInfo.Column("left_reliability", "TEXT", false, 0));
        _columnsMeasureReportTable.put("left_spherical_equivalent", new TableInfo.Column("left_spherical_equivalent", "TEXT", false, 0));
        // The two is_high_diopters columns are not-null INTEGERs, unlike the surrounding text
        // columns.
        _columnsMeasureReportTable.put("left_is_high_diopters", new TableInfo.Column("left_is_high_diopters", "INTEGER", true, 0));
        _columnsMeasureReportTable.put("right_sph", new TableInfo.Column("right_sph", "TEXT", false, 0));
        _columnsMeasureReportTable.put("right_cyl", new TableInfo.Column("right_cyl", "TEXT", false, 0));
        _columnsMeasureReportTable.put("right_axis", new TableInfo.Column("right_axis", "TEXT", false, 0));
        _columnsMeasureReportTable.put("right_pupil_size", new TableInfo.Column("right_pupil_size", "TEXT", false, 0));
        _columnsMeasureReportTable.put("right_vertical_gaze_angle", new TableInfo.Column("right_vertical_gaze_angle", "TEXT", false, 0));
        _columnsMeasureReportTable.put("right_horizontal_gaze_angle", new TableInfo.Column("right_horizontal_gaze_angle", "TEXT", false, 0));
        _columnsMeasureReportTable.put("right_reliability", new TableInfo.Column("right_reliability", "TEXT", false, 0));
        _columnsMeasureReportTable.put("rightspherical_equivalent", new TableInfo.Column("rightspherical_equivalent", "TEXT", false, 0));
        _columnsMeasureReportTable.put("right_is_high_diopters", new TableInfo.Column("right_is_high_diopters", "INTEGER", true, 0));
        _columnsMeasureReportTable.put("pupil_distance", new TableInfo.Column("pupil_distance", "TEXT", false, 0));
        _columnsMeasureReportTable.put("test_time", new TableInfo.Column("test_time", "TEXT", false, 0));
        _columnsMeasureReportTable.put("patient_name", new TableInfo.Column("patient_name", "TEXT", false, 0));
        _columnsMeasureReportTable.put("patient_date_of_birth", new TableInfo.Column("patient_date_of_birth", "TEXT", false, 0));
        _columnsMeasureReportTable.put("patient_id", new TableInfo.Column("patient_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasureReportTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasureReportTable = new HashSet<TableInfo.Index>(0);
        // A change to any put call above must be matched in the CREATE statement for this table,
        // or validation fails after a migration.
        final TableInfo _infoMeasureReportTable = new TableInfo("measure_report_table", _columnsMeasureReportTable, _foreignKeysMeasureReportTable, _indicesMeasureReportTable);
        final TableInfo _existingMeasureReportTable = TableInfo.read(_db, "measure_report_table");
        if (! _infoMeasureReportTable.equals(_existingMeasureReportTable)) {
          throw new IllegalStateException("Migration didn't properly handle measure_report_table(it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport).\n"
                  + " Expected:\n" + _infoMeasureReportTable + "\n"
                  + " Found:\n" + _existingMeasureReportTable);
        }
      }
    }, "929b1b847dc37af2630d47dca0fcd56a", "468e75f388c3dbeabaff7a09c6200dc1");
    // The configuration carries the database name from Room's configuration, with the
    // RoomOpenHelper as callback. SQLite create, upgrade and open events therefore reach the
    // delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration decides which SQLite open-helper implementation
    // backs this database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables created above. The tracker can then notify observers when
    // DAO writes touch any of them.
    return new InvalidationTracker(this, "measure_table","devices_table","vision_table","measure_report_table");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries were allowed in the
    // configuration.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction. If any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `measure_table`");
      _db.execSQL("DELETE FROM `devices_table`");
      _db.execSQL("DELETE FROM `vision_table`");
      _db.execSQL("DELETE FROM `measure_report_table`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends first. The WAL checkpoint then copies logged changes into the main
      // file, and its cursor is closed at once because only the side effect matters.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open, the
      // file is left uncompacted instead of failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. The first caller builds MeasureDao_Impl under the database lock,
   * and every later call returns the same instance without locking.
   */
  @Override
  public MeasureDao measureDao() {
    if (_measureDao != null) {
      return _measureDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO between the
        // first check and entering the block.
        if(_measureDao == null) {
          _measureDao = new MeasureDao_Impl(this);
        }
        return _measureDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as measureDao, for the device DAO.
   */
  @Override
  public DevicesAssociatedDao devicesDao() {
    if (_devicesAssociatedDao != null) {
      return _devicesAssociatedDao;
    } else {
      synchronized(this) {
        if(_devicesAssociatedDao == null) {
          _devicesAssociatedDao = new DevicesAssociatedDao_Impl(this);
        }
        return _devicesAssociatedDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern, creating VisionDao_Impl on first use.
   */
  @Override
  public VisionDao visionDao() {
    if (_visionDao != null) {
      return _visionDao;
    } else {
      synchronized(this) {
        if(_visionDao == null) {
          _visionDao = new VisionDao_Impl(this);
        }
        return _visionDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern, creating MeasureReportDao_Impl on first use.
   */
  @Override
  public MeasureReportDao measureReportDao() {
    if (_measureReportDao != null) {
      return _measureReportDao;
    } else {
      synchronized(this) {
        if(_measureReportDao == null) {
          _measureReportDao = new MeasureReportDao_Impl(this);
        }
        return _measureReportDao;
      }
    }
  }
}
