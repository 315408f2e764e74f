/*
 * Stores measure reports and reads them back with the newest idMeasure first, either all of them
 * or filtered by patient.
 */
package it.evviria.adaptica.baseadaptica.storage.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport

@Dao
interface MeasureReportDao {

    @Insert
    fun insert(measure: MeasureReport)

    /**
     * Deletes all reports whose idPatient equals the value; getAllById filters on the same column.
     */
    @Query("DELETE FROM measure_report_table WHERE idPatient = :measureId ")
    fun deleteMeasureById(measureId: Long)

    @Delete
    fun deleteMeasure(measure: MeasureReport)

    @Query("SELECT * FROM measure_report_table WHERE idPatient LIKE :measureId ORDER BY idMeasure DESC")
    fun getAllById(measureId: Long): List<MeasureReport>

    @Query("SELECT * FROM measure_report_table ORDER BY idMeasure DESC")
    fun getAllMeasureReport(): List<MeasureReport>

}
