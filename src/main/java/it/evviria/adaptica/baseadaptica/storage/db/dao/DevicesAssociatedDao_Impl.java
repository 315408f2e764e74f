/*
 * Persists and reads device records in devices_table through the RoomDatabase passed to the
 * constructor. The constructor builds three statement adapters: one for insert, one for delete by
 * deviceId and one for full-row update. Each write method runs its adapter inside its own
 * transaction, so a write that throws is rolled back. The two reads run plain SELECTs and map each
 * cursor row to a DevicesAssociated by column name. They close the cursor and release the query in
 * finally blocks, so neither leaks when mapping throws.
 */
package it.evviria.adaptica.baseadaptica.storage.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.evviria.adaptica.baseadaptica.storage.db.entity.DevicesAssociated;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DevicesAssociatedDao_Impl implements DevicesAssociatedDao {
  /**
   * The one database that every adapter and query in this class runs against; the write methods
   * open and close their transactions on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDevicesAssociated;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDevicesAssociated;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDevicesAssociated;

  public DevicesAssociatedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDevicesAssociated = new EntityInsertionAdapter<DevicesAssociated>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL instead of a deviceId of 0, so an entity whose id was never set
        // does not store 0 and the key is left to the database. INSERT OR ABORT makes a key clash
        // throw rather than replace the existing row.
        return "INSERT OR ABORT INTO `devices_table`(`deviceId`,`name`,`mac_address`,`time_stamp`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DevicesAssociated value) {
        stmt.bindLong(1, value.getDeviceId());
        // Name and MAC address may be null and are then bound as SQL NULL; the id and time stamp
        // are bound as longs with no null check.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        stmt.bindLong(4, value.getTimeStamp());
      }
    };
    this.__deletionAdapterOfDevicesAssociated = new EntityDeletionOrUpdateAdapter<DevicesAssociated>(__db) {
      @Override
      public String createQuery() {
        // Only the deviceId is bound, so the entity's other fields play no part in choosing the
        // row; an id with no matching row deletes nothing and raises no error.
        return "DELETE FROM `devices_table` WHERE `deviceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DevicesAssociated value) {
        stmt.bindLong(1, value.getDeviceId());
      }
    };
    this.__updateAdapterOfDevicesAssociated = new EntityDeletionOrUpdateAdapter<DevicesAssociated>(__db) {
      @Override
      public String createQuery() {
        // The same getDeviceId value fills both the SET slot and the WHERE slot, so the key never
        // changes. For example, device 7 stays 7 and only its name, MAC address and time stamp are
        // rewritten; if no row has that id, nothing changes.
        return "UPDATE OR ABORT `devices_table` SET `deviceId` = ?,`name` = ?,`mac_address` = ?,`time_stamp` = ? WHERE `deviceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DevicesAssociated value) {
        stmt.bindLong(1, value.getDeviceId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        stmt.bindLong(4, value.getTimeStamp());
        stmt.bindLong(5, value.getDeviceId());
      }
    };
  }

  @Override
  public void insert(DevicesAssociated devicesAssociated) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
    // the table is left as it was; deleteDevice and updateDevice follow the same order.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDevicesAssociated.insert(devicesAssociated);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDevice(DevicesAssociated devicesAssociated) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDevicesAssociated.handle(devicesAssociated);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDevice(DevicesAssociated devicesAssociated) {
    __db.beginTransaction();
    try {
      __updateAdapterOfDevicesAssociated.handle(devicesAssociated);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DevicesAssociated> getAll() {
    // SQLite table names are case-insensitive, so DEVICES_TABLE is the same table the writes use.
    // Newest time stamp first, as the interface declares. An empty table gives an empty list,
    // never null.
    final String _sql = "SELECT * FROM DEVICES_TABLE ORDER BY time_stamp DESC";
    // No bind arguments, so the pooled query is acquired with zero slots; it is handed back by
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException, and the finally block still closes the cursor.
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
      final List<DevicesAssociated> _result = new ArrayList<DevicesAssociated>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DevicesAssociated _item;
        final long _tmpDeviceId;
        _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item = new DevicesAssociated(_tmpDeviceId,_tmpName,_tmpMacAddress,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DevicesAssociated getLastDevice() {
    // The subquery finds the largest time stamp, and the outer query returns every row that
    // carries it. On an empty table MAX gives NULL, time_stamp = NULL matches nothing, and the
    // method returns null. If two devices share the top stamp, say 1500, both rows match and only
    // the first one the cursor yields is returned.
    final String _sql = "SELECT * FROM DEVICES_TABLE WHERE time_stamp = (SELECT MAX(time_stamp) FROM DEVICES_TABLE)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
      final DevicesAssociated _result;
      // moveToFirst is false for an empty result, which turns into a null return rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final long _tmpDeviceId;
        _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _result = new DevicesAssociated(_tmpDeviceId,_tmpName,_tmpMacAddress,_tmpTimeStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
