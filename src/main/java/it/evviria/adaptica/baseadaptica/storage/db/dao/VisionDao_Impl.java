/*
 * Stores and reads vision test records in vision_table through Room, matching rows by patient_id.
 * The constructor builds three entity adapters and one shared delete statement on the same
 * RoomDatabase; the write methods reuse them. Each write runs inside its own transaction that
 * commits only if the statement did not throw. The two reads bind their arguments into a pooled
 * RoomSQLiteQuery and turn every cursor row into a VisionEntity, newest first. Both reads build
 * rows with the same column-to-constructor mapping.
 */
package it.evviria.adaptica.baseadaptica.storage.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.evviria.adaptica.baseadaptica.storage.db.entity.VisionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types but built as generic anonymous classes, so calls
 * through them are unchecked.
 */
@SuppressWarnings("unchecked")
public final class VisionDao_Impl implements VisionDao {
  /**
   * Every adapter and statement below is tied to this database, and all writes open their
   * transaction on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfVisionEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVisionEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVisionEntity;

  /**
   * Compiled once and reused: acquire hands out the statement, and release must follow so the next
   * call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteVisionReportById;

  public VisionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // bind fills the seven placeholders in the same order as the column list, writing SQL NULL for
    // any null getter.
    this.__insertionAdapterOfVisionEntity = new EntityInsertionAdapter<VisionEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that hits a unique-constraint conflict, then inserts the new
        // one.
        return "INSERT OR REPLACE INTO `vision_table`(`patient_id`,`left_vision`,`right_vision`,`wear_glass_type`,`left_correct_vision`,`right_correct_vision`,`test_time`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisionEntity value) {
        // Index 1 is patient_id; reordering the column list requires renumbering every bind call.
        if (value.getScreeningInspectedObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getScreeningInspectedObjectId());
        }
        if (value.getLeftVision() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLeftVision());
        }
        if (value.getRightVision() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRightVision());
        }
        if (value.getWearingGlassesType() == null) {
          stmt.bindNull(4);
        } else {
          // The Integer glasses type is unboxed and stored as an integer column; all other fields
          // are text.
          stmt.bindLong(4, value.getWearingGlassesType());
        }
        if (value.getLeftCorrectedVision() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLeftCorrectedVision());
        }
        if (value.getRightCorrectedVision() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRightCorrectedVision());
        }
        if (value.getTestTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTestTime());
        }
      }
    };
    // Only patient_id is bound, so a delete removes every row with that id whatever the entity's
    // other fields hold.
    this.__deletionAdapterOfVisionEntity = new EntityDeletionOrUpdateAdapter<VisionEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `vision_table` WHERE `patient_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisionEntity value) {
        if (value.getScreeningInspectedObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getScreeningInspectedObjectId());
        }
      }
    };
    this.__updateAdapterOfVisionEntity = new EntityDeletionOrUpdateAdapter<VisionEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure undo this statement and throw, which then rolls back
        // the enclosing transaction.
        return "UPDATE OR ABORT `vision_table` SET `patient_id` = ?,`left_vision` = ?,`right_vision` = ?,`wear_glass_type` = ?,`left_correct_vision` = ?,`right_correct_vision` = ?,`test_time` = ? WHERE `patient_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisionEntity value) {
        if (value.getScreeningInspectedObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getScreeningInspectedObjectId());
        }
        if (value.getLeftVision() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLeftVision());
        }
        if (value.getRightVision() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRightVision());
        }
        if (value.getWearingGlassesType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getWearingGlassesType());
        }
        if (value.getLeftCorrectedVision() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLeftCorrectedVision());
        }
        if (value.getRightCorrectedVision() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRightCorrectedVision());
        }
        if (value.getTestTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTestTime());
        }
        // Placeholder 8 is the WHERE key and reuses the same id as the SET clause, so an update
        // can never change patient_id. An id with no row updates nothing.
        if (value.getScreeningInspectedObjectId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getScreeningInspectedObjectId());
        }
      }
    };
    // Same effect as the deletion adapter, but the caller passes only the id string instead of a
    // full entity.
    this.__preparedStmtOfDeleteVisionReportById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vision_table WHERE patient_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(VisionEntity visionEntity) {
    // setTransactionSuccessful is reached only if insert returns normally; endTransaction then
    // commits, or rolls back after an exception.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVisionEntity.insert(visionEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVisionReportMeasure(VisionEntity visionEntity) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which this method drops; a missing id is not
      // reported.
      __deletionAdapterOfVisionEntity.handle(visionEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(VisionEntity visionEntity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfVisionEntity.handle(visionEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVisionReportById(String patientId) {
    // The statement is acquired before the transaction and released last in the finally block, so
    // it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVisionReportById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, and patient_id=NULL is never true in SQL, so nothing is deleted.
      if (patientId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, patientId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteVisionReportById.release(_stmt);
    }
  }

  @Override
  public List<VisionEntity> getAllVisionReportById(String patientId) {
    // LIKE, as the interface declares, so % and _ in patientId are wildcards. The interface orders
    // by an id that this table lacks; rowid follows the order of the writes (a replaced report
    // gets a new one), so rowid DESC gives the newest report first.
    final String _sql = "SELECT * FROM vision_table WHERE patient_id LIKE ? ORDER BY rowid DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null argument, LIKE NULL matches no row and the method returns an empty list.
    if (patientId == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The id is used as a pattern: for example "A1%" returns the reports of both A1 and A12.
      _statement.bindString(_argIndex, patientId);
    }
    // The read runs without an explicit transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfScreeningInspectedObjectId = _cursor.getColumnIndexOrThrow("patient_id");
      final int _cursorIndexOfLeftVision = _cursor.getColumnIndexOrThrow("left_vision");
      final int _cursorIndexOfRightVision = _cursor.getColumnIndexOrThrow("right_vision");
      final int _cursorIndexOfWearingGlassesType = _cursor.getColumnIndexOrThrow("wear_glass_type");
      final int _cursorIndexOfLeftCorrectedVision = _cursor.getColumnIndexOrThrow("left_correct_vision");
      final int _cursorIndexOfRightCorrectedVision = _cursor.getColumnIndexOrThrow("right_correct_vision");
      final int _cursorIndexOfTestTime = _cursor.getColumnIndexOrThrow("test_time");
      // getCount only sizes the list; moveToNext still drives the loop, and an empty result yields
      // an empty list.
      final List<VisionEntity> _result = new ArrayList<VisionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisionEntity _item;
        final String _tmpScreeningInspectedObjectId;
        _tmpScreeningInspectedObjectId = _cursor.getString(_cursorIndexOfScreeningInspectedObjectId);
        final String _tmpLeftVision;
        _tmpLeftVision = _cursor.getString(_cursorIndexOfLeftVision);
        final String _tmpRightVision;
        _tmpRightVision = _cursor.getString(_cursorIndexOfRightVision);
        final Integer _tmpWearingGlassesType;
        // A cursor's getInt cannot report NULL, so the null check keeps a missing glasses type
        // null instead of turning it into a number.
        if (_cursor.isNull(_cursorIndexOfWearingGlassesType)) {
          _tmpWearingGlassesType = null;
        } else {
          _tmpWearingGlassesType = _cursor.getInt(_cursorIndexOfWearingGlassesType);
        }
        final String _tmpLeftCorrectedVision;
        _tmpLeftCorrectedVision = _cursor.getString(_cursorIndexOfLeftCorrectedVision);
        final String _tmpRightCorrectedVision;
        _tmpRightCorrectedVision = _cursor.getString(_cursorIndexOfRightCorrectedVision);
        final String _tmpTestTime;
        _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        // Arguments must follow the VisionEntity constructor's order; swapping two strings here
        // would compile but mix up fields silently.
        _item = new VisionEntity(_tmpScreeningInspectedObjectId,_tmpLeftVision,_tmpRightVision,_tmpWearingGlassesType,_tmpLeftCorrectedVision,_tmpRightCorrectedVision,_tmpTestTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and returning the query to Room's pool happen even if building a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VisionEntity> getAllVisionReport() {
    // Newest report first, as in getAllVisionReportById.
    final String _sql = "SELECT * FROM vision_table ORDER BY rowid DESC";
    // No placeholders are bound here, so every row in the table is returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfScreeningInspectedObjectId = _cursor.getColumnIndexOrThrow("patient_id");
      final int _cursorIndexOfLeftVision = _cursor.getColumnIndexOrThrow("left_vision");
      final int _cursorIndexOfRightVision = _cursor.getColumnIndexOrThrow("right_vision");
      final int _cursorIndexOfWearingGlassesType = _cursor.getColumnIndexOrThrow("wear_glass_type");
      final int _cursorIndexOfLeftCorrectedVision = _cursor.getColumnIndexOrThrow("left_correct_vision");
      final int _cursorIndexOfRightCorrectedVision = _cursor.getColumnIndexOrThrow("right_correct_vision");
      final int _cursorIndexOfTestTime = _cursor.getColumnIndexOrThrow("test_time");
      final List<VisionEntity> _result = new ArrayList<VisionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisionEntity _item;
        final String _tmpScreeningInspectedObjectId;
        _tmpScreeningInspectedObjectId = _cursor.getString(_cursorIndexOfScreeningInspectedObjectId);
        final String _tmpLeftVision;
        _tmpLeftVision = _cursor.getString(_cursorIndexOfLeftVision);
        final String _tmpRightVision;
        _tmpRightVision = _cursor.getString(_cursorIndexOfRightVision);
        final Integer _tmpWearingGlassesType;
        // The same null check as the patient query, for the same reason.
        if (_cursor.isNull(_cursorIndexOfWearingGlassesType)) {
          _tmpWearingGlassesType = null;
        } else {
          _tmpWearingGlassesType = _cursor.getInt(_cursorIndexOfWearingGlassesType);
        }
        final String _tmpLeftCorrectedVision;
        _tmpLeftCorrectedVision = _cursor.getString(_cursorIndexOfLeftCorrectedVision);
        final String _tmpRightCorrectedVision;
        _tmpRightCorrectedVision = _cursor.getString(_cursorIndexOfRightCorrectedVision);
        final String _tmpTestTime;
        _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        _item = new VisionEntity(_tmpScreeningInspectedObjectId,_tmpLeftVision,_tmpRightVision,_tmpWearingGlassesType,_tmpLeftCorrectedVision,_tmpRightCorrectedVision,_tmpTestTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup matches the patient query: the cursor is closed and the query released on every
      // exit.
      _cursor.close();
      _statement.release();
    }
  }
}
