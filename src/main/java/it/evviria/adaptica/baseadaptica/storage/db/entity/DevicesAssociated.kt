package it.evviria.adaptica.baseadaptica.storage.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * deviceId is not generated, so the caller supplies it. Inserting the same id twice fails.
 */
@Entity(tableName = "devices_table")
data class DevicesAssociated(
        @PrimaryKey @ColumnInfo(name = "deviceId") val deviceId: Long = 0L,
        @ColumnInfo(name = "name") val name: String = "",
        @ColumnInfo(name = "mac_address") val macAddress: String = "",
        @ColumnInfo(name = "time_stamp") val timeStamp: Long = 0L
)
