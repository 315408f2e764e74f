/*
 * Gives paged and plain access to measure rows; the paged queries return factories that the paging
 * library turns into lists ordered by descending idMeasure.
 */
package it.evviria.adaptica.baseadaptica.storage.db.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import it.evviria.adaptica.baseadaptica.storage.db.entity.Measure

@Dao
interface MeasureDao {
    @Insert
    fun insert(measure: Measure)

    @Query("SELECT * FROM measure_table WHERE idMeasure LIKE :measureId ORDER BY idMeasure DESC")
    fun getAllById(measureId: Long): DataSource.Factory<Int, Measure>

    @Query("SELECT * FROM measure_table ORDER BY idMeasure DESC")
    fun getAllMeasurePaged(): DataSource.Factory<Int, Measure>

    /**
     * The id is wrapped in % wildcards and matched as text, so 12 matches 12, 112 and 1203.
     */
    @Query("SELECT * FROM measure_table WHERE idMeasure LIKE '%' || :measureId || '%' ORDER BY idMeasure DESC")
    fun getAllMeasurePagedContainsId(measureId: Long): DataSource.Factory<Int, Measure>

    /**
     * Deletes by exact id, unlike the LIKE-based reads above.
     */
    @Query("DELETE FROM measure_table WHERE idMeasure = :measureId")
    fun deleteMeasureById(measureId: Long)

    @Delete
    fun deleteMeasure(measure: Measure)
}
