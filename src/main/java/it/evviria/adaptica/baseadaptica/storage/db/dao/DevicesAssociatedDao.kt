/*
 * Reads and writes associated-device rows; both queries sort by newest time_stamp first, so
 * getLastDevice gives the first row of getAll.
 */
package it.evviria.adaptica.baseadaptica.storage.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import it.evviria.adaptica.baseadaptica.storage.db.entity.DevicesAssociated

@Dao
interface DevicesAssociatedDao {

    /**
     * Room's default abort strategy applies here, so inserting a deviceId that is already stored
     * throws.
     */
    @Insert
    fun insert(devicesAssociated: DevicesAssociated)

    @Query("SELECT * FROM devices_table ORDER BY time_stamp DESC LIMIT 1")
    fun getLastDevice(): DevicesAssociated

    @Query("SELECT * FROM devices_table ORDER BY time_stamp DESC")
    fun getAll(): List<DevicesAssociated>

    @Delete
    fun deleteDevice(devicesAssociated: DevicesAssociated)

    @Update
    fun updateDevice(devicesAssociated: DevicesAssociated)


}
