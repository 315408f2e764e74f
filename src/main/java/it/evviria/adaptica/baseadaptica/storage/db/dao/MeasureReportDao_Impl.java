/*
 * Maps `MeasureReport` objects to rows of `measure_report_table` and back, on top of Room's
 * `RoomDatabase`. The insertion adapter binds 24 values by fixed position. The two delete paths
 * both match on `exam_id`: one takes it from an entity, the other from a raw id. Each write runs
 * inside its own `beginTransaction`/`endTransaction` pair. The two read methods walk a cursor
 * column by column into new `MeasureReport` instances, and they differ only in their `WHERE`
 * clause. Every helper statement or pooled query is returned in a `finally` block, so it comes
 * back even when the body throws.
 */
package it.evviria.adaptica.baseadaptica.storage.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport;

import java.util.ArrayList;
import java.util.List;

public final class MeasureReportDao_Impl implements MeasureReportDao {
  /**
   * Single database handle shared by every adapter and method here; all transactions and queries
   * go through it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every `insert` call; it owns the `INSERT` text and
   * the positional binding for one entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMeasureReport;

  /**
   * Used only by `deleteMeasure`; it deletes by the entity's exam id and ignores every other
   * field.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMeasureReport;

  /**
   * Reusable delete statement for `deleteMeasureById`; each call must `acquire` it before binding
   * and `release` it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMeasureById;

  public MeasureReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeasureReport = new EntityInsertionAdapter<MeasureReport>(__db) {
      @Override
      public String createQuery() {
        // Placeholder N receives whatever `bind` writes at index N, so the column order here and
        // the index order in `bind` must stay in step. The column names must match the table
        // exactly as spelled here, including `left_ais`, `leftt_vertical_gaze_angle` and
        // `rightspherical_equivalent`. Adding a column means adding a name, a `?` and a bind at
        // the next index.
        return "INSERT OR ABORT INTO `measure_report_table`(`exam_id`,`left_sph`,`left_cyl`,`left_ais`,`leftt_vertical_gaze_angle`,`left_horizontal_gaze_angle`,`left_pupil_size`,`left_reliability`,`left_spherical_equivalent`,`left_is_high_diopters`,`right_sph`,`right_cyl`,`right_axis`,`right_pupil_size`,`right_vertical_gaze_angle`,`right_horizontal_gaze_angle`,`right_reliability`,`rightspherical_equivalent`,`right_is_high_diopters`,`pupil_distance`,`test_time`,`patient_name`,`patient_date_of_birth`,`patient_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeasureReport value) {
        // The exam id is a primitive and always bound as a long, so it is never NULL in the
        // inserted row.
        stmt.bindLong(1, value.getExamId());
        // Each nullable string field is bound with the same pattern: a null getter value becomes
        // SQL NULL, otherwise the text is stored as is. Calling `bindString` with null would not
        // store NULL, which is why each one is checked first.
        if (value.getLeftSph() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLeftSph());
        }
        if (value.getLeftCyl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLeftCyl());
        }
        if (value.getLeftAxis() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLeftAxis());
        }
        if (value.getLeftVerticalGazeAngle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLeftVerticalGazeAngle());
        }
        if (value.getLeftHorizontalGazeAngle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLeftHorizontalGazeAngle());
        }
        if (value.getLeftPupilSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLeftPupilSize());
        }
        if (value.getLeftReliability() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLeftReliability());
        }
        if (value.getLeftSphericalEquivalent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLeftSphericalEquivalent());
        }
        // The boolean is stored as an integer: true binds 1 at position 10, false binds 0. The
        // read methods reverse this by treating any nonzero value as true.
        final int _tmp;
        _tmp = value.getLeftIsHighDiopters() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getRightSph() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRightSph());
        }
        if (value.getRightCyl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRightCyl());
        }
        if (value.getRightAxis() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRightAxis());
        }
        // The right-eye block is not in the same order as the left one. Here pupil size is at 14,
        // before the gaze angles at 15 and 16, while the left eye has its gaze angles at 5 and 6
        // and pupil size at 7. The indexes must follow the column list, not the left-eye layout.
        if (value.getRightPupilSize() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRightPupilSize());
        }
        if (value.getRightVerticalGazeAngle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRightVerticalGazeAngle());
        }
        if (value.getRightHorizontalGazeAngle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getRightHorizontalGazeAngle());
        }
        if (value.getRightReliability() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRightReliability());
        }
        if (value.getRightSphericalEquivalent() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRightSphericalEquivalent());
        }
        // Same integer encoding as the left flag, bound at position 19 for
        // `right_is_high_diopters`.
        final int _tmp_1;
        _tmp_1 = value.getRightIsHighDiopters() ? 1 : 0;
        stmt.bindLong(19, _tmp_1);
        // `getPd` feeds the `pupil_distance` column at position 20.
        if (value.getPd() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPd());
        }
        if (value.getTestTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getTestTime());
        }
        if (value.getPatientName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPatientName());
        }
        if (value.getPatientDateOfBirth() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPatientDateOfBirth());
        }
        if (value.getPatientId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPatientId());
        }
      }
    };
    this.__deletionAdapterOfMeasureReport = new EntityDeletionOrUpdateAdapter<MeasureReport>(__db) {
      @Override
      public String createQuery() {
        // Only the exam id is bound, so any row sharing that exam id is deleted, whatever its
        // other values.
        return "DELETE FROM `measure_report_table` WHERE `exam_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeasureReport value) {
        stmt.bindLong(1, value.getExamId());
      }
    };
    this.__preparedStmtOfDeleteMeasureById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same `DELETE` as the deletion adapter, but it is bound from a plain id, so callers need
        // no `MeasureReport` instance.
        final String _query = "DELETE FROM measure_report_table WHERE exam_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(MeasureReport measure) {
    // The transaction wraps a single insert so that a failure is rolled back as a unit.
    __db.beginTransaction();
    try {
      // With `INSERT OR ABORT`, a row that breaks a table constraint makes SQLite fail the
      // statement, and the exception propagates out of this method.
      __insertionAdapterOfMeasureReport.insert(measure);
      // This is reached only if the insert did not throw. Without it, `endTransaction` would roll
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // This always runs. If the success flag was not set, the transaction is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMeasure(MeasureReport measure) {
    __db.beginTransaction();
    try {
      // `handle` returns the number of rows removed, which is discarded here. A measure with no
      // matching row is not an error.
      __deletionAdapterOfMeasureReport.handle(measure);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMeasureById(long measureId) {
    // The shared statement is taken before the transaction opens and returned only after it ends,
    // so a concurrent caller cannot rebind it in between.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMeasureById.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, measureId);
      // The affected-row count is ignored. An id with no row deletes nothing and returns normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in `finally` returns the statement even when binding or execution throws;
      // otherwise the shared statement could stay held.
      __preparedStmtOfDeleteMeasureById.release(_stmt);
    }
  }

  @Override
  public List<MeasureReport> getAllMeasureReport() {
    // No `WHERE` clause, so every row is returned. An empty table yields an empty list, not null.
    final String _sql = "SELECT * FROM measure_report_table ";
    // A count of 0 bind arguments is given because the SQL has no placeholders. The pooled query
    // object is handed back in the `finally` block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs without an explicit transaction and reads a snapshot through the returned
    // cursor.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop. `getColumnIndexOrThrow` throws
      // if a name is absent from the result, so these strings must match the table's spelling
      // exactly.
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("exam_id");
      final int _cursorIndexOfLeftSph = _cursor.getColumnIndexOrThrow("left_sph");
      final int _cursorIndexOfLeftCyl = _cursor.getColumnIndexOrThrow("left_cyl");
      // The column `left_ais` is what supplies the entity's left axis value.
      final int _cursorIndexOfLeftAis = _cursor.getColumnIndexOrThrow("left_ais");
      final int _cursorIndexOfLeftVerticalGazeAngle = _cursor.getColumnIndexOrThrow("leftt_vertical_gaze_angle");
      final int _cursorIndexOfLeftHorizontalGazeAngle = _cursor.getColumnIndexOrThrow("left_horizontal_gaze_angle");
      final int _cursorIndexOfLeftPupilSize = _cursor.getColumnIndexOrThrow("left_pupil_size");
      final int _cursorIndexOfLeftReliability = _cursor.getColumnIndexOrThrow("left_reliability");
      final int _cursorIndexOfLeftSphericalEquivalent = _cursor.getColumnIndexOrThrow("left_spherical_equivalent");
      final int _cursorIndexOfLeftIsHighDiopters = _cursor.getColumnIndexOrThrow("left_is_high_diopters");
      final int _cursorIndexOfRightSph = _cursor.getColumnIndexOrThrow("right_sph");
      final int _cursorIndexOfRightCyl = _cursor.getColumnIndexOrThrow("right_cyl");
      final int _cursorIndexOfRightAxis = _cursor.getColumnIndexOrThrow("right_axis");
      final int _cursorIndexOfRightPupilSize = _cursor.getColumnIndexOrThrow("right_pupil_size");
      final int _cursorIndexOfRightVerticalGazeAngle = _cursor.getColumnIndexOrThrow("right_vertical_gaze_angle");
      final int _cursorIndexOfRightHorizontalGazeAngle = _cursor.getColumnIndexOrThrow("right_horizontal_gaze_angle");
      final int _cursorIndexOfRightReliability = _cursor.getColumnIndexOrThrow("right_reliability");
      final int _cursorIndexOfRightSphericalEquivalent = _cursor.getColumnIndexOrThrow("rightspherical_equivalent");
      final int _cursorIndexOfRightIsHighDiopters = _cursor.getColumnIndexOrThrow("right_is_high_diopters");
      final int _cursorIndexOfPd = _cursor.getColumnIndexOrThrow("pupil_distance");
      final int _cursorIndexOfTestTime = _cursor.getColumnIndexOrThrow("test_time");
      final int _cursorIndexOfPatientName = _cursor.getColumnIndexOrThrow("patient_name");
      final int _cursorIndexOfPatientDateOfBirth = _cursor.getColumnIndexOrThrow("patient_date_of_birth");
      final int _cursorIndexOfPatientId = _cursor.getColumnIndexOrThrow("patient_id");
      // The list is sized from the cursor's row count to avoid regrowth; the loop still adds one
      // item per row it visits.
      final List<MeasureReport> _result = new ArrayList<MeasureReport>(_cursor.getCount());
      // A fresh cursor sits before the first row, so `moveToNext` both advances and ends the loop
      // once the rows run out.
      while(_cursor.moveToNext()) {
        final MeasureReport _item;
        final long _tmpExamId;
        _tmpExamId = _cursor.getLong(_cursorIndexOfExamId);
        final String _tmpLeftSph;
        // `getString` hands back null for a NULL cell, so fields stored as NULL by the insert path
        // come back as null.
        _tmpLeftSph = _cursor.getString(_cursorIndexOfLeftSph);
        final String _tmpLeftCyl;
        _tmpLeftCyl = _cursor.getString(_cursorIndexOfLeftCyl);
        final String _tmpLeftAxis;
        _tmpLeftAxis = _cursor.getString(_cursorIndexOfLeftAis);
        final String _tmpLeftVerticalGazeAngle;
        _tmpLeftVerticalGazeAngle = _cursor.getString(_cursorIndexOfLeftVerticalGazeAngle);
        final String _tmpLeftHorizontalGazeAngle;
        _tmpLeftHorizontalGazeAngle = _cursor.getString(_cursorIndexOfLeftHorizontalGazeAngle);
        final String _tmpLeftPupilSize;
        _tmpLeftPupilSize = _cursor.getString(_cursorIndexOfLeftPupilSize);
        final String _tmpLeftReliability;
        _tmpLeftReliability = _cursor.getString(_cursorIndexOfLeftReliability);
        final String _tmpLeftSphericalEquivalent;
        _tmpLeftSphericalEquivalent = _cursor.getString(_cursorIndexOfLeftSphericalEquivalent);
        final boolean _tmpLeftIsHighDiopters;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLeftIsHighDiopters);
        // Any nonzero integer counts as true: a stored 1 gives true, and so would 2. Only 0 gives
        // false.
        _tmpLeftIsHighDiopters = _tmp != 0;
        final String _tmpRightSph;
        _tmpRightSph = _cursor.getString(_cursorIndexOfRightSph);
        final String _tmpRightCyl;
        _tmpRightCyl = _cursor.getString(_cursorIndexOfRightCyl);
        final String _tmpRightAxis;
        _tmpRightAxis = _cursor.getString(_cursorIndexOfRightAxis);
        final String _tmpRightPupilSize;
        _tmpRightPupilSize = _cursor.getString(_cursorIndexOfRightPupilSize);
        final String _tmpRightVerticalGazeAngle;
        _tmpRightVerticalGazeAngle = _cursor.getString(_cursorIndexOfRightVerticalGazeAngle);
        final String _tmpRightHorizontalGazeAngle;
        _tmpRightHorizontalGazeAngle = _cursor.getString(_cursorIndexOfRightHorizontalGazeAngle);
        final String _tmpRightReliability;
        _tmpRightReliability = _cursor.getString(_cursorIndexOfRightReliability);
        final String _tmpRightSphericalEquivalent;
        _tmpRightSphericalEquivalent = _cursor.getString(_cursorIndexOfRightSphericalEquivalent);
        final boolean _tmpRightIsHighDiopters;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRightIsHighDiopters);
        // Same decoding as the left flag, for `right_is_high_diopters`.
        _tmpRightIsHighDiopters = _tmp_1 != 0;
        final String _tmpPd;
        _tmpPd = _cursor.getString(_cursorIndexOfPd);
        final String _tmpTestTime;
        _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        final String _tmpPatientName;
        _tmpPatientName = _cursor.getString(_cursorIndexOfPatientName);
        final String _tmpPatientDateOfBirth;
        _tmpPatientDateOfBirth = _cursor.getString(_cursorIndexOfPatientDateOfBirth);
        final String _tmpPatientId;
        _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
        // The constructor takes its 24 arguments in the same order as the insert column list, with
        // the right eye's pupil size before its gaze angles. Reordering the constructor parameters
        // needs a matching change here and in `getAllById`.
        _item = new MeasureReport(_tmpExamId,_tmpLeftSph,_tmpLeftCyl,_tmpLeftAxis,_tmpLeftVerticalGazeAngle,_tmpLeftHorizontalGazeAngle,_tmpLeftPupilSize,_tmpLeftReliability,_tmpLeftSphericalEquivalent,_tmpLeftIsHighDiopters,_tmpRightSph,_tmpRightCyl,_tmpRightAxis,_tmpRightPupilSize,_tmpRightVerticalGazeAngle,_tmpRightHorizontalGazeAngle,_tmpRightReliability,_tmpRightSphericalEquivalent,_tmpRightIsHighDiopters,_tmpPd,_tmpTestTime,_tmpPatientName,_tmpPatientDateOfBirth,_tmpPatientId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup throws partway
      // through.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MeasureReport> getAllById(long measureId) {
    // The filter is on `exam_id`, so the result holds every row with that id: none gives an empty
    // list, and more than one row gives a longer list.
    final String _sql = "SELECT * FROM measure_report_table WHERE exam_id = ?";
    // One bind argument is declared to match the single `?` in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Query arguments are numbered from 1, so the id fills the only placeholder.
    _statement.bindLong(_argIndex, measureId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The column mapping and row decoding below repeat `getAllMeasureReport`, so a schema change
      // must be applied to both methods.
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("exam_id");
      final int _cursorIndexOfLeftSph = _cursor.getColumnIndexOrThrow("left_sph");
      final int _cursorIndexOfLeftCyl = _cursor.getColumnIndexOrThrow("left_cyl");
      final int _cursorIndexOfLeftAis = _cursor.getColumnIndexOrThrow("left_ais");
      final int _cursorIndexOfLeftVerticalGazeAngle = _cursor.getColumnIndexOrThrow("leftt_vertical_gaze_angle");
      final int _cursorIndexOfLeftHorizontalGazeAngle = _cursor.getColumnIndexOrThrow("left_horizontal_gaze_angle");
      final int _cursorIndexOfLeftPupilSize = _cursor.getColumnIndexOrThrow("left_pupil_size");
      final int _cursorIndexOfLeftReliability = _cursor.getColumnIndexOrThrow("left_reliability");
      final int _cursorIndexOfLeftSphericalEquivalent = _cursor.getColumnIndexOrThrow("left_spherical_equivalent");
      final int _cursorIndexOfLeftIsHighDiopters = _cursor.getColumnIndexOrThrow("left_is_high_diopters");
      final int _cursorIndexOfRightSph = _cursor.getColumnIndexOrThrow("right_sph");
      final int _cursorIndexOfRightCyl = _cursor.getColumnIndexOrThrow("right_cyl");
      final int _cursorIndexOfRightAxis = _cursor.getColumnIndexOrThrow("right_axis");
      final int _cursorIndexOfRightPupilSize = _cursor.getColumnIndexOrThrow("right_pupil_size");
      final int _cursorIndexOfRightVerticalGazeAngle = _cursor.getColumnIndexOrThrow("right_vertical_gaze_angle");
      final int _cursorIndexOfRightHorizontalGazeAngle = _cursor.getColumnIndexOrThrow("right_horizontal_gaze_angle");
      final int _cursorIndexOfRightReliability = _cursor.getColumnIndexOrThrow("right_reliability");
      final int _cursorIndexOfRightSphericalEquivalent = _cursor.getColumnIndexOrThrow("rightspherical_equivalent");
      final int _cursorIndexOfRightIsHighDiopters = _cursor.getColumnIndexOrThrow("right_is_high_diopters");
      final int _cursorIndexOfPd = _cursor.getColumnIndexOrThrow("pupil_distance");
      final int _cursorIndexOfTestTime = _cursor.getColumnIndexOrThrow("test_time");
      final int _cursorIndexOfPatientName = _cursor.getColumnIndexOrThrow("patient_name");
      final int _cursorIndexOfPatientDateOfBirth = _cursor.getColumnIndexOrThrow("patient_date_of_birth");
      final int _cursorIndexOfPatientId = _cursor.getColumnIndexOrThrow("patient_id");
      final List<MeasureReport> _result = new ArrayList<MeasureReport>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeasureReport _item;
        final long _tmpExamId;
        _tmpExamId = _cursor.getLong(_cursorIndexOfExamId);
        final String _tmpLeftSph;
        _tmpLeftSph = _cursor.getString(_cursorIndexOfLeftSph);
        final String _tmpLeftCyl;
        _tmpLeftCyl = _cursor.getString(_cursorIndexOfLeftCyl);
        final String _tmpLeftAxis;
        _tmpLeftAxis = _cursor.getString(_cursorIndexOfLeftAis);
        final String _tmpLeftVerticalGazeAngle;
        _tmpLeftVerticalGazeAngle = _cursor.getString(_cursorIndexOfLeftVerticalGazeAngle);
        final String _tmpLeftHorizontalGazeAngle;
        _tmpLeftHorizontalGazeAngle = _cursor.getString(_cursorIndexOfLeftHorizontalGazeAngle);
        final String _tmpLeftPupilSize;
        _tmpLeftPupilSize = _cursor.getString(_cursorIndexOfLeftPupilSize);
        final String _tmpLeftReliability;
        _tmpLeftReliability = _cursor.getString(_cursorIndexOfLeftReliability);
        final String _tmpLeftSphericalEquivalent;
        _tmpLeftSphericalEquivalent = _cursor.getString(_cursorIndexOfLeftSphericalEquivalent);
        final boolean _tmpLeftIsHighDiopters;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLeftIsHighDiopters);
        _tmpLeftIsHighDiopters = _tmp != 0;
        final String _tmpRightSph;
        _tmpRightSph = _cursor.getString(_cursorIndexOfRightSph);
        final String _tmpRightCyl;
        _tmpRightCyl = _cursor.getString(_cursorIndexOfRightCyl);
        final String _tmpRightAxis;
        _tmpRightAxis = _cursor.getString(_cursorIndexOfRightAxis);
        final String _tmpRightPupilSize;
        _tmpRightPupilSize = _cursor.getString(_cursorIndexOfRightPupilSize);
        final String _tmpRightVerticalGazeAngle;
        _tmpRightVerticalGazeAngle = _cursor.getString(_cursorIndexOfRightVerticalGazeAngle);
        final String _tmpRightHorizontalGazeAngle;
        _tmpRightHorizontalGazeAngle = _cursor.getString(_cursorIndexOfRightHorizontalGazeAngle);
        final String _tmpRightReliability;
        _tmpRightReliability = _cursor.getString(_cursorIndexOfRightReliability);
        final String _tmpRightSphericalEquivalent;
        _tmpRightSphericalEquivalent = _cursor.getString(_cursorIndexOfRightSphericalEquivalent);
        final boolean _tmpRightIsHighDiopters;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRightIsHighDiopters);
        _tmpRightIsHighDiopters = _tmp_1 != 0;
        final String _tmpPd;
        _tmpPd = _cursor.getString(_cursorIndexOfPd);
        final String _tmpTestTime;
        _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        final String _tmpPatientName;
        _tmpPatientName = _cursor.getString(_cursorIndexOfPatientName);
        final String _tmpPatientDateOfBirth;
        _tmpPatientDateOfBirth = _cursor.getString(_cursorIndexOfPatientDateOfBirth);
        final String _tmpPatientId;
        _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
        // Same 24-argument order as in `getAllMeasureReport`.
        _item = new MeasureReport(_tmpExamId,_tmpLeftSph,_tmpLeftCyl,_tmpLeftAxis,_tmpLeftVerticalGazeAngle,_tmpLeftHorizontalGazeAngle,_tmpLeftPupilSize,_tmpLeftReliability,_tmpLeftSphericalEquivalent,_tmpLeftIsHighDiopters,_tmpRightSph,_tmpRightCyl,_tmpRightAxis,_tmpRightPupilSize,_tmpRightVerticalGazeAngle,_tmpRightHorizontalGazeAngle,_tmpRightReliability,_tmpRightSphericalEquivalent,_tmpRightIsHighDiopters,_tmpPd,_tmpTestTime,_tmpPatientName,_tmpPatientDateOfBirth,_tmpPatientId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The same cleanup as the unfiltered read; the statement is released after the cursor that
      // was produced from it is closed.
      _cursor.close();
      _statement.release();
    }
  }
}
