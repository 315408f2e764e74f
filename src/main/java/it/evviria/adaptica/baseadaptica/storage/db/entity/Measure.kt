/*
 * Room row for one measurement, with its findings stored as text columns; it is Serializable, so a
 * whole row can pass through Java serialization.
 */
package it.evviria.adaptica.baseadaptica.storage.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "measure_table")
data class Measure(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "idMeasure") val measureId: Long,
        @ColumnInfo(name = "age_range") val ageRange: Int,
        @ColumnInfo(name = "measurement_type") val measurementType: Int,
        @ColumnInfo(name = "exam_date") val examDate: String,
        @ColumnInfo(name = "hyperopia") val hyperopia: String,
        @ColumnInfo(name = "myopia") val myopia: String,
        @ColumnInfo(name = "astigmatism") val astigmatism: String,
        @ColumnInfo(name = "anisometropia") val anisometropia: String,
        @ColumnInfo(name = "anisocoria") val anisocoria: String,
        @ColumnInfo(name = "gaze") val gaze: String,
        @ColumnInfo(name = "measure_result") val measureResult: String,
        @ColumnInfo(name = "exam_date_long") val examDateLong: Long = -1L

        ) : Serializable
