/*
 * Manages vision report rows keyed by a string patient id and returns them with the newest
 * idVision first.
 */
package it.evviria.adaptica.baseadaptica.storage.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import it.evviria.adaptica.baseadaptica.storage.db.entity.VisionEntity

@Dao
interface VisionDao {

    @Insert
    fun insert(visionEntity: VisionEntity)

    @Update
    fun update(visionEntity: VisionEntity)

    @Delete
    fun deleteVisionReportMeasure(visionEntity: VisionEntity)

    /**
     * This is an exact match, while getAllVisionReportById uses LIKE, where % or _ in patientId
     * act as wildcards and ASCII letter case is ignored.
     */
    @Query("DELETE FROM measure_vision_table WHERE idPatient = :patientId")
    fun deleteVisionReportById(patientId: String)

    @Query("SELECT * FROM measure_vision_table WHERE idPatient LIKE :patientId ORDER BY idVision DESC")
    fun getAllVisionReportById(patientId: String): List<VisionEntity>

    @Query("SELECT * FROM measure_vision_table ORDER BY idVision DESC")
    fun getAllVisionReport(): List<VisionEntity>


}
