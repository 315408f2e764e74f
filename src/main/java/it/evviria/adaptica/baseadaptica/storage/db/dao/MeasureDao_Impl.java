/*
 * Stores, deletes and pages through Measure records in measure_table using the RoomDatabase given
 * to the constructor. Writes go through an insertion adapter, an entity deletion adapter or a
 * shared prepared delete-by-id statement, and each write runs in its own transaction. Each of the
 * three read methods acquires and binds one query when it is called and returns a
 * DataSource.Factory. Every data source that factory creates pages the same query with
 * LimitOffsetDataSource and maps rows to Measure by column name in convertRows. These sources
 * watch measure_table, so a write there invalidates them and paging reloads.
 */
package it.evviria.adaptica.baseadaptica.storage.db.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.evviria.adaptica.baseadaptica.storage.db.entity.Measure;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MeasureDao_Impl implements MeasureDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMeasure;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMeasure;

  /**
   * The statement is compiled once and reused. Each acquire in deleteMeasureById must be paired
   * with a release, or later calls compile a fresh statement instead of reusing this one.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMeasureById;

  public MeasureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeasure = new EntityInsertionAdapter<Measure>(__db) {
      @Override
      public String createQuery() {
        // All twelve columns are listed, and measureId is bound as given with no nullif, so the
        // caller supplies the key. Under INSERT OR ABORT a clashing measureId throws, and the
        // surrounding transaction rolls back.
        return "INSERT OR ABORT INTO `measure_table`(`measureId`,`age_range`,`measurement_type`,`exam_date`,`hyperopia`,`myopia`,`astigmatism`,`anisometropia`,`anisocoria`,`gaze`,`exam_result`,`exam_date_long`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Measure value) {
        // The id, age range, measurement type and numeric exam date are bound as longs with no
        // null check; each string field is bound as SQL NULL when absent.
        stmt.bindLong(1, value.getMeasureId());
        stmt.bindLong(2, value.getAgeRange());
        stmt.bindLong(3, value.getMeasurementType());
        if (value.getExamDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExamDate());
        }
        if (value.getHyperopia() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHyperopia());
        }
        if (value.getMyopia() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMyopia());
        }
        if (value.getAstigmatism() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAstigmatism());
        }
        if (value.getAnisometropia() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAnisometropia());
        }
        if (value.getAnisocoria() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAnisocoria());
        }
        if (value.getGaze() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGaze());
        }
        // The entity's measure result is written to the exam_result column, and the reads map that
        // column back into the same constructor slot.
        if (value.getMeasureResult() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMeasureResult());
        }
        // exam_date_long, not the exam_date string, is the column getAllMeasurePaged orders by.
        stmt.bindLong(12, value.getExamDateLong());
      }
    };
    this.__deletionAdapterOfMeasure = new EntityDeletionOrUpdateAdapter<Measure>(__db) {
      @Override
      public String createQuery() {
        // Deletes by key alone; the other fields of the passed Measure are ignored, and an unknown
        // id removes nothing.
        return "DELETE FROM `measure_table` WHERE `measureId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Measure value) {
        stmt.bindLong(1, value.getMeasureId());
      }
    };
    this.__preparedStmtOfDeleteMeasureById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has the same effect as the entity deletion, but the caller needs only the id, not a
        // whole Measure.
        final String _query = "DELETE FROM measure_table WHERE measureId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Measure measure) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeasure.insert(measure);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMeasure(Measure measure) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMeasure.handle(measure);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMeasureById(long measureId) {
    // The shared statement is acquired before the transaction starts and released in finally after
    // it ends, so it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMeasureById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, measureId);
      // The affected-row count is discarded; an id with no row completes normally having deleted
      // nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMeasureById.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, Measure> getAllById(long measureId) {
    final String _sql = "SELECT * FROM measure_table WHERE measureId = ?";
    // The id is bound once, when the factory is built, not when pages load. Every data source this
    // factory creates reuses the bound query, so looking up a different id needs a new call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, measureId);
    return new DataSource.Factory<Integer, Measure>() {
      @Override
      public LimitOffsetDataSource<Measure> create() {
        // The false flag means page loads are not wrapped in a transaction. Naming measure_table
        // subscribes the source to invalidation, so after a write the pager calls create() again
        // for a fresh source.
        return new LimitOffsetDataSource<Measure>(__db, _statement, false, "measure_table") {
          @Override
          protected List<Measure> convertRows(Cursor cursor) {
            // Indices are resolved by name for every page, so the mapping does not depend on the
            // column order SELECT * returns; a missing column throws IllegalArgumentException.
            final int _cursorIndexOfMeasureId = cursor.getColumnIndexOrThrow("measureId");
            final int _cursorIndexOfAgeRange = cursor.getColumnIndexOrThrow("age_range");
            final int _cursorIndexOfMeasurementType = cursor.getColumnIndexOrThrow("measurement_type");
            final int _cursorIndexOfExamDate = cursor.getColumnIndexOrThrow("exam_date");
            final int _cursorIndexOfHyperopia = cursor.getColumnIndexOrThrow("hyperopia");
            final int _cursorIndexOfMyopia = cursor.getColumnIndexOrThrow("myopia");
            final int _cursorIndexOfAstigmatism = cursor.getColumnIndexOrThrow("astigmatism");
            final int _cursorIndexOfAnisometropia = cursor.getColumnIndexOrThrow("anisometropia");
            final int _cursorIndexOfAnisocoria = cursor.getColumnIndexOrThrow("anisocoria");
            final int _cursorIndexOfGaze = cursor.getColumnIndexOrThrow("gaze");
            final int _cursorIndexOfMeasureResult = cursor.getColumnIndexOrThrow("exam_result");
            final int _cursorIndexOfExamDateLong = cursor.getColumnIndexOrThrow("exam_date_long");
            final List<Measure> _result = new ArrayList<Measure>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Measure _item;
              final long _tmpMeasureId;
              _tmpMeasureId = cursor.getLong(_cursorIndexOfMeasureId);
              final int _tmpAgeRange;
              // age_range and measurement_type are read with getInt to match the int parameters of
              // the Measure constructor.
              _tmpAgeRange = cursor.getInt(_cursorIndexOfAgeRange);
              final int _tmpMeasurementType;
              _tmpMeasurementType = cursor.getInt(_cursorIndexOfMeasurementType);
              final String _tmpExamDate;
              _tmpExamDate = cursor.getString(_cursorIndexOfExamDate);
              final String _tmpHyperopia;
              _tmpHyperopia = cursor.getString(_cursorIndexOfHyperopia);
              final String _tmpMyopia;
              _tmpMyopia = cursor.getString(_cursorIndexOfMyopia);
              final String _tmpAstigmatism;
              _tmpAstigmatism = cursor.getString(_cursorIndexOfAstigmatism);
              final String _tmpAnisometropia;
              _tmpAnisometropia = cursor.getString(_cursorIndexOfAnisometropia);
              final String _tmpAnisocoria;
              _tmpAnisocoria = cursor.getString(_cursorIndexOfAnisocoria);
              final String _tmpGaze;
              _tmpGaze = cursor.getString(_cursorIndexOfGaze);
              final String _tmpMeasureResult;
              _tmpMeasureResult = cursor.getString(_cursorIndexOfMeasureResult);
              final long _tmpExamDateLong;
              _tmpExamDateLong = cursor.getLong(_cursorIndexOfExamDateLong);
              // The argument order must match the Measure constructor: exam_result goes into the
              // eleventh slot and exam_date_long into the last.
              _item = new Measure(_tmpMeasureId,_tmpAgeRange,_tmpMeasurementType,_tmpExamDate,_tmpHyperopia,_tmpMyopia,_tmpAstigmatism,_tmpAnisometropia,_tmpAnisocoria,_tmpGaze,_tmpMeasureResult,_tmpExamDateLong);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, Measure> getAllMeasurePaged() {
    // Sorted ascending by exam_date_long, so the earliest exam comes first; rows with equal values
    // have no guaranteed order between them.
    final String _sql = "SELECT * FROM measure_table ORDER BY exam_date_long";
    // The query has no parameters, so nothing is bound and each page is a slice of the whole
    // table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Measure>() {
      @Override
      public LimitOffsetDataSource<Measure> create() {
        // As in getAllById, every data source from this factory shares one acquired statement and
        // is replaced when measure_table changes.
        return new LimitOffsetDataSource<Measure>(__db, _statement, false, "measure_table") {
          @Override
          protected List<Measure> convertRows(Cursor cursor) {
            final int _cursorIndexOfMeasureId = cursor.getColumnIndexOrThrow("measureId");
            final int _cursorIndexOfAgeRange = cursor.getColumnIndexOrThrow("age_range");
            final int _cursorIndexOfMeasurementType = cursor.getColumnIndexOrThrow("measurement_type");
            final int _cursorIndexOfExamDate = cursor.getColumnIndexOrThrow("exam_date");
            final int _cursorIndexOfHyperopia = cursor.getColumnIndexOrThrow("hyperopia");
            final int _cursorIndexOfMyopia = cursor.getColumnIndexOrThrow("myopia");
            final int _cursorIndexOfAstigmatism = cursor.getColumnIndexOrThrow("astigmatism");
            final int _cursorIndexOfAnisometropia = cursor.getColumnIndexOrThrow("anisometropia");
            final int _cursorIndexOfAnisocoria = cursor.getColumnIndexOrThrow("anisocoria");
            final int _cursorIndexOfGaze = cursor.getColumnIndexOrThrow("gaze");
            final int _cursorIndexOfMeasureResult = cursor.getColumnIndexOrThrow("exam_result");
            final int _cursorIndexOfExamDateLong = cursor.getColumnIndexOrThrow("exam_date_long");
            // Pre-sized from the cursor's row count, which for one page is at most that page's
            // limit.
            final List<Measure> _result = new ArrayList<Measure>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Measure _item;
              final long _tmpMeasureId;
              _tmpMeasureId = cursor.getLong(_cursorIndexOfMeasureId);
              final int _tmpAgeRange;
              _tmpAgeRange = cursor.getInt(_cursorIndexOfAgeRange);
              final int _tmpMeasurementType;
              _tmpMeasurementType = cursor.getInt(_cursorIndexOfMeasurementType);
              final String _tmpExamDate;
              _tmpExamDate = cursor.getString(_cursorIndexOfExamDate);
              final String _tmpHyperopia;
              _tmpHyperopia = cursor.getString(_cursorIndexOfHyperopia);
              final String _tmpMyopia;
              _tmpMyopia = cursor.getString(_cursorIndexOfMyopia);
              final String _tmpAstigmatism;
              _tmpAstigmatism = cursor.getString(_cursorIndexOfAstigmatism);
              final String _tmpAnisometropia;
              _tmpAnisometropia = cursor.getString(_cursorIndexOfAnisometropia);
              final String _tmpAnisocoria;
              _tmpAnisocoria = cursor.getString(_cursorIndexOfAnisocoria);
              final String _tmpGaze;
              _tmpGaze = cursor.getString(_cursorIndexOfGaze);
              final String _tmpMeasureResult;
              _tmpMeasureResult = cursor.getString(_cursorIndexOfMeasureResult);
              final long _tmpExamDateLong;
              _tmpExamDateLong = cursor.getLong(_cursorIndexOfExamDateLong);
              // Built with the same argument order as the other readers, so a change to the
              // Measure constructor must be made in all three convertRows bodies.
              _item = new Measure(_tmpMeasureId,_tmpAgeRange,_tmpMeasurementType,_tmpExamDate,_tmpHyperopia,_tmpMyopia,_tmpAstigmatism,_tmpAnisometropia,_tmpAnisocoria,_tmpGaze,_tmpMeasureResult,_tmpExamDateLong);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, Measure> getAllMeasurePagedContainsId(long measureId) {
    final String _sql = "SELECT * FROM measure_table WHERE instr(cast(measureId as text), ?+'%')";
    // One bind slot, filled from measureId when the factory is built rather than per page.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, measureId);
    return new DataSource.Factory<Integer, Measure>() {
      @Override
      public LimitOffsetDataSource<Measure> create() {
        // Like the other pagers, each source shares the bound statement above and is invalidated
        // by writes to measure_table.
        return new LimitOffsetDataSource<Measure>(__db, _statement, false, "measure_table") {
          @Override
          protected List<Measure> convertRows(Cursor cursor) {
            final int _cursorIndexOfMeasureId = cursor.getColumnIndexOrThrow("measureId");
            final int _cursorIndexOfAgeRange = cursor.getColumnIndexOrThrow("age_range");
            final int _cursorIndexOfMeasurementType = cursor.getColumnIndexOrThrow("measurement_type");
            final int _cursorIndexOfExamDate = cursor.getColumnIndexOrThrow("exam_date");
            final int _cursorIndexOfHyperopia = cursor.getColumnIndexOrThrow("hyperopia");
            final int _cursorIndexOfMyopia = cursor.getColumnIndexOrThrow("myopia");
            final int _cursorIndexOfAstigmatism = cursor.getColumnIndexOrThrow("astigmatism");
            final int _cursorIndexOfAnisometropia = cursor.getColumnIndexOrThrow("anisometropia");
            final int _cursorIndexOfAnisocoria = cursor.getColumnIndexOrThrow("anisocoria");
            final int _cursorIndexOfGaze = cursor.getColumnIndexOrThrow("gaze");
            final int _cursorIndexOfMeasureResult = cursor.getColumnIndexOrThrow("exam_result");
            final int _cursorIndexOfExamDateLong = cursor.getColumnIndexOrThrow("exam_date_long");
            // An empty page yields an empty list, not null, because the loop simply never runs.
            final List<Measure> _result = new ArrayList<Measure>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Measure _item;
              final long _tmpMeasureId;
              _tmpMeasureId = cursor.getLong(_cursorIndexOfMeasureId);
              final int _tmpAgeRange;
              _tmpAgeRange = cursor.getInt(_cursorIndexOfAgeRange);
              final int _tmpMeasurementType;
              _tmpMeasurementType = cursor.getInt(_cursorIndexOfMeasurementType);
              final String _tmpExamDate;
              _tmpExamDate = cursor.getString(_cursorIndexOfExamDate);
              final String _tmpHyperopia;
              _tmpHyperopia = cursor.getString(_cursorIndexOfHyperopia);
              final String _tmpMyopia;
              _tmpMyopia = cursor.getString(_cursorIndexOfMyopia);
              final String _tmpAstigmatism;
              _tmpAstigmatism = cursor.getString(_cursorIndexOfAstigmatism);
              final String _tmpAnisometropia;
              _tmpAnisometropia = cursor.getString(_cursorIndexOfAnisometropia);
              final String _tmpAnisocoria;
              _tmpAnisocoria = cursor.getString(_cursorIndexOfAnisocoria);
              final String _tmpGaze;
              _tmpGaze = cursor.getString(_cursorIndexOfGaze);
              final String _tmpMeasureResult;
              _tmpMeasureResult = cursor.getString(_cursorIndexOfMeasureResult);
              final long _tmpExamDateLong;
              _tmpExamDateLong = cursor.getLong(_cursorIndexOfExamDateLong);
              // Each row becomes one Measure, with null string columns kept as null fields.
              _item = new Measure(_tmpMeasureId,_tmpAgeRange,_tmpMeasurementType,_tmpExamDate,_tmpHyperopia,_tmpMyopia,_tmpAstigmatism,_tmpAnisometropia,_tmpAnisocoria,_tmpGaze,_tmpMeasureResult,_tmpExamDateLong);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}
