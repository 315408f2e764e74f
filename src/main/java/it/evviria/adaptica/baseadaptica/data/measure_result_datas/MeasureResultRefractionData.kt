/*
 * Holds one refraction result read from JSON by Gson; the public getters turn a missing date or id
 * into an empty string, while mainExam stays nullable.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MeasureResultRefractionData(

    @SerializedName("date") private val _date: String? = null,
    @SerializedName("id") private val _id: String? = null,
    @SerializedName("mainExam") private val _mainExam : MainExamData? = null,
    @SerializedName("number") private val _number: Int? = null,

    ): Serializable {

    val date: String
        get() = _date ?: ""

    val id: String
        get() = _id ?: ""

    val mainExam : MainExamData?
        get() = _mainExam

    /**
     * Typed Any because a null number becomes the String "", so callers get either an Int or ""
     * and must check which before doing arithmetic.
     */
    val number: Any
        get() = _number ?: ""

}
