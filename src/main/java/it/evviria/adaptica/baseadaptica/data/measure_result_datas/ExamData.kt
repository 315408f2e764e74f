/*
 * Holds one exam's metadata as read by Gson from the JSON keys named in @SerializedName, and
 * offers non-null views of it. Each backing field is nullable and defaults to null, so an absent
 * key stays null; each public getter then returns a fallback instead: -1 for most numbers and an
 * empty string for text.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Computed getters have no backing fields, so Gson reads and writes only the underscore-prefixed
 * properties.
 */
data class ExamData(

    @SerializedName("Exam_Accomodation_Curve")
    private val _examAccommodationCurve: Int? = null,
    @SerializedName("Exam_Date")
    private val _examDate: String? = null,
    @SerializedName("Exam_ErrorCode")
    private val _examErrorCode: Int? = null,
    @SerializedName("Exam_Number")
    private val _examNumber: Long? = null,
    @SerializedName("Exam_Screening_Age")
    private val _examScreeningAge: Int? = null,
    @SerializedName("Exam_Screening_Age_String")
    private val _examScreeningAgeString: String? = null,
    @SerializedName("Exam_Screening_Hash")
    private val _examScreeningHash: Int? = null,
    @SerializedName("Exam_Time")
    private val _examTime: String? = null,
    @SerializedName("Measurement_Mode")
    private val _measurementMode: Int? = null,
    @SerializedName("Taken_with_2Win_Version")
    private val _takenWith2WinVersion: String? = null,
) : Serializable {

    val examAccomodationCurve: Int
        get() = _examAccommodationCurve ?: -1
    val examDate: String
        get() = _examDate ?: ""
    /**
     * A missing error code yields 99 rather than the -1 used elsewhere.
     */
    val examErrorCode: Int
        get() = _examErrorCode ?: 99
    val examNumber: Long
        get() = _examNumber ?: -1
    val examScreeningAge: Int
        get() = _examScreeningAge ?: -1
    val examScreeningAgeString: String
        get() = _examScreeningAgeString ?: ""
    val measurementMode: Int
        get() = _measurementMode ?: -1
    val examTime: String
        get() = _examTime ?: ""
    val takenWith2WINVersion: String
        get() = _takenWith2WinVersion ?: ""
}
